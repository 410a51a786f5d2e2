/*
 * Builds a dialog's layout by hand from a Builder. A vertical LinearLayout receives, in this
 * order, the title, the content text and the custom layout, inside a ScrollView when asked. The
 * positive and negative labels follow as clickable text views. Both labels dismiss the dialog, and
 * only the positive one then calls the ButtonCallback. A zero resource id or null text leaves that
 * part out, so child indexes shift: with no custom view and title, content and positive set, child
 * 3 is the negative label.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import top.app.videorotate.TypefaceUtil;

/**
 * A dialog in the app's font: an optional title, text and custom layout above its buttons. The
 * positive button hands on to the callback; the negative one closes the dialog.
 */
public class StyledDialog extends Dialog {

	private final LinearLayout dialogView;
	private View customView;

	private StyledDialog(final Builder builder) {
		super(builder.context);
		// Must come before setContentView, or the window rejects the feature.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogView = new LinearLayout(builder.context);
		dialogView.setOrientation(LinearLayout.VERTICAL);
		if (builder.title != 0) {
			addText(builder.context.getText(builder.title)).setTextSize(20);
		}
		if (builder.content != null) {
			addText(builder.content);
		}
		if (builder.customViewId != 0) {
			// Inflated against dialogView for its layout params but not attached, since it may go
			// into a ScrollView instead.
			customView = LayoutInflater.from(builder.context).inflate(builder.customViewId,
					dialogView, false);
			if (builder.wrapInScrollView) {
				ScrollView scrollView = new ScrollView(builder.context);
				scrollView.addView(customView);
				dialogView.addView(scrollView);
			} else {
				dialogView.addView(customView);
			}
		}
		if (builder.positiveText != null) {
			addText(builder.positiveText).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					if (builder.callback != null) {
						builder.callback.onClick(StyledDialog.this, DialogButton.POSITIVE);
					}
				}
			});
		}
		if (builder.negativeText != 0) {
			addText(builder.context.getText(builder.negativeText)).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dismiss();
						}
					});
		}
		setContentView(dialogView);
	}

	private TextView addText(CharSequence text) {
		// Each piece of text, labels included, is a TypefaceUtil used as a TextView.
		TextView view = new TypefaceUtil(getContext());
		view.setText(text);
		// Padding is in pixels, 24 on every side.
		view.setPadding(24, 24, 24, 24);
		dialogView.addView(view);
		return view;
	}

	/**
	 * Null when the Builder set no layout id.
	 */
	public View getCustomView() {
		return customView;
	}

	/**
	 * The whole tree of the dialog, the custom view included; ready before show().
	 */
	public View getDialogView() {
		return dialogView;
	}

	public static abstract class ButtonCallback {

		public abstract void onClick(StyledDialog dialog, DialogButton which);

	}

	public static class Builder {

		private final Context context;
		/**
		 * A string resource id; 0 means no title.
		 */
		private int title;
		private CharSequence content;
		private int customViewId;
		private boolean wrapInScrollView;
		private CharSequence positiveText;
		/**
		 * Also a resource id, unlike positiveText, which is given as text.
		 */
		private int negativeText;
		private ButtonCallback callback;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder title(int title) {
			this.title = title;
			return this;
		}

		public Builder content(CharSequence content) {
			this.content = content;
			return this;
		}

		public Builder customView(int layoutId, boolean wrapInScrollView) {
			this.customViewId = layoutId;
			this.wrapInScrollView = wrapInScrollView;
			return this;
		}

		public Builder positiveText(CharSequence positiveText) {
			this.positiveText = positiveText;
			return this;
		}

		public Builder negativeText(int negativeText) {
			this.negativeText = negativeText;
			return this;
		}

		public Builder onPositive(ButtonCallback callback) {
			this.callback = callback;
			return this;
		}

		public StyledDialog build() {
			return new StyledDialog(this);
		}

	}

}
