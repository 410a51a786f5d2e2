/*
 * Only dismisses: DurationChangeListener has already written the checked duration to the activity,
 * so nothing is left to save.
 */
package unnamed;

import android.app.AlertDialog;
import android.view.View;

import top.app.videorotate.VideoRotation;

/**
 * Keeps the checked duration and closes the dialog.
 */
public class DurationOkListener implements View.OnClickListener {

	private final AlertDialog dialog;

	public DurationOkListener(VideoRotation activity, AlertDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}

}
