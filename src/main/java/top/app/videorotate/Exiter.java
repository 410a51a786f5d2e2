/*
 * Calls finish() straight after the base onCreate, so the activity sets no layout and leaves at
 * once.
 */
package top.app.videorotate;

import android.app.Activity;
import android.os.Bundle;

/**
 * Closes at once: the exit path starts it on a cleared task so that nothing of the app stays.
 */
public class Exiter extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}

}
