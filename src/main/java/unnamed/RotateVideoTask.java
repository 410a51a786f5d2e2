/*
 * Shows a progress dialog, runs ffmpeg through the activity's helper on a background thread, then
 * dismisses the dialog and toasts the outcome with the output path.
 */
package unnamed;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import top.app.videorotate.VideoRotation;

/**
 * Turns the video clockwise by the screen's rotationDegrees and cuts it to its defaultDuration,
 * writing the second path; a progress dialog shows while ffmpeg runs.
 */
public class RotateVideoTask extends AsyncTask<String, Void, Boolean> {

	private final VideoRotation activity;
	private ProgressDialog progressDialog;
	private String outputPath;

	public RotateVideoTask(VideoRotation activity) {
		this.activity = activity;
	}

	@Override
	protected void onPreExecute() {
		// Indeterminate and not cancelable, so the user waits until ffmpeg ends.
		progressDialog = ProgressDialog.show(activity, null, "Rotating video...", true, false);
	}

	@Override
	protected Boolean doInBackground(String... paths) {
		outputPath = paths[1];
		// transpose=1 turns 90° clockwise; it is repeated once for each quarter turn.
		String filter = "transpose=1";
		// Example: 270 gives 3 turns and the loop adds two more, for three transposes; 90 adds
		// none.
		for (int turns = activity.rotationDegrees / 90; turns > 1; turns--) {
			filter += ",transpose=1";
		}
		// -y overwrites an existing output, and -t cuts it to defaultDuration seconds.
		return activity.helper.runFfmpeg("-y", "-i", paths[0], "-t",
				String.valueOf(activity.defaultDuration), "-vf", filter, outputPath);
	}

	@Override
	protected void onPostExecute(Boolean saved) {
		progressDialog.dismiss();
		Toast.makeText(activity, saved ? "Video saved to " + outputPath : "Video rotation failed..",
				Toast.LENGTH_LONG).show();
	}

}
