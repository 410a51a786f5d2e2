/*
 * Hands a click to the activity's showDurationDialog and holds no state of its own.
 */
package unnamed;

import android.view.View;

import top.app.videorotate.VideoRotation;

/**
 * Opens the dialog that chooses how long the saved video runs.
 */
public class DurationClickListener implements View.OnClickListener {

	private final VideoRotation activity;

	public DurationClickListener(VideoRotation activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.showDurationDialog();
	}

}
