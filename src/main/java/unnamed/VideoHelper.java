/*
 * A ContextWrapper made with no base context, so init must run first. init attaches a context and
 * copies the ffmpeg asset into the cache folder when the file is missing. runFfmpeg then starts
 * that file with the given arguments and waits for it to end.
 */
package unnamed;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs the ffmpeg build that ships as the asset "ffmpeg", copied once into the cache folder.
 */
public class VideoHelper extends ContextWrapper {

	private static final String TAG = VideoHelper.class.getSimpleName();

	public VideoHelper() {
		super(null);
	}

	/**
	 * Attaches the context and extracts the ffmpeg asset when the cache does not hold it yet.
	 */
	public void init(Context context) {
		attachBaseContext(context);
		File ffmpeg = getFfmpegFile();
		// An existing file is kept as it is, whatever it holds.
		if (ffmpeg.exists()) {
			return;
		}
		try {
			InputStream in = getAssets().open("ffmpeg");
			OutputStream out = new FileOutputStream(ffmpeg);
			try {
				byte[] buffer = new byte[8192];
				int count;
				while ((count = in.read(buffer)) != -1) {
					out.write(buffer, 0, count);
				}
			} finally {
				in.close();
				out.close();
			}
			// Without the execute bit the process could not be started.
			ffmpeg.setExecutable(true);
		} catch (IOException e) {
			Log.e(TAG, "ffmpeg not extracted", e);
			// Removes a partial copy so the next init finds no file and copies again.
			ffmpeg.delete();
		}
	}

	private File getFfmpegFile() {
		return new File(getCacheDir(), "ffmpeg");
	}

	/**
	 * Runs ffmpeg with the given arguments, reading all it prints; true when it exits with 0.
	 */
	public boolean runFfmpeg(String... args) {
		List<String> command = new ArrayList<String>();
		command.add(getFfmpegFile().getAbsolutePath());
		command.addAll(Arrays.asList(args));
		try {
			Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
			InputStream output = process.getInputStream();
			byte[] buffer = new byte[8192];
			// Draining the merged output until it ends keeps ffmpeg from stalling on a full pipe
			// before waitFor.
			while (output.read(buffer) != -1) {
			}
			return process.waitFor() == 0;
		} catch (Exception e) {
			Log.e(TAG, "ffmpeg did not run", e);
			return false;
		}
	}

}
