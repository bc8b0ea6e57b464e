package com.info.familyplug.ui.activity.home;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.info.familyplug.AppTestCase;
import com.info.familyplug.constants.Constants;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDownloadManager;

/** Two users on one device, messages between them, and the device's downloads and alarms. */
@Config(shadows = { DeviceDownloads.class, DeviceDownloads.Request.class })
public abstract class MessagingTestCase extends AppTestCase {

	private ServiceController<BackService> poller;

	@Before
	public void freshProcess() {
		// What a new app process starts with.
		Constants.isDownloading = false;
		Constants.array_all_msg = new ArrayList<>();
		Constants.msgInQueue = "";
		Constants.nextMsgTime = "";
		Constants.is_service = true;
		Constants.isFriendActivity = false;
	}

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

	/** What Login leaves in the preferences. */
	protected static void loginAs(String userID) {
		app().getSharedPreferences("FamilyPlugMessenger", Context.MODE_PRIVATE).edit().putString("userID", userID)
				.putString("localLanguage", "en").putInt("tokens", 10).putInt("remainingSeconds", 1800).commit();
	}

	protected static void befriend(String a, String b) throws Exception {
		post("addFriend", "userID", a, "friend_id", b, "request", "1");
		post("addFriend", "userID", b, "friend_id", a, "request", "2");
	}

	/** Puts a message into the service as the sender's device does; returns the server's id. */
	protected static String send(String from, String to, String mediaType, int localMessageId, byte[] file)
			throws Exception {
		String boundary = UUID.randomUUID().toString();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		String[] fields = { "message", "hello", "senderID", from, "receiverID", to, "receiverName", "r", "status", "1",
				"time", "2024-01-01 10:00:00", "mediaType", mediaType, "region", "", "localMessageId",
				"" + localMessageId, "serverMessageId", "", "UseSeconds", "3" };
		for (int i = 0; i < fields.length; i += 2)
			body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fields[i] + "\"\r\n\r\n"
					+ fields[i + 1] + "\r\n").getBytes("UTF-8"));
		body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"activityFile\"; filename=\"m\"\r\n"
				+ "Content-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
		body.write(file);
		body.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
		HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "webservices/Index.php/sendUsersActivity")
				.openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		c.getOutputStream().write(body.toByteArray());
		try (InputStream in = c.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), "UTF-8")).getString("data");
		}
	}

	protected static byte[] bytes(int size) {
		byte[] b = new byte[size];
		new java.util.Random(size).nextBytes(b);
		return b;
	}

	/** Starts BackService as HomeScreen's startService would. */
	protected void startPolling() {
		poller = Robolectric.buildService(BackService.class).create().startCommand(0, 1);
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
		File file = new File(shadowOf(request).getDestination().getPath());
		file.getParentFile().mkdirs();
		if (body == null)
			try (InputStream in = new URL(shadowOf(request).getUri().toString()).openStream()) {
				body = in.readAllBytes();
			}
		Files.write(file.toPath(), body);
		finishDownload(id, DownloadManager.STATUS_SUCCESSFUL);
		return file;
	}

	protected static void finishDownload(long id, int status) {
		shadowOf(downloads().getRequest(id)).setStatus(status);
		app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
				.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
	}
}
