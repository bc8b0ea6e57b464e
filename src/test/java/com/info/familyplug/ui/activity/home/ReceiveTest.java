package com.info.familyplug.ui.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import com.info.familyplug.MyBroadcastReceiver;
import com.info.familyplug.R;
import com.info.familyplug.constants.Constants;
import com.info.familyplug.constants.Entity;
import com.info.familyplug.constants.Utils;

import java.io.File;
import java.time.Duration;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class ReceiveTest extends MessagingTestCase {

	private static File downloadsDir() {
		return new File(Environment.getExternalStorageDirectory(), "FamilyPlugMessenger/Downloads");
	}

	@Test
	public void receivesASoundCountsDownPlaysItAndTheSenderSeesItDelivered() throws Exception {
		String sender = register("rcvSnd1", "secret1", "491700000101");
		String receiver = register("rcvRcv1", "secret1", "491700000102");
		befriend(sender, receiver);
		post("update_user", "userID", sender, "country", "Italy");
		logIn(sender);
		Entity e = new Entity(app()).open();
		e.storeHistory(sender, "", receiver, "rcvRcv1", "", "2024-01-01 10:00:00", "", "/sdcard/a.3gp", "2", "hello",
				"1", "", "", 5, 3);
		e.updateHistoryServerId("5", send(sender, receiver, "2", 5, bytes(4096)));

		logIn(receiver);
		HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
		startPolling();
		File file = completeDownload(awaitDownload(-1), null);
		assertEquals(new File(downloadsDir(), file.getName()), file);
		waitFor(() -> text(home, R.id.msgCount).equals("1"));
		assertEquals("delivered", server.messages().get(server.messages().size() - 1).get("state"));
		assertEquals(file.getPath(), Utils.getArrayList(e.fetchDownloadSequence(receiver)).get(0).get("media_path_to"));

		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
		MediaPlayOnreceivedActivity player = next(home, MediaPlayOnreceivedActivity.class);
		assertEquals("rcvSnd1 Test", text(player, R.id.sendername));
		assertEquals("Italy", text(player, R.id.sender_location));
		waitFor(player::isFinishing);
		assertFalse(file.exists());
		assertEquals(0, Utils.getArrayList(e.fetchDownloadSequence(receiver)).size());

		logIn(sender);
		waitFor(() -> Utils.getArrayList(e.fetchHistory(sender)).get(0).get("status").equals("2"));
	}

	/** The queue as BackService leaves it: a downloaded file, its row, and MyBroadcastReceiver's reload. */
	private static File queue(String receiver, String mediaType, String name, byte[] body) throws Exception {
		File file = write(new File(downloadsDir(), name), body);
		Entity e = new Entity(app()).open();
		e.storeDownloadSequence(receiver, "1", "Sender Test", "Spain", "", file.getPath(), mediaType, "hi");
		e.close();
		logIn(receiver);
		new MyBroadcastReceiver().onReceive(app(), new Intent());
		return file;
	}

	@Test
	public void showsAPictureAndPlaysAVideo() throws Exception {
		queue("9001", "1", "p.jpg", jpeg(40, 30));
		MediaPlayOnreceivedActivity player = Robolectric.buildActivity(MediaPlayOnreceivedActivity.class).setup().get();
		ImageView image = player.findViewById(R.id.homeImage);
		assertEquals(View.VISIBLE, image.getVisibility());
		assertEquals(40, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
		assertEquals(View.GONE, player.findViewById(R.id.homeVideoView).getVisibility());
		assertEquals("Spain", text(player, R.id.sender_location));

		Constants.array_all_msg.clear();
		File video = queue("9002", "3", "v.mp4", bytes(4096));
		ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
		ShadowMediaMetadataRetriever.addFrame(video.getPath(), 1, Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888));
		player = Robolectric.buildActivity(MediaPlayOnreceivedActivity.class).setup().get();
		VideoView view = player.findViewById(R.id.homeVideoView);
		assertEquals(View.VISIBLE, view.getVisibility());
		assertEquals(video.getPath(), shadowOf(view).getVideoPath());
		assertTrue(Constants.array_all_msg.isEmpty());
		assertEquals(0, Utils.getArrayList(new Entity(app()).open().fetchDownloadSequence("9002")).size());
		shadowOf(view).getOnCompletionListener().onCompletion(new MediaPlayer());
		assertTrue(player.isFinishing());
		assertFalse(video.exists());
	}

	@Test
	public void aMessageWaitsForTheReceivingTimeAndTheGapBetweenMessages() throws Exception {
		String sender = register("rcvSnd3", "secret1", "491700000301");
		String receiver = register("rcvRcv3", "secret1", "491700000302");
		befriend(sender, receiver);
		DateTimeFormatter clock = DateTimeFormatter.ofPattern("HH:mm:ss");
		String from = LocalTime.now().plusHours(2).format(clock), to = LocalTime.now().plusHours(3).format(clock);
		String slot = post("setUserMessageRecievingTime", "userID", receiver, "fromRecievingTime", from,
				"toRecievingTime", to).getJSONArray("data").getJSONObject(0).getString("userRecievingMessage_id");
		post("update_user", "userID", receiver, "timeBetweenMsg", "3600");
		send(sender, receiver, "2", 1, bytes(4096));

		logIn(receiver);
		HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
		startPolling();
		waitFor(() -> text(home, R.id.nextMsgText).equals("Next message at " + from));
		assertEquals("1", text(home, R.id.msgCount));
		assertNull(downloads().getRequest(0));

		post("deleteUserMessageRecievingTime", "userID", receiver, "userRecievingMessageID", slot);
		completeDownload(awaitDownload(-1), null);
		send(sender, receiver, "2", 2, bytes(4096));
		waitFor(() -> !Constants.nextMsgTime.equals(from));
		assertEquals("1", Constants.msgInQueue);
		long due = (Duration.between(LocalTime.now(), LocalTime.parse(Constants.nextMsgTime)).toMinutes() + 1440) % 1440;
		assertTrue(due + " minutes", due >= 59 && due <= 60);
		assertNull(downloads().getRequest(1));

		post("update_user", "userID", receiver, "timeBetweenMsg", "0");
		completeDownload(awaitDownload(0), null);
		waitFor(() -> Constants.array_all_msg.size() == 2);
	}

	@Test
	public void aFailedOrTooShortDownloadIsNotQueuedButCountsAsFetched() throws Exception {
		String sender = register("rcvSnd4", "secret1", "491700000401");
		String receiver = register("rcvRcv4", "secret1", "491700000402");
		befriend(sender, receiver);
		send(sender, receiver, "2", 1, bytes(4096));
		send(sender, receiver, "2", 2, bytes(4096));
		logIn(receiver);
		startPolling();
		long id = awaitDownload(-1);
		finishDownload(id, DownloadManager.STATUS_FAILED);
		completeDownload(awaitDownload(id), bytes(1500));
		waitFor(() -> server.messages().stream().filter(m -> m.get("receiverID").equals(receiver))
				.allMatch(m -> m.get("state").equals("delivered")));
		assertEquals(0, Utils.getArrayList(new Entity(app()).open().fetchDownloadSequence(receiver)).size());
	}
}
