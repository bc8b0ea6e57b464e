package com.info.familyplug.ui.activity.home;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.view.MotionEvent;
import android.view.View;

import com.info.familyplug.R;
import com.info.familyplug.constants.Constants;
import com.info.familyplug.constants.Utils;
import com.info.familyplug.core.BaseActivity;

import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * Video side of AudioActivity: records a clip of up to a minute with the system camera or picks
 * one from Library and, if the remaining seconds cover it, opens SendMedia with mediaType "3".
 * Swipes and the bottom buttons lead to audio and photo.
 */
public class VideoActivity extends BaseActivity {

	private static final int captureRequestCode = 1;
	private static final int libraryRequestCode = 2;

	/**
	 * File the camera writes the next clip to.
	 */
	private String outputFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_activity);
		if (savedInstanceState != null) {
			outputFile = savedInstanceState.getString("outputFile");
		}
		findViewById(R.id.media_back_btn).setOnClickListener(this);
		findViewById(R.id.media_capture_btn).setOnClickListener(this);
		findViewById(R.id.media_library_btn).setOnClickListener(this);
		findViewById(R.id.media_photo_btn).setOnClickListener(this);
		findViewById(R.id.media_audio_btn).setOnClickListener(this);
		findViewById(R.id.media_swipe_layout).setOnTouchListener(new View.OnTouchListener() {
			float downX;

			// Horizontal swipes of more than 100 px, coded as in PhotoFrameLayoutTouchListener.
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					downX = event.getX();
					return true;
				}
				if (event.getAction() == MotionEvent.ACTION_UP && Math.abs(downX - event.getX()) > 100) {
					onSwipeofPAS(downX > event.getX() ? 1 : 2);
					return true;
				}
				return false;
			}
		});
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("outputFile", outputFile);
	}

	/**
	 * 1 (right to left) opens the audio recorder and 2 (left to right) the photo camera, the
	 * reverse of AudioActivity's swipes; other values are ignored.
	 */
	public void onSwipeofPAS(int swipeValue) {
		switch (swipeValue) {
		case 1:
			openActivityLeft(AudioActivity.class, null);
			break;
		case 2:
			openActivityRight(PhotoActivity.class, null);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.media_back_btn:
			finishActivity();
			break;
		case R.id.media_capture_btn:
			if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
				requestAllPermission();
			} else if (checkForStoragePermission()) {
				captureVideo();
			}
			break;
		case R.id.media_library_btn:
			if (checkForStoragePermission()) {
				Bundle bundle = new Bundle();
				bundle.putString("mediatype", "video");
				Intent intent = new Intent(this, Library.class);
				intent.putExtra(Intent.EXTRA_INTENT, bundle);
				startActivityForResult(intent, libraryRequestCode);
			}
			break;
		case R.id.media_audio_btn:
			onSwipeofPAS(1);
			break;
		case R.id.media_photo_btn:
			onSwipeofPAS(2);
			break;
		}
	}

	private void captureVideo() {
		try {
			File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
					+ "/FamilyPlugMessenger/Video");
			if (!dir.exists()) {
				dir.mkdirs();
			}
			File f = new File(dir, "video" + System.currentTimeMillis() + ".mp4");
			outputFile = f.getAbsolutePath();
			Utils.write("video outputFile " + outputFile);
			Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
			intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, (int) (Constants.TOTAL_PLAY_TIME / 1000));
			startActivityForResult(intent, captureRequestCode);
		} catch (Exception e) {
			e.printStackTrace();
			showToastS(e.getMessage());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == captureRequestCode) {
			sendVideo(outputFile);
		} else if (requestCode == libraryRequestCode && data != null) {
			sendVideo(data.getStringExtra("filePath"));
		}
	}

	/**
	 * Same check as AudioActivity's send: no remaining seconds, or fewer than the clip's whole
	 * seconds, shows the credits alert instead of opening SendMedia.
	 */
	private void sendVideo(String filePath) {
		MediaPlayer mp = MediaPlayer.create(this, Uri.parse(filePath));
		if (mp == null) {
			showToastS(getString(R.string.media_not_in_gallery));
			return;
		}
		int totalSec = (int) TimeUnit.MILLISECONDS.toSeconds(mp.getDuration());
		mp.release();
		if (getPrefrenceInt("remainingSeconds") == 0 || (totalSec > getPrefrenceInt("remainingSeconds"))) {
			Utils.createSimpleDialog(context, getString(R.string.alert_text),
					getString(R.string.creditsAlert), getString(R.string.ok_text));
		} else {
			Bundle bundle = new Bundle();
			bundle.putString("filePath", filePath);
			bundle.putString("mediaType", "3");
			goToActivity(SendMedia.class, bundle);
		}
	}
}
