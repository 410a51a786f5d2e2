/*
 * A TextView that loads a font from assets and applies it in each of its three constructors, so
 * the font takes effect whether the view is built from a layout or in code.
 */
package top.app.videorotate;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class TypefaceUtil extends TextView {

	Context context;

	public TypefaceUtil(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		applyCustomFont();
	}

	public TypefaceUtil(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		applyCustomFont();
	}

	public TypefaceUtil(Context context) {
		super(context);
		this.context = context;
		applyCustomFont();
	}

	/**
	 * Loads a new Typeface from the asset for every instance.
	 */
	private void applyCustomFont() {

		Typeface customFont = Typeface.createFromAsset(context.getAssets(),
				"font/HelveticaNeueLTStd-Lt.otf");

		setTypeface(customFont);

	}

}
