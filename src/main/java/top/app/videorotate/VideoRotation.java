/*
 * Shows a preview frame of the video named by the "videopath" extra and offers rotate, duration
 * and done actions. onCreate loads a banner ad, keeps the screen on, creates the output parent
 * folder, reads the thumbnail and the duration, and attaches listener objects that each receive
 * this activity. showDurationDialog, showWarningDialog, processVideo and rotateThumbnail are not
 * called inside this class; processVideo passes the input and output paths to RotateVideoTask.
 */
package top.app.videorotate;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;

import unnamed.DoneClickListener;
import unnamed.DurationCancelListener;
import unnamed.DurationChangeListener;
import unnamed.DurationClickListener;
import unnamed.DurationOkListener;
import unnamed.RotateClickListener;
import unnamed.RotateVideoTask;
import unnamed.VideoHelper;
import unnamed.WarningOkListener;

public class VideoRotation extends Activity {

	LinearLayout imageLayout;
	ImageView previewImage, rotateButton, doneButton, durationButton;
	int thumbWidth, thumbHeight, screenWidth, screenHeight;
	Bitmap thumbnail;
	public int defaultDuration = 15;
	/**
	 * Holds whole seconds, set in onCreate; it stays 0 when the metadata cannot be read.
	 */
	public int videoDuration;
	public VideoHelper helper;
	public String videoPath;
	private AdView adView;

	/**
	 * Releases the banner before the activity's own teardown.
	 */
	@Override
	public void onDestroy() {
		// Destroy the AdView.
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}

	/**
	 * Starts at 0 and is not changed inside this class; rotateThumbnail turns only the preview.
	 */
	public int rotationDegrees = 0;
	/**
	 * Built when the activity object is created; it sits inside the VideoRotate folder that
	 * onCreate makes.
	 */
	public String outputDir = Environment.getExternalStorageDirectory()
			+ "/VideoRotate/VideoRotate";
	/**
	 * Not assigned inside this class.
	 */
	public String outputPath = null;

	int sdkVersion;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videorotation);
		adView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

		// These flags turn the screen on, show the window over the lock screen and keep the
		// display awake while this window is visible.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		helper = new VideoHelper();
		helper.init(this);
		sdkVersion = Build.VERSION.SDK_INT;
		File appFolder = new File(Environment.getExternalStorageDirectory()
				+ "/VideoRotate/");
		// mkdir makes only this one level, and its result is ignored.
		if (!appFolder.exists()) {
			appFolder.mkdir();
		}

		videoPath = getIntent().getStringExtra("videopath");
		imageLayout = (LinearLayout) findViewById(R.id.imagelayout);
		previewImage = (ImageView) findViewById(R.id.imageView1);
		doneButton = (ImageView) findViewById(R.id.done);
		rotateButton = (ImageView) findViewById(R.id.rotate);
		durationButton = (ImageView) findViewById(R.id.setDuration);
		imageLayout.setBackgroundColor(Color.BLACK);
		// A null thumbnail makes getHeight throw inside the try, so the user sees "Format not
		// supported.." and the preview gets a null bitmap.
		thumbnail = ThumbnailUtils.createVideoThumbnail(videoPath,
				MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);
		try {
			thumbHeight = thumbnail.getHeight();
			thumbWidth = thumbnail.getWidth();
			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			try {
				retriever.setDataSource(videoPath);
				// Integer division turns milliseconds into whole seconds, e.g. "61500" gives 61.
				videoDuration = Integer.parseInt(retriever
						.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000;
			} finally {
				retriever.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(helper, "Format not supported..", Toast.LENGTH_LONG)
					.show();
		}

		previewImage.setImageBitmap(thumbnail);
		Display display = getWindowManager().getDefaultDisplay();
		screenHeight = display.getHeight();
		screenWidth = display.getWidth();
		// The preview's height is set to the screen width, e.g. 1080 on a portrait screen 1080 px
		// wide.
		previewImage.getLayoutParams().height = screenWidth;

		doneButton.setOnClickListener(new DoneClickListener(this));
		rotateButton.setOnClickListener(new RotateClickListener(this));

		durationButton.setOnClickListener(new DurationClickListener(this));

	}

	/**
	 * Back presses and outside taps do not dismiss this dialog; the ok and cancel listeners are
	 * each given the dialog.
	 */
	public void showDurationDialog() {
		View view = getLayoutInflater().inflate(R.layout.video_duration_dialog,
				null);

		final RadioGroup points_radio_group = (RadioGroup) view
				.findViewById(R.id.points_radio_group);
		Button ok = (Button) view.findViewById(R.id.dlg_ok_btn);
		Button cancel = (Button) view.findViewById(R.id.dlg_cancel_btn);
		// creating the AlertDialog with LayoutInflater
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setView(view, 0, 0, 0, 0);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		// Setting up the RadioButtons with a checked-change listener
		points_radio_group.setOnCheckedChangeListener(new DurationChangeListener(this));
		// Setting the onClickListeners
		ok.setOnClickListener(new DurationOkListener(this, dialog));
		cancel.setOnClickListener(new DurationCancelListener(this, dialog));

		dialog.show();
	}

	/**
	 * Uses the same non-cancelable setup; only the ok listener is given the dialog.
	 */
	public void showWarningDialog() {
		View view = getLayoutInflater().inflate(R.layout.warning_dialog, null);

		final Button done = (Button) view.findViewById(R.id.ok_btn);

		// creating the AlertDialog with LayoutInflater
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setView(view, 0, 0, 0, 0);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);

		done.setOnClickListener(new WarningOkListener(this, dialog));

		dialog.show();
	}

	/**
	 * Logs both paths and hands them to RotateVideoTask in input, output order.
	 */
	public void processVideo(String inputPath, String outputPath) {
		Log.e("==>", "" + inputPath + " --- " + outputPath);
		new RotateVideoTask(this)
				.execute(inputPath, outputPath);
	}

	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Each call turns the current bitmap 90 degrees clockwise and swaps its sides, e.g. 640x360
	 * becomes 360x640, so four calls restore the original orientation. The filter flag smooths the
	 * copy, and the stored width and height follow the new bitmap.
	 */
	public void rotateThumbnail() {
		Matrix matrix = new Matrix();
		matrix.postRotate(90);

		thumbnail = Bitmap.createBitmap(thumbnail, 0, 0, thumbnail.getWidth(),
				thumbnail.getHeight(), matrix, true);
		thumbHeight = thumbnail.getHeight();
		thumbWidth = thumbnail.getWidth();
		previewImage.setImageBitmap(thumbnail);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

}
