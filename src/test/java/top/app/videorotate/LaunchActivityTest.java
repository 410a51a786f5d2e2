/*
 * Robolectric tests of LaunchActivity, the pick screen. Each test builds the screen through
 * setup(), with storage granted beforehand or not. It then drives the screen by clicks, permission
 * answers, chooser results and lifecycle calls. The tests check the storage request and its
 * retries, the ffmpeg copy on first run, and the chooser for a video. They also check the clip
 * tests that run before VideoRotation opens, and the exit and more-apps buttons, whose store link
 * depends on being online.
 */
package top.app.videorotate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.ads.NativeExpressAdView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Granting must come before setup so that onCreate and onResume already see the permission.
	 */
	private ActivityController<LaunchActivity> open(boolean storageGranted) {
		if (storageGranted) {
			shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		}
		return Robolectric.buildActivity(LaunchActivity.class).setup();
	}

	@Test
	public void opensWithStartAdAndButtons() {
		LaunchActivity activity = open(true).get();
		assertTrue(activity.findViewById(R.id.start) instanceof ImageButton);
		assertTrue(activity.findViewById(R.id.adView) instanceof NativeExpressAdView);
		assertEquals("Exit", ((TextView) activity.findViewById(R.id.btnExit)).getText().toString());
		assertEquals("More apps", ((TextView) activity.findViewById(R.id.btnOk)).getText().toString());
	}

	@Test
	public void storageIsAskedWithCodeTwoAndAGrantWiresThePicker() {
		LaunchActivity activity = open(false).get();
		assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
		// Without the grant a click changes nothing visible: the button stays enabled.
		activity.startButton.performClick();
		assertTrue(activity.startButton.isEnabled());

		Helpers.answerStorage(activity, 2, PackageManager.PERMISSION_GRANTED);
		activity.startButton.performClick();
		// After the grant, a click disables the button while the chooser is open.
		assertFalse(activity.startButton.isEnabled());
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void refusedStorageAsksAgainAfterTheRationaleElseFinishes() {
		LaunchActivity activity = open(false).get();
		PermissionsRequest first = shadowOf(activity).getLastRequestedPermission();
		shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(
				Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
		// With the rationale allowed, a denial brings up the oops dialog instead of finishing.
		Helpers.answerStorage(activity, 2, PackageManager.PERMISSION_DENIED);
		AlertDialog oops = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("oops!!!", shadowOf(oops).getTitle());
		oops.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets any work queued by the button run before the new request is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertNotSame(first, shadowOf(activity).getLastRequestedPermission());
		assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);

		shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(
				Manifest.permission.WRITE_EXTERNAL_STORAGE, false);
		// Without the rationale, a denial ends the screen with a toast that points to settings.
		Helpers.answerStorage(activity, 2, PackageManager.PERMISSION_DENIED);
		assertEquals("Go to settings and enable permissions", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void firstRunReplacesTheCachedFfmpegWithTheAsset() throws Exception {
		File cached = new File(app.getCacheDir(), "ffmpeg");
		// Plants stale bytes where the copy goes; the first start must replace them, even though
		// VideoHelper.init by itself keeps any existing file.
		Files.write(cached.toPath(), "old build".getBytes());
		open(true);
		// The packaged asset is expected to begin with a shell line, which the stale text does
		// not.
		assertTrue(new String(Files.readAllBytes(cached.toPath())).startsWith("#!/bin/sh"));
		assertTrue(cached.canExecute());
		// The first start also stores counter = 1 in the default preferences.
		assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app).getInt("counter", 0));
	}

	@Test
	public void startShowsTheAdThenTheVideoChooserUntilResumed() {
		ActivityController<LaunchActivity> controller = open(true);
		LaunchActivity activity = controller.get();
		activity.startButton.performClick();
		IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(1, chooser.requestCode);
		assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
		// The chooser wraps the actual pick request as its EXTRA_INTENT.
		Intent pick = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("video/*", pick.getType());
		assertFalse(activity.startButton.isEnabled());

		// Pausing and resuming enables the button again, so a second click opens a new chooser,
		// again with code 1.
		controller.pause().resume();
		assertTrue(activity.startButton.isEnabled());
		activity.startButton.performClick();
		assertEquals(1, shadowOf(activity).getNextStartedActivityForResult().requestCode);
	}

	@Test
	public void aPickedVideoOpensTheRotationScreen() throws Exception {
		LaunchActivity activity = open(true).get();
		activity.startButton.performClick();
		Uri video = Helpers.makeVideo("walk.mp4", "2", 160, 120);
		Helpers.pickVideo(activity, video);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(VideoRotation.class.getName(), next.getComponent().getClassName());
		// The extra carries the file path from the media store, not the content Uri.
		assertEquals(Helpers.pathOf(video), next.getStringExtra("videopath"));
	}

	@Test
	public void aClipUnderASecondOrWithoutDurationIsRefused() throws Exception {
		LaunchActivity activity = open(true).get();
		activity.startButton.performClick();
		// A 0.5 s clip is refused, while the 2 s clips of these tests are accepted.
		Helpers.pickVideo(activity, Helpers.makeVideo("blink.mp4", "0.5", 160, 120));
		assertEquals("video not supported...", ShadowToast.getTextOfLatestToast());

		Uri broken = Helpers.makeVideo("broken.mp4", "2", 160, 120);
		// Overwrites the stored duration with null, as for a file with no readable duration.
		ShadowMediaMetadataRetriever.addMetadata(Helpers.pathOf(broken),
				MediaMetadataRetriever.METADATA_KEY_DURATION, null);
		// Both picks answer the same chooser, which pickVideo only peeks at.
		Helpers.pickVideo(activity, broken);
		assertEquals("corrupted file...", ShadowToast.getTextOfLatestToast());
		// The first started activity is still the chooser and nothing follows it, so neither clip
		// opened the rotation screen.
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void exitFinishesAndMoreAppsOpensTheStoreOnlyOnline() {
		LaunchActivity activity = open(true).get();
		activity.findViewById(R.id.btnOk).performClick();
		// Online, more apps opens a market search link and ends the screen.
		assertEquals("market://search?q=pub:Sample Publisher",
				shadowOf(activity).getNextStartedActivity().getDataString());
		assertTrue(activity.isFinishing());

		activity = open(true).get();
		activity.findViewById(R.id.btnExit).performClick();
		assertTrue(activity.isFinishing());

		// The next screen is built after going offline, so its check sees no network.
		Helpers.goOffline();
		activity = open(true).get();
		activity.findViewById(R.id.btnOk).performClick();
		assertEquals("Please Check Internet Connection..", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
	}

}
