package com.info.familyplug.ui.activity.home;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import com.info.familyplug.R;
import com.info.familyplug.constants.Constants;
import com.info.familyplug.constants.Utils;

import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * Video side of AudioActivity: records a clip of up to a minute with the system camera or picks
 * one from Library and, if the remaining seconds cover it, opens SendMedia with mediaType "3".
 * Swipes and the bottom buttons lead to audio and photo.
 */
public class VideoActivity extends CaptureActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCaptureLayout(R.layout.video_activity, R.id.media_photo_btn);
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
		super.onClick(v);
		switch (v.getId()) {
		case R.id.media_audio_btn:
			onSwipeofPAS(1);
			break;
		case R.id.media_photo_btn:
			onSwipeofPAS(2);
			break;
		}
	}

	@Override
	protected Intent captureIntent() {
		Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, (int) (Constants.TOTAL_PLAY_TIME / 1000));
		return intent;
	}

	@Override
	protected File outputFile(String folder) {
		return new File(folder + "/Video", "video" + System.currentTimeMillis() + ".mp4");
	}

	@Override
	protected String libraryMediaType() {
		return "video";
	}

	/**
	 * Same check as AudioActivity's send: no remaining seconds, or fewer than the clip's whole
	 * seconds, shows the credits alert instead of opening SendMedia.
	 */
	@Override
	protected void send(String filePath) {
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
