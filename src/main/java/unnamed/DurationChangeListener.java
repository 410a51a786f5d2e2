/*
 * Writes the duration as soon as a button is checked, before OK or Cancel is pressed.
 */
package unnamed;

import android.widget.RadioGroup;

import top.app.videorotate.VideoRotation;

/**
 * Sets the duration from the checked button, whose tag holds the seconds.
 */
public class DurationChangeListener implements RadioGroup.OnCheckedChangeListener {

	private final VideoRotation activity;

	public DurationChangeListener(VideoRotation activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The tag must be an integer string, e.g. "15" gives 15; any other text throws
		// NumberFormatException.
		activity.defaultDuration = Integer.parseInt((String) group.findViewById(checkedId).getTag());
	}

}
