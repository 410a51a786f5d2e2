/*
 * Runs the app end to end as a user would under Robolectric. Robolectric never starts an activity
 * by itself, so each screen is built from the Intent the previous screen started, and the steps
 * must run in this order. Polling waits let background work finish before results are read: first
 * the launcher grid filling, then the save ending with a toast.
 */
package top.app.videorotate;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.widget.GridView;
import android.widget.RadioGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

import appserver.AppListServer;

/**
 * The app's start (mvn test -Dtest=StartApp): opens the launcher screen as the launcher would,
 * with the app-list stand-in serving, and goes on as a user would: next, the pick screen, a
 * 20-second 320x240 video, one turn, 15 seconds, done. Prints each screen and the saved video.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		// AppListServer.start returns quietly when the port is already bound, so repeated runs in
		// one JVM reuse the first server.
		AppListServer.start();
		Application app = RuntimeEnvironment.getApplication();
		// The package's launch Intent gives the screen the same Intent the launcher would send,
		// not a bare one.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		final Selectivity start = Robolectric.buildActivity(Selectivity.class, launch).setup()
				.get();
		// Waits until the grid shows at least one item, with 20 as the limit handed to
		// Helpers.idleUntil.
		Helpers.idleUntil(() -> ((GridView) start.findViewById(R.id.adGrid)).getChildCount() > 0,
				20);
		print(start);

		start.findViewById(R.id.skipImg).performClick();
		// The permission is granted before the pick screen is built, so its setup already finds it
		// held.
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// getNextStartedActivity takes the Intent that the skip click started, and the test builds
		// that screen itself.
		LaunchActivity pick = Robolectric.buildActivity(LaunchActivity.class,
				shadowOf(start).getNextStartedActivity()).setup().get();
		print(pick);

		pick.startButton.performClick();
		Helpers.pickVideo(pick, Helpers.makeVideo("holiday.mp4", "20", 320, 240));
		final VideoRotation rotation = Robolectric.buildActivity(VideoRotation.class,
				shadowOf(pick).getNextStartedActivity()).setup().get();
		print(rotation);

		rotation.findViewById(R.id.rotate).performClick();
		rotation.findViewById(R.id.setDuration).performClick();
		RadioGroup durations = (RadioGroup) ShadowDialog.getLatestDialog().findViewById(
				R.id.points_radio_group);
		// Child 0 is checked; in VideoRotationTest children 1 and 2 give 30 and 60 seconds.
		durations.check(durations.getChildAt(0).getId());
		ShadowDialog.getLatestDialog().findViewById(R.id.dlg_ok_btn).performClick();
		rotation.findViewById(R.id.done).performClick();
		// The toast marks the end of the save; 120 bounds the wait.
		Helpers.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 120);
		System.out.println(ShadowToast.getTextOfLatestToast());
		// Helpers.probe gives width, height and seconds as strings, in that order.
		System.out.println("width,height,seconds: "
				+ String.join(",", Helpers.probe(rotation.outputPath)));
	}

	/**
	 * Writes a header with the screen's class name, then dumps the whole view tree of its window
	 * to standard output.
	 */
	private static void print(android.app.Activity activity) {
		System.out.println("== " + activity.getClass().getSimpleName());
		ShadowView.dump(activity.getWindow().getDecorView());
	}

}
