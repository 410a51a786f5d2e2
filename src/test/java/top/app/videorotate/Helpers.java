/*
 * Test helpers. makeVideo inserts a media store row and writes a real clip at that row's path with
 * the host's ffmpeg. It then probes the clip and copies its size, duration and two frames into
 * Robolectric's metadata shadow, so code reading the path sees consistent data. The other helpers
 * answer the chooser and the storage request, cut the network, and pump the main looper while
 * background work runs.
 */
package top.app.videorotate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.util.ReflectionHelpers;

/**
 * What the tests and the start share: real videos made with the machine's ffmpeg in the media
 * store, told to Robolectric's media shadow as a device would read them, and answers to the video
 * chooser.
 */
class Helpers {

	/**
	 * Adds a video to the media store, as a camera would, makes it there with ffmpeg as a test
	 * pattern and tells the media shadow its size, duration and frames. Returns its content Uri.
	 */
	static Uri makeVideo(String name, String seconds, int width, int height) throws Exception {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Video.Media.DISPLAY_NAME, name);
		values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
		Uri uri = RuntimeEnvironment.getApplication().getContentResolver()
				.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
		// The path comes from the inserted row, so ffmpeg writes the very file the media store
		// points at.
		String path = pathOf(uri);
		new File(path).getParentFile().mkdirs();
		// The lavfi testsrc source makes a test pattern of the given seconds and size at 10 frames
		// a second.
		run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "testsrc=duration=" + seconds
				+ ":size=" + width + "x" + height + ":rate=10", "-pix_fmt", "yuv420p", path);
		String[] info = probe(path);
		// ffprobe gives seconds as text, e.g. "2.000000" becomes 2000 ms.
		long durationMs = Math.round(Double.parseDouble(info[2]) * 1000);
		ShadowMediaMetadataRetriever.addMetadata(path,
				MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
		ShadowMediaMetadataRetriever.addMetadata(path,
				MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, info[0]);
		ShadowMediaMetadataRetriever.addMetadata(path,
				MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, info[1]);
		Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// Frame times are in microseconds: one at 1 ms and one at mid-clip, e.g. 2000 ms gives
		// 2000 * 1000 / 2 = 1,000,000 µs.
		ShadowMediaMetadataRetriever.addFrame(path, 1000, frame);
		ShadowMediaMetadataRetriever.addFrame(path, durationMs * 1000 / 2, frame);
		return uri;
	}

	/**
	 * The file path that the media store gives for a content Uri.
	 */
	static String pathOf(Uri uri) {
		Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(uri,
				new String[] { MediaStore.Video.Media.DATA }, null, null, null);
		cursor.moveToFirst();
		String path = cursor.getString(0);
		cursor.close();
		return path;
	}

	/**
	 * Width, height and duration in seconds of a video's first stream, as ffprobe reads them.
	 */
	static String[] probe(String path) throws Exception {
		// ffprobe prints the stream line "160,120" and then the format line "2.000000". Joining
		// the lines with commas gives {"160", "120", "2.000000"}, so index 0 is width, 1 is height
		// and 2 is duration.
		return run("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries",
				"stream=width,height:format=duration", "-of", "csv=p=0:s=,", path).trim()
				.replace("\n", ",").split(",");
	}

	static String run(String... command) throws Exception {
		// Merging stderr into stdout lets one read drain both, and puts any error text in the
		// assertion message when the exit code is not 0.
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		String output = new String(process.getInputStream().readAllBytes());
		assertEquals(output, 0, process.waitFor());
		return output;
	}

	/**
	 * Answers the open chooser with the content Uri of a video.
	 */
	static void pickVideo(Activity activity, Uri uri) {
		// Peeking leaves the chooser in the started list, so it can be answered again and still be
		// read with getNextStartedActivity.
		Intent chooser = shadowOf(activity).peekNextStartedActivityForResult().intent;
		shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(uri));
	}

	/**
	 * Gives the user's answer to the storage request, ending the pending request first as the
	 * system's dispatch does.
	 */
	static void answerStorage(Activity activity, int requestCode, int result) {
		// Without clearing it, a new request made while handling this answer would count as still
		// pending.
		ReflectionHelpers.setField(activity, "mHasCurrentPermissionsRequest", false);
		activity.onRequestPermissionsResult(requestCode,
				new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, new int[] { result });
	}

	/**
	 * Takes every network away, as flight mode does.
	 */
	static void goOffline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null network info and an inactive default network both read as offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		shadowOf(cm).setDefaultNetworkActive(false);
	}

	/**
	 * Runs the main looper until the condition holds, for at most the given seconds.
	 */
	static void idleUntil(BooleanSupplier condition, int seconds) throws InterruptedException {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			// Checked after each idle, so a condition met by the last queued task returns even at
			// the deadline.
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("waited " + seconds + " s", System.currentTimeMillis() < end);
			// The pause lets background threads, such as an AsyncTask or a process, move on before
			// the looper runs again.
			Thread.sleep(50);
		}
	}

}
