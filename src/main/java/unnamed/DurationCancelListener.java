/*
 * Undoes radio changes, which DurationChangeListener writes to the activity at once.
 */
package unnamed;

import android.app.AlertDialog;
import android.view.View;

import top.app.videorotate.VideoRotation;

/**
 * Puts back the duration that stood when the dialog opened, and closes it.
 */
public class DurationCancelListener implements View.OnClickListener {

	private final VideoRotation activity;
	private final AlertDialog dialog;
	private final int previousDuration;

	public DurationCancelListener(VideoRotation activity, AlertDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
		// Taken at construction, so the listener must be made when the dialog opens, before any
		// button is checked.
		previousDuration = activity.defaultDuration;
	}

	@Override
	public void onClick(View v) {
		activity.defaultDuration = previousDuration;
		dialog.dismiss();
	}

}
