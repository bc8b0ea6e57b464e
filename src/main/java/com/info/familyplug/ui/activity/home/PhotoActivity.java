package com.info.familyplug.ui.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import com.info.familyplug.R;
import com.info.familyplug.core.PhotoFrameLayoutTouchListener;

import java.io.File;

/**
 * Photo side of AudioActivity: takes a picture with the system camera or picks one from Library
 * and opens SendMedia with mediaType "1". Swipes and the bottom buttons lead to video and audio.
 */
public class PhotoActivity extends CaptureActivity {

	public static PhotoActivity photo_act;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCaptureLayout(R.layout.photo_activity, R.id.media_video_btn);
		findViewById(R.id.media_swipe_layout).setOnTouchListener(new PhotoFrameLayoutTouchListener(this));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The swipe listener calls the screen shown last.
		photo_act = this;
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
		super.onClick(v);
		switch (v.getId()) {
		case R.id.media_video_btn:
			onSwipeofPAS(1);
			break;
		case R.id.media_audio_btn:
			onSwipeofPAS(2);
			break;
		}
	}

	@Override
	protected Intent captureIntent() {
		return new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	}

	@Override
	protected File outputFile(String folder) {
		return new File(folder + "/Images", "image" + System.currentTimeMillis() + ".jpg");
	}

	@Override
	protected String libraryMediaType() {
		return "photo";
	}

	@Override
	protected void send(String filePath) {
		Bundle bundle = new Bundle();
		bundle.putString("filePath", filePath);
		bundle.putString("mediaType", "1");
		goToActivity(SendMedia.class, bundle);
	}
}
