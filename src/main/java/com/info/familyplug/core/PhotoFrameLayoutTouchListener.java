/*
 * Turns a press-and-release on a view into one of four swipe codes and forwards it through
 * onSwipeofPAS to the static photo_act instance of PhotoActivity. onTouch stores the down point
 * and, on release, compares it with the lift point against a 100-pixel threshold, testing
 * horizontal movement first.
 */
package com.info.familyplug.core;

import android.app.Activity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.info.familyplug.ui.activity.home.PhotoActivity;

public class PhotoFrameLayoutTouchListener implements View.OnTouchListener {

	private Activity activity;
	static final String logTag = "ActivitySwipeDetector"; // TAG
	private float downX, upX;
	private float downY, upY;
	/**
	 * Movement must exceed this many pixels; a movement of exactly 100 is ignored.
	 */
	static final int MIN_DISTANCE = 100;

	// constructor
	@SuppressWarnings("unused")
	public PhotoFrameLayoutTouchListener(PhotoActivity mainActivity) {

		this.activity = mainActivity;
	}

	// swipe 1 means right to left,
	// 2 means left to right
	// 3 means top to bottom,
	// 4 means bottom to top
	public void onRightToLeftSwipe() {
		PhotoActivity.photo_act.onSwipeofPAS(1);
	}

	public void onLeftToRightSwipe() {
		PhotoActivity.photo_act.onSwipeofPAS(2);
	}

	public void onTopToBottomSwipe() {
		PhotoActivity.photo_act.onSwipeofPAS(3);
	}

	public void onBottomToTopSwipe() {
		PhotoActivity.photo_act.onSwipeofPAS(4);
	}

	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN: {
			downX = event.getX();
			downY = event.getY();
			// Returning true here keeps this listener receiving the rest of the gesture, including
			// the up event.
			return true;
		}
		case MotionEvent.ACTION_UP: {
			upX = event.getX();
			upY = event.getY();

			float deltaX = downX - upX;
			// For example, down at y=100 and up at y=250 gives deltaY -150. Unless horizontal
			// movement already exceeded 100, this is reported as top to bottom (code 3).
			float deltaY = downY - upY;

			// horizontal swipe detection
			if (Math.abs(deltaX) > MIN_DISTANCE) {
				// left or right
				if (deltaX < 0) {
					this.onLeftToRightSwipe();
					return true;
				}
				if (deltaX > 0) {
					this.onRightToLeftSwipe();
					return true;
				}
			} else {
				Log.i(logTag, "Swipe was only " + Math.abs(deltaX)
						+ " long horizontally, need at least " + MIN_DISTANCE);

			}

			// vertical swipe detection
			if (Math.abs(deltaY) > MIN_DISTANCE) {
				// top or down
				if (deltaY < 0) {
					this.onTopToBottomSwipe();
					return true;
				}
				if (deltaY > 0) {
					this.onBottomToTopSwipe();
					return true;
				}
			} else {
				Log.i(logTag, "Swipe was only " + Math.abs(deltaY)
						+ " long vertically, need at least " + MIN_DISTANCE);

			}

			// Reached when neither axis moved more than 100 pixels; other event types also return
			// false below.
			return false;
		}
		}
		return false;
	}

}
