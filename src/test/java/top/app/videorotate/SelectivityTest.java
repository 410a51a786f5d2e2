/*
 * Robolectric tests of Selectivity, the start screen. Before each test, AppListServer is started
 * and the shared AppItem list is emptied, then the screen is built through setup(). The tests
 * cover the blinking skip image and the storage request with code 112, including when it is
 * repeated. They also cover the promoted apps grid and its store links, the privacy link, the skip
 * button, and the exit dialog online and offline.
 */
package top.app.videorotate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.NativeExpressAdView;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;

import appserver.AppListServer;
import unnamed.AppItem;
import unnamed.StyledDialog;

@RunWith(RobolectricTestRunner.class)
public class SelectivityTest {

	@Before
	public void serveAppList() throws Exception {
		AppListServer.start();
		// The list is static and shared, so each test starts from an empty one.
		AppItem.getAppList().clear();
	}

	private static Selectivity open() {
		return Robolectric.buildActivity(Selectivity.class).setup().get();
	}

	@Test
	public void opensBlinkingAndAsksForStorageWhileItMay() {
		Selectivity activity = open();
		// An animation is set on the skip image.
		assertNotNull(activity.findViewById(R.id.skipImg).getAnimation());
		// Online, the no-internet notice stays hidden.
		assertEquals(View.GONE, activity.findViewById(R.id.nointernet).getVisibility());
		PermissionsRequest first = shadowOf(activity).getLastRequestedPermission();
		assertEquals(112, first.requestCode);

		shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(
				Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
		// With the rationale allowed, a denial makes the screen ask again.
		Helpers.answerStorage(activity, 112, PackageManager.PERMISSION_DENIED);
		PermissionsRequest again = shadowOf(activity).getLastRequestedPermission();
		assertNotSame(first, again);
		assertEquals(112, again.requestCode);

		// Never ask again: the answer comes at once, so asking again would loop.
		shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(
				Manifest.permission.WRITE_EXTERNAL_STORAGE, false);
		Helpers.answerStorage(activity, 112, PackageManager.PERMISSION_DENIED);
		assertSame(again, shadowOf(activity).getLastRequestedPermission());

		shadowOf(activity.getApplication()).grantPermissions(
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// A grant makes no further request either.
		Helpers.answerStorage(activity, 112, PackageManager.PERMISSION_GRANTED);
		assertSame(again, shadowOf(activity).getLastRequestedPermission());
	}

	@Test
	public void listsTheServersAppsButItselfAndOpensTheirStorePage() throws Exception {
		Selectivity activity = open();
		final GridView grid = (GridView) activity.findViewById(R.id.adGrid);
		// Pumps the looper for up to 20 s until the loaded list gives the grid two cells.
		Helpers.idleUntil(() -> grid.getChildCount() == 2, 20);
		TextView name = (TextView) grid.getChildAt(1).findViewById(R.id.appName);
		assertEquals("Music Cutter", name.getText().toString());
		final ImageView icon = (ImageView) grid.getChildAt(1).findViewById(R.id.appIcon);
		// Then waits for IconTask to decode the icon and set a drawable that holds a bitmap.
		Helpers.idleUntil(() -> icon.getDrawable() != null
				&& ((BitmapDrawable) icon.getDrawable()).getBitmap() != null, 20);

		// A click opens the app's market details link, built from its package id.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		assertEquals("market://details?id=top.app.musiccutter",
				shadowOf(activity).getNextStartedActivity().getDataString());

		// Where nothing handles market: links, the store's web page opens.
		shadowOf(activity.getApplication()).checkActivities(true);
		// Activity checks are now on, and the one activity added here accepts only https views.
		ComponentName browser = new ComponentName("org.browser", "org.browser.Main");
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(browser);
		IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
		web.addCategory(Intent.CATEGORY_DEFAULT);
		web.addDataScheme("https");
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(browser, web);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		assertEquals("https://play.google.com/store/apps/details?id=top.app.photoframes",
				shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void privacyPolicyOpensThePolicyPage() {
		Selectivity activity = open();
		ArrayList<View> links = new ArrayList<View>();
		activity.getWindow().getDecorView().findViewsWithText(links, "Privacy Policy",
				View.FIND_VIEWS_WITH_TEXT);
		// The first view carrying the link text is the one clicked.
		links.get(0).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		// Only the end of the page address is checked.
		assertTrue(intent.getDataString().endsWith("privacy-policy-modified-on-2nd-febuary.html"));
	}

	@Test
	public void skipOpensThePickScreen() {
		Selectivity activity = open();
		activity.findViewById(R.id.skipImg).performClick();
		// Skip starts LaunchActivity, the pick screen.
		assertEquals(LaunchActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void backOnlineShowsTheExitDialogWithAnAdAndCancelClosesIt() {
		Selectivity activity = open();
		// Online, back shows a StyledDialog whose custom layout holds an ad plus exit and cancel
		// views.
		activity.onBackPressed();
		StyledDialog dialog = (StyledDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertTrue(dialog.getCustomView().findViewById(R.id.adView) instanceof NativeExpressAdView);
		assertNotNull(dialog.findViewById(R.id.exit));
		dialog.findViewById(R.id.cancel).performClick();
		// Cancel closes only the dialog, and the screen keeps running.
		assertFalse(dialog.isShowing());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void offlineShowsTheNoticeAndAPlainExitDialog() {
		Helpers.goOffline();
		Selectivity activity = open();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.nointernet).getVisibility());

		activity.onBackPressed();
		StyledDialog dialog = (StyledDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// Offline, the dialog is built without a custom layout.
		assertNull(dialog.getCustomView());
		ViewGroup view = (ViewGroup) dialog.getDialogView();
		String texts = "";
		for (int child = 0; child < view.getChildCount(); child++) {
			// Every child here is a TextView, so their texts can be joined.
			texts += ((TextView) view.getChildAt(child)).getText() + "|";
		}
		// Children in order: title, content, positive label, negative label.
		assertEquals("Video Rotate|Are you sure to exit ?|Exit|Cancel|", texts);
		// Child 3 is the negative label, which only dismisses.
		view.getChildAt(3).performClick();
		assertFalse(dialog.isShowing());
	}

}
