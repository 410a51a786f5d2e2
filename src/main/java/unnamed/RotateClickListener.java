/*
 * Advances rotationDegrees by a quarter turn and has the activity redraw the thumbnail.
 */
package unnamed;

import android.view.View;

import top.app.videorotate.VideoRotation;

/**
 * Turns the preview a further 90° clockwise.
 */
public class RotateClickListener implements View.OnClickListener {

	private final VideoRotation activity;

	public RotateClickListener(VideoRotation activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Stays within 0–270: 270 + 90 = 360, and 360 % 360 = 0.
		activity.rotationDegrees = (activity.rotationDegrees + 90) % 360;
		activity.rotateThumbnail();
	}

}
