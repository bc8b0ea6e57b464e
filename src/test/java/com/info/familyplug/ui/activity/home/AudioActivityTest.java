/*
 * Tests AudioActivity's record, play, save, send, delete and import paths, using
 * MessagingTestCase's helpers. Under Robolectric the recorder writes no file. Each test therefore
 * finds the recording's path in the media-scan broadcast through recorded and writes the bytes
 * there itself before playing. A send is checked through the next started activity's bundle, or
 * through its absence.
 */
package com.info.familyplug.ui.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.SeekBar;

import com.info.familyplug.R;

import java.io.File;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class AudioActivityTest extends MessagingTestCase {

	/** The file the recorder wrote to, as the app hands it to the media scanner. */
	private static File recorded() {
		// The last broadcast is taken, so this must be called right after recording stops, before
		// any later broadcast.
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		return new File(sent.get(sent.size() - 1).getData().getPath());
	}

	@Test
	public void recordsPlaysSavesAndSends() throws Exception {
		logIn("41", 5, 1800);
		ActivityController<AudioActivity> screen = Robolectric.buildActivity(AudioActivity.class).setup();
		AudioActivity audio = screen.get();
		click(audio, R.id.capture_audio);
		assertEquals("01:00", text(audio, R.id.duration_text));
		assertEquals(View.VISIBLE, audio.findViewById(R.id.waveImageView).getVisibility());
		pass(Duration.ofMillis(12500));
		assertEquals("00:48", text(audio, R.id.duration_text));
		click(audio, R.id.capture_audio);
		assertEquals(View.VISIBLE, audio.findViewById(R.id.secondLayout).getVisibility());
		File file = write(recorded(), new byte[3000]); // the microphone's part
		mediaLasts(12000);

		click(audio, R.id.playAudio);
		assertEquals("Playing audio", ShadowToast.getTextOfLatestToast());
		pass(Duration.ofMillis(5200));
		// Playback time is shown without padding the seconds, so about five seconds in reads 00:5.
		assertEquals("00:5", text(audio, R.id.duration_text));
		click(audio, R.id.playAudio); // pause at 5500 ms, then play on from there
		click(audio, R.id.playAudio);
		pass(Duration.ofMillis(2200));
		assertEquals("00:8", text(audio, R.id.duration_text));
		// 7700 is the 5500 ms reached before the pause plus the 2200 ms played after resuming.
		assertEquals(7700, audio.m.getCurrentPosition());
		pass(Duration.ofSeconds(5));
		// Five more seconds run past the 12000 ms given to mediaLasts, so the seek bar ends at its
		// full 12000.
		assertEquals(12000, ((SeekBar) audio.findViewById(R.id.audio_seekBar)).getProgress());

		click(audio, R.id.audio_save_btn);
		assertEquals("Successfully saved!", ShadowToast.getTextOfLatestToast());
		click(audio, R.id.audio_send_btn);
		Bundle sent = shadowOf(audio).getNextStartedActivity().getBundleExtra(Intent.EXTRA_INTENT);
		// Sending passes the recorded file's path on with mediaType 2, and the file outlives the
		// screen's destruction.
		assertEquals(file.getAbsolutePath(), sent.getString("filePath"));
		assertEquals("2", sent.getString("mediaType"));
		screen.pause().stop().destroy();
		assertTrue(file.exists());
	}

	@Test
	public void stopsAfterOneMinuteAndDeletesTheRecording() throws Exception {
		AudioActivity audio = Robolectric.buildActivity(AudioActivity.class).setup().get();
		click(audio, R.id.capture_audio);
		// Past the one-minute limit, recording stops by itself at 00:00 and offers the delete
		// button; deleting removes the written file and returns to the first layout.
		pass(Duration.ofSeconds(61));
		assertEquals("00:00", text(audio, R.id.duration_text));
		assertEquals(View.VISIBLE, audio.findViewById(R.id.delete_btn).getVisibility());
		File file = write(recorded(), new byte[3000]);
		click(audio, R.id.delete_btn);
		assertFalse(file.exists());
		assertEquals(View.VISIBLE, audio.findViewById(R.id.firstLayout).getVisibility());
	}

	@Test
	public void backWhileRecordingEndsTheRecording() {
		ActivityController<AudioActivity> screen = Robolectric.buildActivity(AudioActivity.class).setup();
		AudioActivity audio = screen.get();
		click(audio, R.id.capture_audio);
		pass(Duration.ofSeconds(3));
		click(audio, R.id.back_btn);
		// Destroying the screen after back must stop the countdown: 61 more seconds leave the text
		// unchanged, and the playback layout never appears.
		screen.pause().stop().destroy();
		String shown = text(audio, R.id.duration_text);
		pass(Duration.ofSeconds(61));
		assertEquals(shown, text(audio, R.id.duration_text));
		assertEquals(View.GONE, audio.findViewById(R.id.secondLayout).getVisibility());
	}

	@Test
	public void aRecordingThatCannotBePlayedIsNeitherSentNorLeftPlaying() throws Exception {
		logIn("43", 5, 1800);
		AudioActivity audio = Robolectric.buildActivity(AudioActivity.class).setup().get();
		click(audio, R.id.capture_audio);
		click(audio, R.id.capture_audio); // stopped at once: the microphone wrote no file
		// With no file written, send refuses with a toast and starts nothing.
		click(audio, R.id.audio_send_btn);
		assertEquals("This audio file does not exist in gallery!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(audio).getNextStartedActivity());
		click(audio, R.id.playAudio);
		assertTrue(audio.findViewById(R.id.openpic_img).isEnabled());

		click(audio, R.id.capture_audio); // clears the failed one, then records anew
		click(audio, R.id.capture_audio);
		click(audio, R.id.capture_audio);
		// Play only starts once the new recording's file has been written and given a length.
		write(recorded(), new byte[3000]);
		mediaLasts(12000);
		click(audio, R.id.playAudio);
		assertEquals("Playing audio", ShadowToast.getTextOfLatestToast());
	}

	/** The media store's part: every audio item is the file at path. */
	public static class MediaStoreProvider extends ContentProvider {
		/**
		 * The provider is registered under the media authority and answers any query with a
		 * one-row cursor whose DATA column is this path. A picked audio Uri therefore resolves to
		 * the written file, whatever its id.
		 */
		static String path;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Audio.Media.DATA});
			c.addRow(new Object[] {path});
			return c;
		}

		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	@Test
	public void importsAFileAndRefusesToSendWithTooFewSeconds() throws Exception {
		// The last logIn argument is 10 here, against 1800 in the other tests, and with it sending
		// is refused with the credits alert.
		logIn("42", 5, 10);
		MediaStoreProvider.path = write(new File(Environment.getExternalStorageDirectory(), "Music/s.m4a"),
				new byte[3000]).getAbsolutePath();
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		mediaLasts(12000);
		ActivityController<AudioActivity> screen = Robolectric.buildActivity(AudioActivity.class).setup();
		AudioActivity audio = screen.get();
		click(audio, R.id.importBtn);
		Intent pick = shadowOf(audio).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The item id 7 plays no part, since the provider gives the same row for every query.
		shadowOf(audio).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "7")));
		assertEquals(View.VISIBLE, audio.findViewById(R.id.secondLayout).getVisibility());

		click(audio, R.id.audio_send_btn);
		assertEquals(audio.getString(R.string.creditsAlert),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(shadowOf(audio).getNextStartedActivity());
		screen.pause().stop().destroy();
		assertTrue(new File(MediaStoreProvider.path).exists()); // the user's own file stays
	}
}
