package unnamed;

import android.app.AlertDialog;

import top.app.videorotate.VideoRotation;

/**
 * Closes the warning that the video is not turned yet, as OK closes the duration dialog.
 */
public class WarningOkListener extends DurationOkListener {

	public WarningOkListener(VideoRotation activity, AlertDialog dialog) {
		super(activity, dialog);
	}

}
