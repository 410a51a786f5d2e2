/*
 * Tests the rotation screen one behaviour at a time. Each test builds the screen from an Intent
 * whose "videopath" extra names a clip freshly made by Helpers.makeVideo, then clicks its views
 * and dialogs. Results are read from the screen's fields (rotationDegrees, defaultDuration,
 * outputPath, outputDir, videoPath), from the latest toast or dialog, and from the saved file.
 * Tests that save poll until a toast appears.
 */
package top.app.videorotate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;
import android.widget.RadioGroup;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VideoRotationTest {

	/**
	 * setup() runs the whole start-up, through resume, so the screen has read the path and drawn
	 * its preview before this returns.
	 */
	private static VideoRotation open(String path) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoRotation.class)
				.putExtra("videopath", path);
		return Robolectric.buildActivity(VideoRotation.class, intent).setup().get();
	}

	/**
	 * Makes a 320x240 clip whose length is given in seconds as text.
	 */
	private static VideoRotation openVideo(String seconds) throws Exception {
		return open(Helpers.pathOf(Helpers.makeVideo("trip.mp4", seconds, 320, 240)));
	}

	/**
	 * The cast fails if the image view holds any drawable other than a bitmap.
	 */
	private static Bitmap preview(VideoRotation activity) {
		ImageView image = (ImageView) activity.findViewById(R.id.imageView1);
		return ((BitmapDrawable) image.getDrawable()).getBitmap();
	}

	@Test
	public void showsASquarePreviewOnBlackOrSaysTheFormatIsNotSupported() throws Exception {
		VideoRotation activity = openVideo("2");
		assertEquals(320, preview(activity).getWidth());
		// The preview box is as tall as the screen is wide, which keeps it square.
		int screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
		assertEquals(screenWidth, activity.findViewById(R.id.imageView1).getLayoutParams().height);
		// 0xFF000000 is opaque black.
		assertEquals(0xFF000000,
				((ColorDrawable) activity.findViewById(R.id.imagelayout).getBackground()).getColor());

		// A text file drives the unsupported-format branch; only the toast is checked.
		open(new File(activity.getCacheDir(), "notes.txt").getPath());
		assertEquals("Format not supported..", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void rotateTurnsThePreviewAQuarterEachTap() throws Exception {
		VideoRotation activity = openVideo("2");
		activity.findViewById(R.id.rotate).performClick();
		// One tap gives 90 degrees, so the 320x240 frame becomes 240 wide and 320 high.
		assertEquals(90, activity.rotationDegrees);
		assertEquals(240, preview(activity).getWidth());
		assertEquals(320, preview(activity).getHeight());
		// Three more taps make four quarter turns, 360, which the screen holds as 0, so the width
		// is back to 320.
		for (int tap = 0; tap < 3; tap++) {
			activity.findViewById(R.id.rotate).performClick();
		}
		assertEquals(0, activity.rotationDegrees);
		assertEquals(320, preview(activity).getWidth());
	}

	@Test
	public void durationDialogSetsTheCheckedSecondsAndCancelPutsThemBack() throws Exception {
		VideoRotation activity = openVideo("2");
		activity.findViewById(R.id.setDuration).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		RadioGroup seconds = (RadioGroup) dialog.findViewById(R.id.points_radio_group);
		// The button checked when the dialog opens is the one tagged "15".
		assertEquals("15", seconds.findViewById(seconds.getCheckedRadioButtonId()).getTag());
		seconds.check(seconds.getChildAt(1).getId());
		// defaultDuration follows the check at once, before OK is tapped.
		assertEquals(30, activity.defaultDuration);
		dialog.findViewById(R.id.dlg_ok_btn).performClick();
		assertFalse(dialog.isShowing());

		activity.findViewById(R.id.setDuration).performClick();
		dialog = ShadowDialog.getLatestDialog();
		seconds = (RadioGroup) dialog.findViewById(R.id.points_radio_group);
		seconds.check(seconds.getChildAt(2).getId());
		assertEquals(60, activity.defaultDuration);
		dialog.findViewById(R.id.dlg_cancel_btn).performClick();
		// Cancel restores the value held when the dialog opened (30), not the first default of 15.
		assertEquals(30, activity.defaultDuration);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void doneSavesTheVideoTurnedAndCut() throws Exception {
		// A 20-second clip makes the cut to 15 seconds measurable.
		VideoRotation activity = openVideo("20");
		activity.findViewById(R.id.rotate).performClick();
		activity.findViewById(R.id.done).performClick();
		// This dialog stays open while the save runs, and the test's last assert shows it closed
		// afterwards.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		Helpers.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 120);
		assertEquals("Video saved to " + activity.outputPath, ShadowToast.getTextOfLatestToast());
		assertTrue(activity.outputPath.startsWith(activity.outputDir + "/"));
		String[] saved = Helpers.probe(activity.outputPath);
		// Width and height come back swapped, 240 by 320, so the quarter turn was written into the
		// file itself.
		assertArrayEquals(new String[] { "240", "320" }, new String[] { saved[0], saved[1] });
		// The clip is cut to the default 15 seconds, within half a second.
		assertEquals(15, Double.parseDouble(saved[2]), 0.5);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void doneWithoutATurnWarnsAndSavesNothing() throws Exception {
		VideoRotation activity = openVideo("2");
		activity.findViewById(R.id.done).performClick();
		Dialog warning = ShadowDialog.getLatestDialog();
		assertTrue(warning.isShowing());
		warning.findViewById(R.id.ok_btn).performClick();
		assertFalse(warning.isShowing());
		// With no turn, Done only warns: not even the output folder is created.
		assertFalse(new File(activity.outputDir).exists());
	}

	@Test
	public void aVideoFfmpegCannotReadGivesTheFailureToast() throws Exception {
		VideoRotation activity = openVideo("2");
		// Overwriting the clip after opening leaves the preview as it was, but gives ffmpeg bytes
		// it cannot read.
		Files.write(Paths.get(activity.videoPath), "not a video".getBytes());
		activity.findViewById(R.id.rotate).performClick();
		activity.findViewById(R.id.done).performClick();
		Helpers.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 60);
		assertEquals("Video rotation failed..", ShadowToast.getTextOfLatestToast());
	}

}
