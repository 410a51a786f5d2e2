/*
 * Refuses to save at 0° and shows a warning; otherwise it builds a timestamped output path on the
 * activity and starts the activity's processing.
 */
package unnamed;

import android.view.View;

import java.io.File;

import top.app.videorotate.VideoRotation;

/**
 * Saves the turned video under a new name in the output folder, or warns when it is not turned.
 */
public class DoneClickListener implements View.OnClickListener {

	private final VideoRotation activity;

	public DoneClickListener(VideoRotation activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (activity.rotationDegrees == 0) {
			activity.showWarningDialog();
			return;
		}
		// Makes sure the output folder exists, and an existing folder is fine; names come out as
		// VID_<millis>.mp4.
		new File(activity.outputDir).mkdirs();
		activity.outputPath = activity.outputDir + "/VID_" + System.currentTimeMillis() + ".mp4";
		activity.processVideo(activity.videoPath, activity.outputPath);
	}

}
