/*
 * Robolectric tests of the receiving side. BackService polls the service for messages, asks the
 * DownloadManager for each file, and queues finished downloads in the local table and in
 * Constants.array_all_msg. HomeScreen shows the queue count, and MediaPlayOnreceivedActivity shows
 * or plays the front message and then removes it. MessagingTestCase plays the device:
 * awaitDownload waits for the next request id, completeDownload writes the file and broadcasts its
 * end, finishDownload reports another status, and waitFor fires due alarms. queue skips the poll
 * and writes a file and its row directly. Constants holds static state that carries over between
 * steps, so some tests clear it.
 */
package com.info.familyplug.ui.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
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
import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class ReceiveTest extends MessagingTestCase {

	/**
	 * The tests expect received files under FamilyPlugMessenger/Downloads on external storage;
	 * DeviceDownloads lets a request name that folder.
	 */
	private static File downloadsDir() {
		return new File(Environment.getExternalStorageDirectory(), "FamilyPlugMessenger/Downloads");
	}

	@Test
	public void receivesASoundCountsDownPlaysItAndTheSenderSeesItDelivered() throws Exception {
		// Both users are registered on the service and made friends before the sender writes any
		// history.
		String sender = register("rcvSnd1", "secret1", "491700000101");
		String receiver = register("rcvRcv1", "secret1", "491700000102");
		befriend(sender, receiver);
		post("update_user", "userID", sender, "country", "Italy");
		logIn(sender);
		Entity e = new Entity(app()).open();
		// The sender's history row takes local id 5 and the message is sent with localMessageId 5.
		// updateHistoryServerId then ties the server's id to that row, so the later delivery
		// report can set its status.
		e.storeHistory(sender, "", receiver, "rcvRcv1", "", "2024-01-01 10:00:00", "", "/sdcard/a.3gp", "2", "hello",
				"1", "", "", 5, 3);
		e.updateHistoryServerId("5", send(sender, receiver, "2", 5, bytes(4096)));

		// Receiver and sender share one preferences file, so logging in again switches which user
		// the device acts as.
		logIn(receiver);
		HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
		startPolling();
		// awaitDownload(-1) waits for request id 0, the first one. A null body makes
		// completeDownload fetch the real bytes from the request's Uri.
		File file = completeDownload(awaitDownload(-1), null);
		assertEquals(new File(downloadsDir(), file.getName()), file);
		waitFor(() -> text(home, R.id.msgCount).equals("1"));
		// Queuing the download alone is enough for the service to mark the message delivered.
		assertEquals("delivered", server.messages().get(server.messages().size() - 1).get("state"));
		assertEquals(file.getPath(), Utils.getArrayList(e.fetchDownloadSequence(receiver)).get(0).get("media_path_to"));

		// The played file is given a 3000 ms length so that playback ends soon.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
		MediaPlayOnreceivedActivity player = next(home, MediaPlayOnreceivedActivity.class);
		assertEquals("rcvSnd1 Test", text(player, R.id.sendername));
		assertEquals("Italy", text(player, R.id.sender_location));
		// The player finishes on its own once the sound ends; the played file is then gone and its
		// row removed.
		waitFor(player::isFinishing);
		assertFalse(file.exists());
		assertEquals(0, Utils.getArrayList(e.fetchDownloadSequence(receiver)).size());

		logIn(sender);
		// The sender's history row reaches status "2" after the sender logs back in and the
		// delivery is reported.
		waitFor(() -> Utils.getArrayList(e.fetchHistory(sender)).get(0).get("status").equals("2"));
	}

	/** The queue as BackService leaves it: a downloaded file, its row, and MyBroadcastReceiver's reload. */
	private static File queue(String receiver, String mediaType, String name, byte[] body) throws Exception {
		// The file comes first, because the row records its path; the empty Intent makes
		// MyBroadcastReceiver reload the queue from the table.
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
		// Built while nothing is queued, the player shows "No new messages".
		MediaPlayOnreceivedActivity player = Robolectric.buildActivity(MediaPlayOnreceivedActivity.class).setup().get();
		assertEquals("No new messages", text(player, R.id.msgQueuingText));
		queue("9001", "1", "p.jpg", jpeg(40, 30));
		player = Robolectric.buildActivity(MediaPlayOnreceivedActivity.class).setup().get();
		ImageView image = player.findViewById(R.id.homeImage);
		assertEquals(View.VISIBLE, image.getVisibility());
		// 40 / 2 = 20.
		assertEquals(20, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth()); // decoded at half size
		assertEquals(View.GONE, player.findViewById(R.id.homeVideoView).getVisibility());
		assertEquals("Spain", text(player, R.id.sender_location));
		player.finish(); // the user leaves the picture

		// A picture left before its end stays in the static list, so the list is cleared to put
		// the video at the front.
		Constants.array_all_msg.clear();
		File video = queue("9002", "3", "v.mp4", bytes(4096));
		// The retriever shadow reports 3000 ms and a 64 by 36 frame for this path, which is what
		// the player reads from a video.
		ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
		ShadowMediaMetadataRetriever.addFrame(video.getPath(), 1, Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888));
		player = Robolectric.buildActivity(MediaPlayOnreceivedActivity.class).setup().get();
		VideoView view = player.findViewById(R.id.homeVideoView);
		assertEquals(View.VISIBLE, view.getVisibility());
		assertEquals(video.getPath(), shadowOf(view).getVideoPath());
		// Once started, the video is already gone from both the list and the table, before it has
		// played to its end.
		assertTrue(Constants.array_all_msg.isEmpty());
		assertEquals(0, Utils.getArrayList(new Entity(app()).open().fetchDownloadSequence("9002")).size());
		// Calling the completion listener stands for the video reaching its end; the player then
		// finishes and the file is deleted.
		shadowOf(view).getOnCompletionListener().onCompletion(new MediaPlayer());
		assertTrue(player.isFinishing());
		assertFalse(video.exists());
	}

	/** Opens the received message, then the user leaves with Back. */
	private static void openAndLeave() {
		ActivityController<MediaPlayOnreceivedActivity> screen = Robolectric.buildActivity(MediaPlayOnreceivedActivity.class).setup();
		screen.get().onBackPressed();
		// After Back the controller runs pause, stop and destroy, as the system would when the
		// activity goes away.
		screen.pause().stop().destroy();
	}

	@Test
	public void aPictureOrSoundLeftBeforeItsEndStaysQueued() throws Exception {
		File picture = queue("9003", "1", "q.jpg", jpeg(40, 30));
		openAndLeave();
		// The picture's time is counted on the real clock, so the test sleeps for real and then
		// lets the main looper run whatever is due.
		Thread.sleep(20500); // the picture's 20 seconds
		pass(Duration.ofMillis(10));
		assertTrue(picture.exists());
		assertEquals(1, Constants.array_all_msg.size());

		File sound = queue("9004", "2", "s.3gp", bytes(4096));
		mediaLasts(3000);
		openAndLeave();
		// Four seconds is past the 3-second sound, yet leaving early must keep its file and its
		// row.
		pass(Duration.ofSeconds(4));
		assertTrue(sound.exists());
		assertEquals(1, Utils.getArrayList(new Entity(app()).open().fetchDownloadSequence("9004")).size());
	}

	/** The answer to its first poll, given to a service that the system has just created. */
	private static void answer(String result) {
		// The service is created but never started; AsynctaskResult gets the poll's answer
		// directly, under the request name getActivityRecord.
		Robolectric.buildService(BackService.class).create().get().AsynctaskResult(result, "getActivityRecord");
	}

	@Test
	public void afterAFailedPollItPollsAgain() throws Exception {
		logIn(register("rcvRcv5", "secret1", "491700000501"));
		answer(""); // what AsyncTaskApp answers when the request fails
		// msgInQueue reaches "0" only through a later successful poll, which shows the service
		// scheduled another poll.
		waitFor(() -> Constants.msgInQueue.equals("0"));
	}

	@Test
	public void aMessageWithoutFileIsPassedOverAndPollingGoesOn() throws Exception {
		logIn(register("rcvRcv6", "secret1", "491700000601"));
		// A record with an empty messageFilePath starts no download and leaves isDownloading
		// false, and the next poll still follows.
		answer("{'status':'success','data':{'recievedRecord':[{'messageFilePath':'','messageID':'9','senderName':'A',"
				+ "'country':'','profile_photo':'','mediaType':'2','messageText':'','status':'2'}]}}");
		assertFalse(Constants.isDownloading);
		waitFor(() -> Constants.msgInQueue.equals("0"));
	}

	@Test
	public void aSecondStartPollsOnceAndTheStoppedServiceLeavesNoReceiver() throws Exception {
		String sender = register("rcvSnd7", "secret1", "491700000701");
		String receiver = register("rcvRcv7", "secret1", "491700000702");
		befriend(sender, receiver);
		logIn(receiver);
		ServiceController<BackService> poller = Robolectric.buildService(BackService.class).create().startCommand(0, 1);
		waitFor(() -> Constants.msgInQueue.equals("0"));
		send(sender, receiver, "2", 1, bytes(4096));
		// A second start, with start id 2, on the same service must not add a second polling loop.
		poller.startCommand(0, 2);
		long id = awaitDownload(-1);
		pass(Duration.ofSeconds(3)); // the first start's next poll would be due
		Thread.sleep(500);
		pass(Duration.ofMillis(100));
		// Had both starts polled, the same message would have been requested again as id + 1.
		assertNull(downloads().getRequest(id + 1));

		poller.destroy();
		// Checks every receiver the shadow still holds; none may be an inner class of BackService
		// once it is destroyed.
		assertTrue(shadowOf((Application) app()).getRegisteredReceivers().stream()
				.noneMatch(r -> r.getBroadcastReceiver().getClass().getEnclosingClass() == BackService.class));
		// The pending download is ended after the service is gone.
		finishDownload(id, DownloadManager.STATUS_FAILED);
	}

	@Test
	public void aServiceStartedAfterOneStoppedDuringADownloadFetchesThatMessageAgain() throws Exception {
		String sender = register("rcvSnd8", "secret1", "491700000801");
		String receiver = register("rcvRcv8", "secret1", "491700000802");
		befriend(sender, receiver);
		send(sender, receiver, "2", 1, bytes(4096));
		logIn(receiver);
		ServiceController<BackService> stopped = Robolectric.buildService(BackService.class).create().startCommand(0, 1);
		long id = awaitDownload(-1);
		// The service is destroyed while request id is still running.
		stopped.destroy(); // HomeScreen.onDestroy, then the next HomeScreen starts it again
		startPolling();
		// awaitDownload(id) waits for id + 1; the new service asks for the same message again
		// because it was never confirmed.
		long again = awaitDownload(id);
		completeDownload(id, bytes(4096)); // the cut-off download ends with no one to take it
		File file = completeDownload(again, null);
		// Only the second download is queued; the completed first one has no live service to take
		// it.
		waitFor(() -> Constants.array_all_msg.size() == 1);
		assertEquals(file.getPath(), Utils.getArrayList(new Entity(app()).open().fetchDownloadSequence(receiver)).get(0).get("media_path_to"));
		waitFor(() -> server.messages().get(server.messages().size() - 1).get("state").equals("delivered"));
	}

	@Test
	public void aMessageWaitsForTheReceivingTimeAndTheGapBetweenMessages() throws Exception {
		String sender = register("rcvSnd3", "secret1", "491700000301");
		String receiver = register("rcvRcv3", "secret1", "491700000302");
		befriend(sender, receiver);
		DateTimeFormatter clock = DateTimeFormatter.ofPattern("HH:mm:ss");
		// The receiving window opens in two hours and closes in three; a gap of 3600 seconds
		// between messages is set next.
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
		// Inside the waiting time only the count and the next time are shown, and no download
		// request exists.
		assertNull(downloads().getRequest(0));

		// Deleting the window lets the first download go ahead, and the 3600-second gap then holds
		// back the second message.
		post("deleteUserMessageRecievingTime", "userID", receiver, "userRecievingMessageID", slot);
		completeDownload(awaitDownload(-1), null);
		send(sender, receiver, "2", 2, bytes(4096));
		waitFor(() -> !Constants.nextMsgTime.equals(from));
		assertEquals("1", Constants.msgInQueue);
		// The minutes until nextMsgTime, taken modulo a day of 1440 minutes to cope with midnight:
		// at 23:30 with a next time of 00:30, between gives -1380, and -1380 + 1440 = 60.
		// toMinutes truncates, so both 59 and 60 pass.
		long due = (Duration.between(LocalTime.now(), LocalTime.parse(Constants.nextMsgTime)).toMinutes() + 1440) % 1440;
		assertTrue(due + " minutes", due >= 59 && due <= 60);
		assertNull(downloads().getRequest(1));

		// With a gap of 0 the held message is downloaded as id 1, and both messages end up queued.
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
		// The first download fails and the second ends with 1500 bytes against the 4096 sent;
		// neither is queued, yet the server marks both delivered.
		finishDownload(id, DownloadManager.STATUS_FAILED);
		completeDownload(awaitDownload(id), bytes(1500));
		waitFor(() -> server.messages().stream().filter(m -> m.get("receiverID").equals(receiver))
				.allMatch(m -> m.get("state").equals("delivered")));
		assertEquals(0, Utils.getArrayList(new Entity(app()).open().fetchDownloadSequence(receiver)).size());

		// a failed last download: its watch ends
		Set<Thread> before = watching();
		// A third message whose download, the last one pending, fails.
		send(sender, receiver, "2", 3, bytes(4096));
		finishDownload(awaitDownload(id + 1), DownloadManager.STATUS_FAILED);
		// containsAll holds once every thread now running BackService code was already running
		// before the third message.
		waitFor(() -> before.containsAll(watching()));
	}

	/** The threads that run in BackService's code. */
	private static Set<Thread> watching() {
		// Counts a thread when any of its stack frames belongs to a nested or anonymous class of
		// BackService, that is, a name starting with BackService$.
		return Thread.getAllStackTraces().entrySet().stream().filter(t -> Arrays.stream(t.getValue())
				.anyMatch(f -> f.getClassName().startsWith(BackService.class.getName() + "$")))
				.map(Map.Entry::getKey).collect(Collectors.toSet());
	}
}
