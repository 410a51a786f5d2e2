/*
 * Shows a grid of promoted apps fetched from a server, asks for storage permission and leads on to
 * LaunchActivity through goNext. onCreate computes a signature hash, loads an interstitial ad,
 * requests the permission when it is missing, seeds appList from AppItem.getAppList when online
 * (otherwise it shows the no-internet view), and then starts AppListTask. The task's background
 * step runs fetchAppList, which appends parsed entries to appList, and its UI-thread step builds
 * the grid from that list, so appList passes between the two threads in that order. Back presses
 * open an exit dialog whose form depends on connectivity.
 */
package top.app.videorotate;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppGridAdapter;
import unnamed.AppItem;
import unnamed.BaseActivity;
import unnamed.DialogButton;
import unnamed.PermissionStatus;
import unnamed.PermissionUtils;
import unnamed.StyledDialog;

public class Selectivity extends BaseActivity {
	LayoutInflater layoutInflater;
	private DisplayMetrics displayMetrics;

	/**
	 * Blink animation loaded in onCreate and run on the skip image.
	 */
	Animation blinkAnimation;
	Context appContext;
	private static final String TAG = Selectivity.class.getSimpleName();
	private InterstitialAd interstitialAd;
	GridView adGrid;
	/**
	 * Rebuilt on each online back press and kept in a field so the cancel handler can dismiss it.
	 */
	StyledDialog exitDialog;
	public String placementId;
	private Context activityContext;
	boolean appsLoaded = false;
	/**
	 * Seeded by AppItem.getAppList, extended by fetchAppList on the task's worker thread, and read
	 * by showAppGrid on the UI thread after the task ends.
	 */
	ArrayList<AppItem> appList = new ArrayList<AppItem>();
	/**
	 * Base64 MD5 of the app's signing certificate, or empty when the lookup fails.
	 */
	String signatureHash = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_selectivity);

		appContext = this;

		activityContext = Selectivity.this;
		signatureHash = computeSignatureHash();
		loadInterstitialAd();
		displayMetrics = new DisplayMetrics();

		// Read through PermissionStatus.check; any result other than PERMISSION_GRANTED counts as
		// not granted.
		boolean storageGranted = PermissionStatus.check(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

		// Code 112 is handled in onRequestPermissionsResult, which asks again while access is
		// denied and the user may still be asked.
		if (!storageGranted) {
			PermissionUtils.requestPermissions(this,
			new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 112);
		}

		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		if (isNetworkConnected()) {
			// The inflater is set only on this online path and in onBackPressed.
			layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			appList = AppItem.getAppList();
		} else {
			findViewById(R.id.nointernet).setVisibility(View.VISIBLE);
		}

		// Started whether or not a network is present; fetchApps checks again, so offline the grid
		// shows only entries already in appList.
		new AppListTask().execute("");
		// Overwrites the activity reference with the application context, which the exit handler
		// later uses to build its Intent.
		appContext = getApplicationContext();
		blinkAnimation = AnimationUtils.loadAnimation(appContext
				.getApplicationContext(), R.anim.blink);
		findViewById(R.id.skipImg).startAnimation(blinkAnimation);
	}

	/**
	 * Public with a single View argument, the signature a layout's onClick attribute needs; opens
	 * the privacy policy in whatever app handles ACTION_VIEW.
	 */
	public void privacy_policy(View v) {
		startActivity(new Intent(
				Intent.ACTION_VIEW,
				Uri.parse("http://studio.example/2017/02/privacy-policy-modified-on-2nd-febuary.html")));
	}

	/**
	 * Has the same onClick signature; this activity is not finished, so back from LaunchActivity
	 * returns here.
	 */
	public void goNext(View v) {
		Intent intent = new Intent(this, LaunchActivity.class);
		startActivity(intent);
	}

	/**
	 * doInBackground runs on a worker thread and onPostExecute on the UI thread, which keeps
	 * network access and view changes apart; the result string is always null.
	 */
	class AppListTask extends AsyncTask<String, Void, String> {

		protected void onPreExecute() {

			super.onPreExecute();

		}

		@Override
		protected String doInBackground(String... params) {
			return fetchApps(params);
		}

		/**
		 * Ignores its arguments; all output goes into appList.
		 */
		protected String fetchApps(String... arg1) {

			if (isNetworkConnected()) {
				fetchAppList();
			}

			return null;
		}

		protected void onPostExecute(String result) {
			showAppGrid(result);

		}

		/**
		 * Builds the adapter and grid only when appList has entries; the result argument is not
		 * used.
		 */
		protected void showAppGrid(String result) {
			if (appList.size() > 0) {

				AppGridAdapter myGridViewAdapter = new AppGridAdapter(
						Selectivity.this, appList);
				adGrid = (GridView) findViewById(R.id.adGrid);
				adGrid.setAdapter(myGridViewAdapter);
				adGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						// A tap opens a store page only when the list holds more than one app;
						// with a single entry, taps do nothing.
						if (appList.size() > 1) {
							// The market: scheme is tried first; if no app handles it, the
							// ActivityNotFoundException handler falls back to the web store URL
							// for the same package.
							try {
								startActivity(new Intent(
										Intent.ACTION_VIEW,
										Uri.parse("market://details?id="
												+ appList.get(position).getPackageId()
														.toString())));
							} catch (ActivityNotFoundException e) {
								startActivity(new Intent(
										Intent.ACTION_VIEW,
										Uri.parse("https://play.google.com/store/apps/details?id="
												+ appList.get(position).getPackageId()
														.toString())));

							}
						}

					}

				});

			}
		}

	}

	/**
	 * Hashes each signature with MD5 and Base64-encodes it with flag 0 (DEFAULT), which ends the
	 * text with a line break, hence the trim. Each pass overwrites hash, so the last signature
	 * wins; if an exception occurs before the first hash, the result stays empty.
	 */
	private String computeSignatureHash() {
		String hash = "";
		try {
			PackageInfo info = getPackageManager().getPackageInfo(
					this.getPackageName(), PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("MD5");
				md.update(signature.toByteArray());
				hash = new String(Base64.encode(md.digest(), 0));

			}
			hash = hash.trim();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return hash;
	}

	/**
	 * Posts the form field pid with this package name, reads the body as text and parses it as
	 * JSON with an "app_list" array; each element's app_name, package_name and infinity_icon
	 * become one AppItem. All failures are caught and logged, and items appended before a failure
	 * stay in appList.
	 */
	public void fetchAppList() {
		HttpResponse response = null;

		HttpClient client = new DefaultHttpClient();

		String url = "http://apps.example/www/top_app.php";
		JSONObject jsonResp = null;
		try {
			HttpPost httpPost = new HttpPost(url);

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
			nameValuePairs.add(new BasicNameValuePair("pid", getPackageName()));

			try {
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			String responseText = null;
			try {
				// If execute throws, response stays null, so reading its entity below throws and
				// the generic catch absorbs it.
				response = client.execute(httpPost);
			} catch (IOException e1) {

				e1.printStackTrace();
			}

			responseText = EntityUtils.toString(response.getEntity());
			Log.w("msg", "" + responseText.toString());

			try {
				jsonResp = new JSONObject(responseText);
			} catch (JSONException e) {

				e.printStackTrace();
			}

			// A failed parse leaves jsonResp null, so this line throws and the list is left as it
			// was.
			JSONArray appArray = jsonResp.getJSONArray("app_list");

			// For example, an array of two objects appends two items, in array order, after any
			// seeded ones.
			for (int i = 0; i < appArray.length(); i++) {
				JSONObject jsonObject = appArray.getJSONObject(i);
				String appName = jsonObject.getString("app_name");
				String packageName = jsonObject.getString("package_name");
				String image_path = jsonObject.getString("infinity_icon");
				AppItem app = new AppItem();
				app.setAppName(appName);
				app.setPackageName(packageName);
				app.setIconPath(image_path);
				appList.add(app);
			}

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
			int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
		case 112: {
			// Re-reads the permission state instead of relying on grantResults.
			boolean storageGranted = PermissionStatus.check(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

			// Asks again while the answer is not a grant and the user may still be asked; after
			// never ask again the system answers at once, so asking again would never end.
			if (!storageGranted && PermissionUtils.shouldShowRationale(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				PermissionUtils.requestPermissions(this,
				new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 112);
			}

			break;
		}

		}
	}

	/**
	 * Follows the same pattern as LaunchActivity: a new instance on each call and a reload
	 * whenever an ad is closed.
	 */
	private void loadInterstitialAd() {
		placementId = getString(R.string.inst_placement);
		interstitialAd = new InterstitialAd(Selectivity.this);
		interstitialAd.setAdUnitId(placementId);
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitialAd.loadAd(adRequest);

		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {

				loadInterstitialAd();
				super.onAdClosed();
			}
		});

	}

	/**
	 * Online, this shows a custom dialog with a native ad and exit and cancel texts; offline, it
	 * shows a plain confirm dialog. Both exit paths run the same shutdown sequence.
	 */
	@Override
	public void onBackPressed() {
		if (isNetworkConnected()) {
			exitDialog = new StyledDialog.Builder(this).customView(R.layout.dailog_exit, false)
					.build();
			layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			// A transparent window background lets only the custom layout show.
			exitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			NativeExpressAdView nativeAdView = (NativeExpressAdView) exitDialog.getCustomView().findViewById(R.id.adView);
			AdRequest adRequest = new AdRequest.Builder().build();
			nativeAdView.loadAd(adRequest);
			TextView exit = (TextView) exitDialog.getDialogView().findViewById(R.id.exit);
			TextView cancel = (TextView) exitDialog.getDialogView().findViewById(R.id.cancel);

			exit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// Finishes the activity, also removes the task from recents on API 21 and
					// later, moves the task to the back and ends the process.
					finish();
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						finishAndRemoveTask();
					}
					moveTaskToBack(true);
					Process.killProcess(Process.myPid());
					System.exit(0);
					Intent intent = new Intent(appContext, Exiter.class)
							.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
									+ Intent.FLAG_ACTIVITY_NEW_TASK
									+ Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
					startActivity(intent);
				}
			});

			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					exitDialog.dismiss();
				}
			});

			exitDialog.show();
		} else {
			new StyledDialog.Builder(Selectivity.this)
					.title(R.string.app_name)
					.content("Are you sure to exit ?")
					.positiveText("Exit").negativeText(android.R.string.cancel)
					.onPositive(new StyledDialog.ButtonCallback() {
						@Override
						public void onClick(StyledDialog dialog, DialogButton which) {

							// Same shutdown order as the online exit button.
							finish();
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
								finishAndRemoveTask();
							}
							moveTaskToBack(true);
							Process.killProcess(Process.myPid());
							System.exit(0);
							Intent intent = new Intent(Selectivity.this,
									Exiter.class)
									.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
											+ Intent.FLAG_ACTIVITY_NEW_TASK
											+ Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
							startActivity(intent);

						}
					}).build().show();
		}

	}

	boolean exitPending = false;

	/**
	 * Only clears exitPending when run.
	 */
	private final Runnable resetExitPending = new Runnable() {
		@Override
		public void run() {
			exitPending = false;
		}
	};

	/**
	 * Returns false when no network is active or the active one is not connected.
	 */
	protected boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		return ni != null && ni.isConnected();
	}

}
