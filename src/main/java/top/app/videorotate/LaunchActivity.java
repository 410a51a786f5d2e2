/*
 * Lets the user pick a video, checks that it can be read and hands its file path to VideoRotation.
 * On API 23 and later the start button is wired only after the storage permission is granted,
 * through checkStoragePermission and onRequestPermissionsResult; earlier versions wire it at once
 * in onCreate. A tap disables the button and opens a video chooser with request code 1, after an
 * interstitial ad when one is loaded, and onResume re-enables the button. onActivityResult turns
 * the returned content URI into a file path, reads a frame and the duration, and starts
 * VideoRotation only when both are usable.
 */
package top.app.videorotate;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;

import java.io.File;
import java.util.ArrayList;

import unnamed.AppItem;
import unnamed.PermissionUtils;
import unnamed.VideoHelper;

public class LaunchActivity extends Activity implements View.OnClickListener {

	/**
	 * Disabled together with pickerEnabled on each tap and re-enabled in onResume.
	 */
	public ImageButton startButton;
	Context context;
	VideoHelper helper;
	public int sdkVersion;
	/**
	 * Replaced by AppItem.getAppList only when onCreate finds a connected network.
	 */
	ArrayList<AppItem> apps = new ArrayList<AppItem>();
	/**
	 * durationSeconds is set in onActivityResult; the display size is read in initVideoPicker.
	 */
	private int durationSeconds, displayWidth, displayHeight;
	public String videoPath = "";
	/**
	 * Compared with the "counter" preference by clearCacheOnVersionChange to decide whether to
	 * delete the cached ffmpeg file.
	 */
	private int currentVersion = 1;
	String durationText;
	/**
	 * Tap guard that stays false from a tap until onResume, so repeated taps cannot open a second
	 * chooser.
	 */
	public boolean pickerEnabled = true;
	long videoDuration;
	private InterstitialAd interstitialAd;

	/**
	 * Builds a fresh InterstitialAd on each call, starts its load and sets a listener that
	 * rebuilds it after it is closed; the start button's handler later swaps this listener for one
	 * that opens the chooser.
	 */
	private void loadInterstitialAd() {

		String placementId = getString(R.string.inst_placement);
		interstitialAd = new InterstitialAd(LaunchActivity.this);
		interstitialAd.setAdUnitId(placementId);
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitialAd.loadAd(adRequest);

		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {

				// The recursion happens only from the close callback, so each closed ad is
				// followed by one new instance in the field and one new load request.
				loadInterstitialAd();
				super.onAdClosed();
			}
		});

	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView adds content, so this order is
		// required.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_main);

		// Loaded before initVideoPicker runs, so the click handler, which reads interstitialAd,
		// never finds it null.
		loadInterstitialAd();
		startButton = (ImageButton) findViewById(R.id.start);
		sdkVersion = Build.VERSION.SDK_INT;

		Log.i("1==>", "" + sdkVersion);
		// Runtime permissions exist from API 23; below that the permission is granted at install,
		// so the picker is wired directly.
		if (sdkVersion >= Build.VERSION_CODES.M) {
			checkStoragePermission();

		} else {
			initVideoPicker();
		}

		// The native ad and the app list are fetched only when isNetworkConnected reports a live
		// network.
		if (isNetworkConnected()) {
			apps = AppItem.getAppList();
			NativeExpressAdView nativeAdView = (NativeExpressAdView) findViewById(R.id.adView);
			AdRequest adRequest = new AdRequest.Builder().build();
			nativeAdView.loadAd(adRequest);
		}
	}

	/**
	 * Returns false when there is no active network, so a missing connection gives false rather
	 * than a null dereference.
	 */
	protected boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		return ni != null && ni.isConnected();
	}

	/**
	 * Reached from onCreate, checkStoragePermission and onRequestPermissionsResult; each call
	 * makes a new VideoHelper and replaces the start button's listener.
	 */
	public void initVideoPicker() {
		// context must be set before clearCacheOnVersionChange runs, because that method reads its
		// cache directory.
		context = this;
		helper = new VideoHelper();
		// Any failure while clearing the cache is swallowed, so the picker is still set up.
		try {
			clearCacheOnVersionChange();
		} catch (Exception e) {

		}
		helper.init(this.context);
		Display display = getWindowManager().getDefaultDisplay();
		displayWidth = display.getWidth();
		displayHeight = display.getHeight();
		context = LaunchActivity.this;
		startButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (pickerEnabled) {
					pickerEnabled = false;
					startButton.setEnabled(false);
					// With a loaded ad, the chooser is opened from onAdClosed so it appears after
					// the ad; otherwise it opens at once. Both paths use request code 1, which
					// onActivityResult checks.
					if (interstitialAd.isLoaded()) {
						interstitialAd.setAdListener(new AdListener() {

							@Override
							public void onAdClosed() {
								Intent intent = new Intent();
								intent.setType("video/*");

								intent.setAction(Intent.ACTION_GET_CONTENT);
								startActivityForResult(
										Intent.createChooser(intent,
												"Select Video"), 1);
							}
						});

						interstitialAd.show();
					} else {
						Intent intent = new Intent();
						intent.setType("video/*");

						intent.setAction(Intent.ACTION_GET_CONTENT);
						startActivityForResult(
								Intent.createChooser(intent, "Select Video"), 1);
					}

				}

			}
		});

	}

	/**
	 * Also re-run from the denial dialog's ok button; exceptions are only logged, which leaves the
	 * picker unwired.
	 */
	private void checkStoragePermission() {

		String[] neededPermissions = new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE };
		try {
			// Any result other than PERMISSION_GRANTED triggers the request; code 2 is handled
			// in onRequestPermissionsResult.
			if (PermissionUtils.checkPermission(this,
					neededPermissions[0]) != PackageManager.PERMISSION_GRANTED) {
				PermissionUtils.requestPermissions(this, neededPermissions, 2);
			} else {
				initVideoPicker();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		switch (requestCode) {

		case 2:
			// If request is cancelled, the result arrays are empty.
			if (grantResults.length == 1
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

				initVideoPicker();
			} else {

				// When shouldShowRationale is true the user can still be asked, so a dialog leads
				// back to checkStoragePermission; otherwise the activity closes with a toast
				// pointing to settings.
				if (PermissionUtils.shouldShowRationale(this,
						Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

					showPermissionDeniedDialog();
				} else {
					Toast.makeText(this,
							"Go to settings and enable permissions",
							Toast.LENGTH_LONG).show();
					this.finish();
				}
			}
		}
	}

	/**
	 * The dialog is not cancelable, so the only way out is ok, which repeats the permission check;
	 * the cycle ends on a grant or when the rationale case no longer applies.
	 */
	private void showPermissionDeniedDialog() {

		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("oops!!!");
		alert.setMessage(
				"you deny permission, you can not use app without permission.")
				.setCancelable(false).setPositiveButton("ok",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {

								checkStoragePermission();

							}
						});

		AlertDialog alertDialog = alert.create();
		alertDialog.show();

	}

	/**
	 * The stored version defaults to 0, so on first run 0 < 1 deletes the cached ffmpeg file if
	 * present and stores 1; later runs match and do nothing. A stored value above currentVersion
	 * is left unchanged.
	 */
	private void clearCacheOnVersionChange() {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		int lastVersion = prefs.getInt("counter", 0);
		if (lastVersion != currentVersion) {
			if (lastVersion < currentVersion) {
				File f = new File(context.getCacheDir(), "ffmpeg");
				if (f.exists()) {
					f.delete();
				}
				SharedPreferences.Editor editor = prefs.edit();
				editor.putInt("counter", currentVersion);
				// commit writes synchronously, so the new version is stored before the picker is
				// wired.
				editor.commit();
			}
		}
	}

	@Override
	protected void onActivityResult(int reqCode, int resultCode, Intent data) {
		// Only a successful result for request code 1 is handled; any other result goes straight
		// to super.
		if (resultCode == Activity.RESULT_OK) {
			if (reqCode == 1) {
				try {
					if (data != null) {
						Uri selectedVideoUri = data.getData();
						selectedVideoUri.getPath();
						// A null path, which happens when the query gives no cursor, ends handling
						// with no message.
						String selectedPath = getRealPathFromUri(selectedVideoUri);
						if (selectedPath != null) {
							MediaMetadataRetriever retriever = new MediaMetadataRetriever();
							Bitmap frameImage;
							// getFrameAtTime takes microseconds, so 1000 asks for the frame at 1 ms;
							// a null frame marks the video unsupported below.
							try {
								// release in finally frees the retriever even when setDataSource
								// throws; the exception then reaches the outer catch and shows
								// "corrupted file...".
								retriever.setDataSource(selectedPath);
								frameImage = retriever
										.getFrameAtTime(1000L);
								durationText = retriever
										.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
							} finally {
								retriever.release();
							}
							// Duration metadata is in milliseconds: "2500" gives 2500 and then 2
							// seconds, while "800" gives 0 seconds and the "video not supported"
							// toast. A null string makes parseInt throw, which ends in the
							// corrupted-file toast.
							videoDuration = Integer.parseInt(durationText);
							durationSeconds = (int) (videoDuration / 1000);

							if (selectedVideoUri != null
									&& durationSeconds != 0
									&& frameImage != null) {
								Intent myIntent = new Intent(this,
										VideoRotation.class);
								// The "videopath" key must match the extra that VideoRotation
								// reads.
								myIntent.putExtra("videopath", selectedPath);
								startActivity(myIntent);
							} else {
								Toast.makeText(getApplicationContext(),
										"video not supported...",
										Toast.LENGTH_LONG).show();
							}
						}
					}
				} catch (Exception e) {
					Log.i("==>", "" + e);
					Toast.makeText(getApplicationContext(),
							"corrupted file...", Toast.LENGTH_LONG).show();
				}

			}
		}

		super.onActivityResult(reqCode, resultCode, data);
	}

	/**
	 * Reads the MediaStore DATA column of the first row; managedQuery leaves closing the cursor to
	 * the activity, and exceptions here reach the caller's catch.
	 */
	public String getRealPathFromUri(Uri contentUri) {
		String[] proj = { MediaStore.Video.Media.DATA };
		Cursor cursor = managedQuery(contentUri, proj, null, null, null);
		if (cursor != null) {
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
			cursor.moveToFirst();
			return cursor.getString(column_index);
		} else
			return null;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Handles clicks from views with the ids btnExit and btnOk; both finish the activity, btnOk
	 * only after opening the store search, and other ids are ignored.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnExit:
			finish();
			break;
		case R.id.btnOk:
			openMarketUrl("market://search?q=pub:Sample Publisher");
			finish();
			break;

		}
	}

	/**
	 * Opens the link only when isInternetAvailable is true; a failure to start the viewer, such as
	 * no app handling the scheme, is swallowed.
	 */
	private void openMarketUrl(String url) {
		if (isInternetAvailable()) {
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				Log.e("==>", Uri.parse(url) + "---");
				startActivity(intent);
			} catch (Exception e) {
			}
		} else {
			Toast.makeText(this, "Please Check Internet Connection..",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Unlike isNetworkConnected, this scans every network rather than only the active one, returns
	 * true at the first CONNECTED entry and returns false on any exception.
	 */
	private boolean isInternetAvailable() {
		try {
			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm != null) {
				NetworkInfo[] info = cm.getAllNetworkInfo();
				if (info != null) {
					for (int i = 0; i < info.length; i++) {
						if (info[i].getState() == NetworkInfo.State.CONNECTED) {
							return true;
						}
					}
				}
			}
		} catch (Exception e) {
			return false;
		}
		return false;
	}

	/**
	 * Re-arms the start button when the user comes back from the chooser, the ad or VideoRotation.
	 */
	@Override
	protected void onResume() {
		startButton.setEnabled(true);
		pickerEnabled = true;
		super.onResume();
	}
}
