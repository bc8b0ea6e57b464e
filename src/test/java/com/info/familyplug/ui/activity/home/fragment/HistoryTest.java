/*
 * Seeds the local history table with rows shaped the way SendMedia stores them, opens the history
 * tab of HomeScreen and drives each row's controls: play, forward, retry, cancel, delete and
 * select-all. sent writes a file and a row, and openHistory logs in and fills screen, home and
 * list, which row, tap and stored depend on, so it must run first in each test. stored reads
 * columns straight from the database, including rows marked deleted, and onService searches the
 * server's messages, so each tap can be checked on both sides. Status "1", "2" and "3" show as
 * queued, delivered and failed.
 */
package com.info.familyplug.ui.activity.home.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.VideoView;

import com.info.familyplug.R;
import com.info.familyplug.constants.DbHelper;
import com.info.familyplug.constants.Entity;
import com.info.familyplug.ui.activity.home.HomeScreen;
import com.info.familyplug.ui.activity.home.MessagingTestCase;
import com.info.familyplug.ui.activity.home.SendMedia;

import java.io.File;
import java.io.IOException;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

public class HistoryTest extends MessagingTestCase {

	/**
	 * Set by openHistory and kept so a test can drive the activity's lifecycle, as the select-all
	 * test does with pause and resume.
	 */
	private ActivityController<HomeScreen> screen;
	private HomeScreen home;
	private ListView list;

	/** A sent message's history row as SendMedia stores it (time, seconds 3); returns its file. */
	private static File sent(String sender, String receiver, String serverId, String name, String mediaType,
			String status, int localId) throws Exception {
		// The extension follows the media type: "1" gives .jpg, "2" gives .3gp and anything else
		// gives .mp4; localId in the name keeps each row's file separate.
		File file = write(new File(Environment.getExternalStorageDirectory(), "FamilyPlugMessenger/m" + localId
				+ (mediaType.equals("1") ? ".jpg" : mediaType.equals("2") ? ".3gp" : ".mp4")), bytes(4096));
		// localId is also stored as local_server_id, which stored and onService use to find the
		// row again.
		new Entity(app()).open().storeHistory(sender, serverId, receiver, name, "", "2024-01-01 10:00:00", "",
				file.getPath(), mediaType, "note", status, "", "", localId, 3);
		return file;
	}

	/** The history tab of the user's home screen. */
	private void openHistory(String userID) {
		logIn(userID);
		mediaLasts(2000); // the device plays any file for 2 s
		screen = Robolectric.buildActivity(HomeScreen.class).setup();
		home = screen.get();
		// The history tab fills its list on this click, and populateItems then lays out the rows
		// so findItemContainingText can reach them.
		click(home, R.id.history_btn);
		list = home.findViewById(R.id.historyList);
		shadowOf(list).populateItems();
	}

	private View row(String name) {
		// Finds the row by its visible text, so each name used in a test has to be unique in the
		// list.
		return shadowOf(list).findItemContainingText(name);
	}

	private void tap(String name, int id) {
		row(name).findViewById(id).performClick();
	}

	private static int icon(View row, int id) {
		// Returns the resource id the row's icon was created from, for comparison with the play,
		// pause, tick and delete drawables.
		return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** A column of the user's history row, deleted or not. */
	private static String stored(String column, int localId) {
		// Filters on the logged-in user taken from prefs, so openHistory must have run before this
		// is called.
		Cursor c = new DbHelper(app()).getReadableDatabase().rawQuery("select " + column
				+ " from history where sender_id = ? and local_server_id = ?", new String[] { prefs("userID"), "" + localId });
		// The row is assumed to exist; the first column of the first match is returned.
		c.moveToFirst();
		return c.getString(0);
	}

	@Test
	public void listsSentMessagesWithTheirStatePlaysAndForwardsThem() throws Exception {
		String me = register("hsMe1", "secret1", "491700000701");
		// Ann is audio and delivered, Ben is video and queued, Cid is an image and failed, all
		// sent to receiver "42".
		File sound = sent(me, "42", "3", "Ann", "2", "2", 1);
		File video = sent(me, "42", "2", "Ben", "3", "1", 2);
		sent(me, "42", "1", "Cid", "1", "3", 3);
		openHistory(me);
		assertEquals(3, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, row("Ann").findViewById(R.id.delivered).getVisibility());
		assertEquals(View.VISIBLE, row("Ben").findViewById(R.id.queue_text).getVisibility());
		assertEquals(View.VISIBLE, row("Cid").findViewById(R.id.failed_txt).getVisibility());

		View ann = row("Ann"), ben = row("Ben");
		// Starting the audio swaps Ann's icon to pause; starting Ben's video then stops it, so
		// Ann's icon returns to play and the two never play together.
		ann.findViewById(R.id.play_icon).performClick();
		assertEquals(R.drawable.pausewithcircle, icon(ann, R.id.play_icon));
		ben.findViewById(R.id.play_icon).performClick();
		assertEquals(R.drawable.playwithcircle, icon(ann, R.id.play_icon));
		VideoView videoView = ben.findViewById(R.id.thumbVideoView);
		assertEquals(View.VISIBLE, videoView.getVisibility());
		// The video plays from the row's stored file path in the row's own VideoView.
		assertEquals(video.getPath(), shadowOf(videoView).getVideoPath());

		// Forwarding opens SendMedia with the same Bundle keys SendMediaTest.open builds, carrying
		// the sound file's path and its media type "2".
		tap("Ann", R.id.forward);
		Intent forward = shadowOf(home).getNextStartedActivity();
		assertEquals(SendMedia.class.getName(), forward.getComponent().getClassName());
		Bundle extras = forward.getBundleExtra(Intent.EXTRA_INTENT);
		assertEquals(sound.getPath() + " 2", extras.getString("filePath") + " " + extras.getString("mediaType"));
	}

	/** Retry starts UpdateService (HomeScreen started BackService before). */
	private void retry(String name) {
		tap(name, R.id.retry);
		// upload() lets the upload started by the retry reach the server.
		upload();
	}

	private static boolean onService(String sender, int localId) {
		return server.messages().stream()
				.anyMatch(m -> m.get("senderID").equals(sender) && m.get("localMessageId").equals("" + localId));
	}

	@Test
	public void retriesAFailedMessageThroughTheUploadService() throws Exception {
		String me = register("hsMe3", "secret1", "491700000901");
		String friend = register("hsFriend3", "secret1", "491700000902");
		befriend(me, friend);
		// An empty server id with status "3" describes a message that never reached the server.
		sent(me, friend, "", "Gus", "1", "3", 1);
		openHistory(me);
		retry("Gus");
		// The retry sets the status back to queued before the upload finishes, and the server id
		// arrives later.
		assertEquals("1", stored("status", 1));
		waitFor(() -> !stored("server_msg_id", 1).equals(""));
		assertEquals(true, onService(me, 1));
	}

	@Test
	public void cancelsAQueuedMessageWithTheRefund() throws Exception {
		String me = register("hsMe2", "secret1", "491700000801");
		String friend = register("hsFriend2", "secret1", "491700000802");
		befriend(me, friend);
		// Three cases share one list: Dan failed locally and is retried, Eva is already on the
		// server through send, and Fay's server message is removed with deleteActivityRecord
		// before the history opens, so cancelling it finds it delivered.
		sent(me, friend, "", "Dan", "2", "3", 1);
		sent(me, friend, send(me, friend, "2", 2, bytes(4096)), "Eva", "2", "1", 2);
		String delivered = send(me, friend, "2", 3, bytes(4096));
		post("deleteActivityRecord", "messageID", delivered);
		sent(me, friend, delivered, "Fay", "2", "1", 3);
		openHistory(me);

		// Still uploading: the upload is stopped, and the message is failed at once.
		retry("Dan");
		// Polls every 20 ms for up to 10 s until message 1 reaches the server, so the cancel below
		// hits an upload that is under way.
		for (long end = System.currentTimeMillis() + 10000; !onService(me, 1) && System.currentTimeMillis() < end;)
			Thread.sleep(20);
		tap("Dan", R.id.cancel);
		// Runs the cancel's queued main-thread work before the row is read.
		shadowOf(Looper.getMainLooper()).idle();
		// Failed with an empty server id, which reads as "3 " with a trailing space when the two
		// are joined.
		assertEquals("3 ", stored("status", 1) + " " + stored("server_msg_id", 1));
		assertEquals(11, prefsInt("tokens"));
		assertEquals(1803, prefsInt("remainingSeconds"));

		// On the service: withdrawn there, and both balances get it back.
		tap("Eva", R.id.cancel);
		// The server round trip runs asynchronously, so this waits for the row to turn failed.
		waitFor(() -> stored("status", 2).equals("3"));
		assertEquals("withdrawn", server.messages().stream().filter(m -> m.get("localMessageId").equals("2")
				&& m.get("senderID").equals(me)).findFirst().get().get("state"));
		// Each row carries 3 seconds (see sent), so refunding Eva raises remainingSeconds from
		// 1803 to 1806; the server keeps its own token balance, which is checked next.
		assertEquals(1806, prefsInt("remainingSeconds"));
		assertEquals("8", server.user("hsMe2").get("tokens"));

		// Delivered meanwhile: the service says so, and the row shows it delivered.
		tap("Fay", R.id.cancel);
		waitFor(() -> stored("status", 3).equals("2"));
		assertEquals("This message has already been delivered", ShadowToast.getTextOfLatestToast());
		// Fay gets no refund: remainingSeconds stays at 1806 and the row turns delivered, status
		// "2".
		assertEquals(1806, prefsInt("remainingSeconds"));
	}

	@Test
	public void deletesOneOrTheSelectedMessages() throws Exception {
		String me = register("hsMe4", "secret1", "491700001001");
		sent(me, "42", "4", "Hal", "2", "2", 1);
		sent(me, "42", "3", "Ian", "2", "2", 2);
		sent(me, "42", "2", "Jo", "2", "2", 3);
		sent(me, "42", "1", "Kim", "2", "2", 4);
		openHistory(me);
		// A single row's delete asks for confirmation, and only the dialog's OK marks the row
		// is_deleted and drops the list from 4 rows to 3.
		tap("Hal", R.id.delete);
		ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
		assertEquals("true", stored("is_deleted", 1));
		assertEquals(3, list.getAdapter().getCount());

		// Select-all shows delete_all and turns each row's delete icon into a tick; populateItems
		// rebuilds the rows so the new icons can be read.
		click(home, R.id.select_all);
		shadowOf(list).populateItems();
		assertEquals(View.VISIBLE, home.findViewById(R.id.delete_all).getVisibility());
		assertEquals(R.drawable.small_white_tick_msg_sent, icon(row("Jo"), R.id.delete));
		// Undo ends the selection and brings back select_all and the delete icons.
		click(home, R.id.undo_selection);
		shadowOf(list).populateItems();
		assertEquals(View.VISIBLE, home.findViewById(R.id.select_all).getVisibility());
		assertEquals(R.drawable.delete_history, icon(row("Jo"), R.id.delete));

		click(home, R.id.select_all);
		shadowOf(list).populateItems();
		tap("Jo", R.id.delete); // takes it out of the selection
		assertEquals(R.drawable.delete_history, icon(row("Jo"), R.id.delete));
		// With Jo left out of the selection, delete_all marks rows 2 and 4 deleted and keeps row
		// 3, leaving one visible row.
		click(home, R.id.delete_all);
		ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
		assertEquals("true false true", stored("is_deleted", 2) + " " + stored("is_deleted", 3) + " "
				+ stored("is_deleted", 4));
		shadowOf(list).populateItems();
		assertEquals(1, list.getAdapter().getCount());
		tap("Jo", R.id.delete); // out of select-all, a row's delete asks again
		ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
		assertEquals("true", stored("is_deleted", 3));
	}

	@Test
	public void selectAllTakesEveryRowOfALongHistoryAndEndsOnLeaving() throws Exception {
		String me = register("hsMe5", "secret1", "491700001101");
		// 21 rows, each with its own server id and a name from Row1 to Row21.
		for (int i = 1; i <= 21; i++)
			sent(me, "42", "" + i, "Row" + i, "2", "2", i);
		openHistory(me);
		click(home, R.id.select_all);
		// Pausing and resuming ends select-all, so select_all shows again and delete_all is
		// hidden.
		screen.pause().resume();
		assertEquals(View.VISIBLE + " " + View.GONE, home.findViewById(R.id.select_all).getVisibility() + " "
				+ home.findViewById(R.id.delete_all).getVisibility());
		click(home, R.id.select_all);
		// The list ends empty after this, so the new selection covers all 21 stored rows.
		click(home, R.id.delete_all);
		ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
		shadowOf(list).populateItems();
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void aMessageWhoseFileIsGoneIsNotPlayedAndCanBeRetried() throws Exception {
		String me = register("hsMe6", "secret1", "491700001201");
		File sound = sent(me, "42", "", "Lu", "2", "3", 1);
		// The file is removed after the row is stored, so the row still points at the missing
		// path.
		sound.delete();
		ShadowMediaPlayer.addException(DataSource.toDataSource(sound.getPath()), new IOException("no file")); // the device's player too
		openHistory(me);
		tap("Lu", R.id.play_icon);
		// The icon stays on play and a not-found toast appears instead of playback.
		assertEquals(R.drawable.playwithcircle, icon(row("Lu"), R.id.play_icon));
		assertEquals(home.getString(R.string.media_not_found_error), ShadowToast.getTextOfLatestToast());
		// Retry still works without the file and sets the row back to queued.
		tap("Lu", R.id.retry);
		assertEquals("1", stored("status", 1));
	}
}
