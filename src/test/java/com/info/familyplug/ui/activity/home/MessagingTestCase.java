package com.info.familyplug.ui.activity.home;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.info.familyplug.AppTestCase;
import com.info.familyplug.constants.Entity;
import com.info.familyplug.core.UpdateService;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Helpers of the messaging and media tests: logged-in users, friends, messages between them, and
 * the device's part in media files, downloads and alarms.
 */
@Config(shadows = { DeviceDownloads.class, DeviceDownloads.Request.class })
public abstract class MessagingTestCase extends AppTestCase {

	private ServiceController<BackService> poller;

	@After
	public void stopPolling() {
		if (poller != null)
			poller.destroy();
	}

	/** AppTestCase.waitFor, while the system fires the app's alarms when they are due. */
	protected static void waitFor(BooleanSupplier condition) {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
		AppTestCase.waitFor(() -> {
			for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms())
				if (alarm.getTriggerAtMs() <= System.currentTimeMillis())
					alarms.fireAlarm(alarm);
			return condition.getAsBoolean();
		});
	}

	/** What Login leaves in the preferences for this user (who has sent nothing yet). */
	protected static void logIn(String userID, int tokens, int remainingSeconds) {
		prefs().edit().putString("userID", userID).putString("localLanguage", "en").putInt("tokens", tokens)
				.putInt("remainingSeconds", remainingSeconds).putInt("loginlocalMessageId", 1).commit();
	}

	/** logIn with a new account's balance: 10 tokens, 1800 seconds. */
	protected static void logIn(String userID) {
		logIn(userID, 10, 1800);
	}

	/** Friends in the service, and the friend in the user's local table as BackService's poll puts it. */
	protected static void befriend(String userID, String friendID, String friendName) throws Exception {
		befriend(userID, friendID);
		Entity e = new Entity(app()).open();
		e.insertFriend(userID, friendID, friendName, friendName, "Test", "", "1", "", "", "", "", "", "2");
		e.close();
	}

	/** Puts a message into the service as the sender's device does; returns the server's id. */
	protected static String send(String from, String to, String mediaType, int localMessageId, byte[] file)
			throws Exception {
		return postFile("sendUsersActivity", "activityFile", file, "message", "hello", "senderID", from,
				"receiverID", to, "receiverName", "r", "status", "1", "time", "2024-01-01 10:00:00", "mediaType",
				mediaType, "region", "", "localMessageId", "" + localMessageId, "serverMessageId", "", "UseSeconds",
				"3").getString("data");
	}

	protected static byte[] bytes(int size) {
		byte[] b = new byte[size];
		new java.util.Random(size).nextBytes(b);
		return b;
	}

	/** Every media file plays for that long (the device's decoder). */
	protected static void mediaLasts(int millis) {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(millis, 0));
	}

	protected static void pass(Duration time) {
		shadowOf(Looper.getMainLooper()).idleFor(time);
	}

	/** Starts BackService as HomeScreen's startService would. */
	protected void startPolling() {
		poller = Robolectric.buildService(BackService.class).create().startCommand(0, 1);
	}

	/** Runs the UpdateService that the app started (after any other service), as the system would. */
	protected static void upload() {
		Intent started;
		do
			started = shadowOf((Application) app()).getNextStartedService();
		while (!started.getComponent().getClassName().equals(UpdateService.class.getName()));
		Robolectric.buildService(UpdateService.class, started).create().startCommand(0, 1);
	}

	protected static ShadowDownloadManager downloads() {
		return shadowOf((DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE));
	}

	/** Waits for the app to ask for the next download; returns its id. */
	protected static long awaitDownload(long previous) {
		waitFor(() -> downloads().getRequest(previous + 1) != null);
		return previous + 1;
	}

	/** The device downloads the file the request names and tells the app. */
	protected static File completeDownload(long id, byte[] body) throws Exception {
		DownloadManager.Request request = downloads().getRequest(id);
		if (body == null)
			try (InputStream in = new URL(shadowOf(request).getUri().toString()).openStream()) {
				body = in.readAllBytes();
			}
		File file = write(new File(shadowOf(request).getDestination().getPath()), body);
		finishDownload(id, DownloadManager.STATUS_SUCCESSFUL);
		return file;
	}

	protected static void finishDownload(long id, int status) {
		shadowOf(downloads().getRequest(id)).setStatus(status);
		app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
				.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
	}
}
