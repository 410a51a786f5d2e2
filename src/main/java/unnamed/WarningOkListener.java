package unnamed;

import android.app.AlertDialog;
import android.view.View;

import top.app.videorotate.VideoRotation;

/**
 * Closes the warning that the video is not turned yet.
 */
public class WarningOkListener implements View.OnClickListener {

	private final AlertDialog dialog;

	public WarningOkListener(VideoRotation activity, AlertDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}

}
