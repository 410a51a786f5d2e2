package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for the ads SDK's native ad: a plain empty view, as the banner stand-in is.
 */
public class NativeExpressAdView extends AdView {

	/**
	 * In the SDK this class sits beside AdView rather than extending it.
	 */
	public NativeExpressAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
