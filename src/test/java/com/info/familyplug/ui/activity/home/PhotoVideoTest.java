/*
 * Robolectric tests of the capture screens: AudioActivity, PhotoActivity and VideoActivity,
 * reached through CameraActivity. capture plays the camera app's part: it writes a JPEG to the
 * file the screen named and answers RESULT_OK. pickFromLibrary builds Library from the screen's
 * intent, taps its first tile and hands Library's result back to the screen. sent then checks the
 * bundle that the screen passed on to SendMedia. The tokens and seconds set by logIn decide
 * whether a video may be sent.
 */
package com.info.familyplug.ui.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.info.familyplug.R;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class PhotoVideoTest extends MessagingTestCase {

	/** The camera app's part: it writes the file named in EXTRA_OUTPUT and answers RESULT_OK. */
	private static File capture(Activity screen, String action) throws Exception {
		// The capture request is the latest activity the screen started; its action tells a photo
		// request from a video request.
		Intent camera = shadowOf(screen).getNextStartedActivity();
		assertEquals(action, camera.getAction());
		// EXTRA_OUTPUT holds a file Uri, and its path is where the screen will look for the
		// result, so the test writes exactly there.
		File file = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// A 20 by 20 JPEG serves for the video as well; the video path only checks the duration
		// that mediaLasts reports, not the bytes.
		write(file, jpeg(20, 20));
		// receiveResult delivers onActivityResult for this very request; the result intent is
		// empty because the capture lives only in the file.
		shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, new Intent());
		return file;
	}

	private static void sent(Activity screen, String mediaType, File file) {
		// The screen wraps its data as a Bundle in EXTRA_INTENT; mediaType and filePath are the
		// keys the checks read.
		Bundle b = next(screen, SendMedia.class).getIntent().getBundleExtra(Intent.EXTRA_INTENT);
		assertEquals(mediaType, b.getString("mediaType"));
		assertEquals(file.getAbsolutePath(), b.getString("filePath"));
	}

	/** Opens home.Library as the screen asked, and taps its first (newest) tile. */
	private static void pickFromLibrary(Activity screen) {
		Intent pick = shadowOf(screen).getNextStartedActivity();
		// Library is built from the screen's own pick intent, so it sees the same extras the
		// screen gave it.
		Library library = Robolectric.buildActivity(Library.class, pick).setup().get();
		((GridView) library.findViewById(R.id.gridView)).getChildAt(0).performClick();
		// Hands Library's own result code and intent back to the screen, as the system would once
		// Library finishes.
		shadowOf(screen).receiveResult(pick, shadowOf(library).getResultCode(), shadowOf(library).getResultIntent());
	}

	/**
	 * Down and up events 100 ms apart at y = 200; a fromX larger than toX makes a leftward swipe.
	 */
	private static void swipe(Activity screen, int id, float fromX, float toX) {
		View view = screen.findViewById(id);
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 200, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 200, 0));
	}

	@Test
	public void takesAPhotoOrPicksOneFromTheLibrary() throws Exception {
		// User "51" holds 5 tokens and 1800 seconds, enough for any photo.
		logIn("51", 5, 1800);
		AudioActivity audio = Robolectric.buildActivity(AudioActivity.class).setup().get();
		click(audio, R.id.openpic_img);
		// The picture button on the audio screen goes through CameraActivity before PhotoActivity
		// opens.
		PhotoActivity photo = next(next(audio, CameraActivity.class), PhotoActivity.class);
		click(photo, R.id.media_capture_btn);
		File taken = capture(photo, MediaStore.ACTION_IMAGE_CAPTURE);
		sent(photo, "1", taken);

		click(photo, R.id.media_library_btn);
		// The newest tile is the photo just taken, so sent expects the same path again.
		pickFromLibrary(photo);
		sent(photo, "1", taken);
	}

	@Test
	public void recordsAVideoAndChecksTheSecondsLeft() throws Exception {
		logIn("52", 5, 1800);
		// Every media file now reports 20000 ms, which is the length the seconds check compares
		// with the balance.
		mediaLasts(20000);
		HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
		click(home, R.id.recording_btn);
		VideoActivity video = next(next(home, CameraActivity.class), VideoActivity.class);
		click(video, R.id.media_capture_btn);
		File clip = capture(video, MediaStore.ACTION_VIDEO_CAPTURE);
		// mediaType "3" is the video type.
		sent(video, "3", clip);

		// Only 15 seconds are left, fewer than the clip's 20, so picking the same clip must bring
		// up the credits alert.
		logIn("52", 5, 15);
		click(video, R.id.media_library_btn);
		pickFromLibrary(video);
		assertEquals(video.getString(R.string.creditsAlert),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Null here means no SendMedia was started after the alert.
		assertNull(shadowOf(video).getNextStartedActivity());
	}

	@Test
	public void swipesAndButtonsMoveBetweenPhotoVideoAndAudio() {
		AudioActivity audio = Robolectric.buildActivity(AudioActivity.class).setup().get();
		// On AudioActivity a left swipe opens Photo and a right swipe opens Video. Photo and Video
		// follow the same ring Audio → Photo → Video → Audio, going forward on a left swipe and
		// backward on a right one.
		swipe(audio, R.id.audio_root_layout, 400, 100);
		next(next(audio, CameraActivity.class), PhotoActivity.class);
		swipe(audio, R.id.audio_root_layout, 100, 400);
		next(next(audio, CameraActivity.class), VideoActivity.class);

		// Photo and video screens are built directly and without a login; their buttons must reach
		// the same screens that their swipes do.
		PhotoActivity photo = Robolectric.buildActivity(PhotoActivity.class).setup().get();
		swipe(photo, R.id.media_swipe_layout, 400, 100);
		next(photo, VideoActivity.class);
		swipe(photo, R.id.media_swipe_layout, 100, 400);
		next(photo, AudioActivity.class);
		click(photo, R.id.media_video_btn);
		next(photo, VideoActivity.class);
		click(photo, R.id.media_audio_btn);
		next(photo, AudioActivity.class);

		VideoActivity video = Robolectric.buildActivity(VideoActivity.class).setup().get();
		swipe(video, R.id.media_swipe_layout, 400, 100);
		next(video, AudioActivity.class);
		swipe(video, R.id.media_swipe_layout, 100, 400);
		next(video, PhotoActivity.class);
		click(video, R.id.media_audio_btn);
		next(video, AudioActivity.class);
		click(video, R.id.media_photo_btn);
		next(video, PhotoActivity.class);
	}
}
