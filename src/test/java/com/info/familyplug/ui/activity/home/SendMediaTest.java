/*
 * Drives the SendMedia activity against the test server and checks the history row each send
 * leaves behind. open writes a media file and starts the activity with its path and type, the
 * tests click through it, and lastSent reads back the user's history row. A successful send is
 * checked in three stages: the row is stored as queued at once, upload() pushes it to the server
 * and fills in its server id, and the flow ends on SendConfirmation and then HomeScreen. Other
 * tests cover the friend's photo in the contact grid, refusal without a chosen friend or without
 * tokens, and a server refusal that marks the row failed.
 */
package com.info.familyplug.ui.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.info.familyplug.R;
import com.info.familyplug.constants.Entity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class SendMediaTest extends MessagingTestCase {

	/**
	 * Captured when the class loads so restoreZone can undo the JVM-wide TimeZone.setDefault made
	 * in sendsToTheFriendChosenInContacts; without it, later tests would format times in the
	 * shifted zone.
	 */
	private static final TimeZone zone = TimeZone.getDefault();

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	private static SendMedia open(String file, String mediaType) throws Exception {
		Bundle b = new Bundle();
		// The file is 4000 zero bytes under external storage, and the relative path sets the
		// folder and extension the activity sees.
		File written = write(new File(Environment.getExternalStorageDirectory(), file), new byte[4000]);
		// SendMedia reads both values from a Bundle stored under Intent.EXTRA_INTENT, the same
		// shape HistoryTest's forward check reads back.
		b.putString("filePath", written.getAbsolutePath());
		b.putString("mediaType", mediaType);
		// setup() takes the activity through create, start and resume, so its views and contact
		// grid are ready when it returns.
		return Robolectric.buildActivity(SendMedia.class, new Intent(app(), SendMedia.class)
				.putExtra(Intent.EXTRA_INTENT, b)).setup().get();
	}

	/** The user's newest sent-history row, as HistoryFragment reads it, or null. */
	private static Map<String, String> lastSent(String userID) {
		Entity e = new Entity(app()).open();
		Cursor c = e.fetchHistory(userID);
		// An empty cursor yields null, which refusesWithoutAFriendOrTokens relies on to prove that
		// nothing was stored.
		Map<String, String> row = c.getCount() == 0 ? null
				: Map.of("status", c.getString(c.getColumnIndex("status")),
						"server_msg_id", c.getString(c.getColumnIndex("server_msg_id")),
						"reciever_id", c.getString(c.getColumnIndex("reciever_id")),
						"time", c.getString(c.getColumnIndex("time")));
		// The Entity is closed before returning, so each call opens its own connection; the
		// polling lambdas below call this repeatedly.
		e.close();
		return row;
	}

	@Test
	public void sendsToTheFriendChosenInContacts() throws Exception {
		String me = register("ssender", "secret1", "491702220001");
		String friend = register("sfriend", "secret1", "491702220002");
		befriend(me, friend, "sfriend");
		logIn(me, 5, 1800);
		// Storing the friend's id as senderId preselects them, so the grid need not be tapped; a
		// successful send clears it again, as checked further down.
		prefs().edit().putString("senderId", friend).commit();
		mediaLasts(12000);
		// The device's clock shows an afternoon hour.
		TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(14 - OffsetDateTime.now(ZoneOffset.UTC).getHour())));

		SendMedia send = open("FamilyPlugMessenger/Audio/a1.m4a", "2");
		// Audio, media type "2", is shown by the wave icon resource rather than by a picture
		// thumbnail.
		assertEquals(R.drawable.audio_icon_wave,
				shadowOf(((ImageView) send.findViewById(R.id.thumbnail)).getDrawable()).getCreatedFromResId());
		// The grid holds the one friend that befriend created.
		assertEquals(1, ((GridView) send.findViewById(R.id.sendPageGrid)).getAdapter().getCount());
		type(send, R.id.msg, "Hello there");
		click(send, R.id.sendImage);
		// Status "1" is the queued state, written before any upload runs, and reciever_id is the
		// preselected friend.
		assertEquals("1", lastSent(me).get("status"));
		assertEquals(friend, lastSent(me).get("reciever_id"));
		// The zone was shifted two lines up by 14 minus the current UTC hour, so at 09 UTC it
		// becomes UTC+5 and local time reads hour 14; this prefix match therefore needs the row's
		// time to be written in device-local time, not UTC.
		assertTrue(lastSent(me).get("time").startsWith(new SimpleDateFormat("yyyy-MM-dd HH").format(new Date())));

		upload();
		// The server id stays empty until the upload finishes, so this polls instead of asserting
		// at once.
		waitFor(() -> !lastSent(me).get("server_msg_id").isEmpty());
		// The newest server message is taken to be the one just sent.
		Map<String, String> message = server.messages().get(server.messages().size() - 1);
		assertEquals(message.get("messageID"), lastSent(me).get("server_msg_id"));
		assertEquals(friend, message.get("receiverID"));
		assertEquals("Hello there", message.get("message"));
		assertEquals("2", message.get("mediaType"));
		assertEquals("queued", message.get("state"));
		// The login gave 5 tokens and 1800 seconds; one send costs one token and the 12 s set by
		// mediaLasts(12000), leaving 4 and 1788.
		assertEquals(4, prefsInt("tokens"));
		assertEquals(1788, prefsInt("remainingSeconds"));
		// senderId is cleared after a send, so the next SendMedia opens with no friend chosen.
		assertEquals("", prefs("senderId"));

		SendConfirmation done = next(send, SendConfirmation.class);
		// The confirmation names the friend with the full name registered for them.
		assertEquals("Your message is on its way to sfriend Test.",
				((TextView) done.findViewById(R.id.confirmation_text)).getText().toString());
		click(done, R.id.confirmation_ok_btn);
		next(done, HomeScreen.class);
	}

	@Test
	public void theChosenFriendShowsTheirPhoto() throws Exception {
		String me = register("sphoto", "secret1", "491702220007");
		// The friend is registered with a 40×30 JPEG as profile photo, so the server holds an
		// image for them.
		String friend = postFile("registration", "profile_photo", jpeg(40, 30), "userName", "sphotofriend",
				"password", "secret1", "first_name", "sphotofriend", "last_name", "Test", "userType", "1")
				.getJSONObject("data").getString("userID");
		befriend(me, friend);
		Entity e = new Entity(app()).open();
		// The local friends table is given the server's profile_photo value, which is what the
		// grid cell loads from.
		e.insertFriend(me, friend, "sphotofriend", "sphotofriend", "Test", "", "1", "", "", "", "",
				server.user("sphotofriend").get("profile_photo"), "2");
		e.close();
		logIn(me);
		prefs().edit().putString("senderId", friend).commit();

		GridView grid = open("FamilyPlugMessenger/Images/r.jpg", "1").findViewById(R.id.sendPageGrid);
		// getView with no recycled view builds cell 0 outside any layout pass.
		ImageView photo = grid.getAdapter().getView(0, null, grid).findViewById(R.id.contact_profileImage);
		// Waits until the photo has loaded as a bitmap that was not created from the user
		// placeholder resource.
		waitFor(() -> photo.getDrawable() instanceof BitmapDrawable
				&& shadowOf(photo.getDrawable()).getCreatedFromResId() != R.drawable.user);
	}

	@Test
	public void refusesWithoutAFriendOrTokens() throws Exception {
		String me = register("snotoken", "secret1", "491702220003");
		befriend(me, register("sfriend2", "secret1", "491702220004"), "sfriend2");
		// Zero tokens means the send must still be refused after a friend is chosen.
		logIn(me, 0, 1800);

		SendMedia send = open("FamilyPlugMessenger/Images/p.jpg", "1");
		// No senderId is stored here, so the first click reaches the missing-contact check.
		click(send, R.id.sendImage);
		assertEquals("Please select a contact.", ShadowToast.getTextOfLatestToast());
		// Tapping the only grid cell chooses the friend, which moves the refusal on to the credit
		// check.
		shadowOf((GridView) send.findViewById(R.id.sendPageGrid)).performItemClick(0);
		click(send, R.id.sendImage);
		assertEquals(send.getString(R.string.creditsAlert),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Neither refusal may leave a history row or start another activity.
		assertNull(lastSent(me));
		assertNull(shadowOf(send).getNextStartedActivity());
	}

	@Test
	public void aRefusedUploadMarksTheMessageFailed() throws Exception {
		String me = register("sfailing", "secret1", "491702220005");
		String friend = register("sgone", "secret1", "491702220006");
		befriend(me, friend, "sgone");
		// The receiver's account is deleted on the server before the send, so the server refuses
		// the upload.
		post("delete_account", "userID", friend, "password", "secret1");
		logIn(me, 5, 1800);
		prefs().edit().putString("senderId", friend).commit();

		click(open("FamilyPlugMessenger/Images/q.jpg", "1"), R.id.sendImage);
		upload();
		// Status "3" is the failed state; tokens stay at 5 because the refused upload is not
		// charged.
		waitFor(() -> lastSent(me).get("status").equals("3"));
		assertEquals(5, prefsInt("tokens"));
	}
}
