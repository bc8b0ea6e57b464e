package com.info.familyplug.ui.activity.home;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.view.View;

import com.info.familyplug.R;
import com.info.familyplug.constants.Utils;
import com.info.familyplug.core.BaseActivity;
import com.info.familyplug.core.PhotoFrameLayoutTouchListener;

import java.io.File;

/**
 * Photo side of AudioActivity: takes a picture with the system camera or picks one from Library
 * and opens SendMedia with mediaType "1". Swipes and the bottom buttons lead to video and audio.
 */
public class PhotoActivity extends BaseActivity {

	public static PhotoActivity photo_act;

	private static final int captureRequestCode = 1;
	private static final int libraryRequestCode = 2;

	/**
	 * File the camera writes the next picture to.
	 */
	private String outputFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_activity);
		if (savedInstanceState != null) {
			outputFile = savedInstanceState.getString("outputFile");
		}
		findViewById(R.id.media_back_btn).setOnClickListener(this);
		findViewById(R.id.media_capture_btn).setOnClickListener(this);
		findViewById(R.id.media_library_btn).setOnClickListener(this);
		findViewById(R.id.media_video_btn).setOnClickListener(this);
		findViewById(R.id.media_audio_btn).setOnClickListener(this);
		findViewById(R.id.media_swipe_layout).setOnTouchListener(new PhotoFrameLayoutTouchListener(this));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The swipe listener calls the screen shown last.
		photo_act = this;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("outputFile", outputFile);
	}

	/**
	 * 1 (right to left) opens the video camera and 2 (left to right) the audio recorder, the
	 * reverse of AudioActivity's swipes; other values are ignored.
	 */
	public void onSwipeofPAS(int swipeValue) {
		switch (swipeValue) {
		case 1:
			openActivityLeft(VideoActivity.class, null);
			break;
		case 2:
			openActivityRight(AudioActivity.class, null);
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
				capturePhoto();
			}
			break;
		case R.id.media_library_btn:
			if (checkForStoragePermission()) {
				Bundle bundle = new Bundle();
				bundle.putString("mediatype", "photo");
				Intent intent = new Intent(this, Library.class);
				intent.putExtra(Intent.EXTRA_INTENT, bundle);
				startActivityForResult(intent, libraryRequestCode);
			}
			break;
		case R.id.media_video_btn:
			onSwipeofPAS(1);
			break;
		case R.id.media_audio_btn:
			onSwipeofPAS(2);
			break;
		}
	}

	private void capturePhoto() {
		try {
			File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
					+ "/FamilyPlugMessenger/Images");
			if (!dir.exists()) {
				dir.mkdirs();
			}
			File f = new File(dir, "image" + System.currentTimeMillis() + ".jpg");
			outputFile = f.getAbsolutePath();
			Utils.write("photo outputFile " + outputFile);
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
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
		String filePath;
		if (requestCode == captureRequestCode) {
			filePath = outputFile;
		} else if (requestCode == libraryRequestCode && data != null) {
			filePath = data.getStringExtra("filePath");
		} else {
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putString("filePath", filePath);
		bundle.putString("mediaType", "1");
		goToActivity(SendMedia.class, bundle);
	}
}
