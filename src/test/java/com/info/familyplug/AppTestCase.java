package com.info.familyplug;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.info.familyplug.constants.Constants;
import com.info.familyplug.constants.Entity;
import com.info.familyplug.ui.activity.login.LoadingPage;
import com.info.familyplug.ui.activity.login.Login;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import server.FamilyPlugServer;
import server.TestServer;

/**
 * Base of the app's tests: the run's replacement web service (see AppTestRunner) and helpers that
 * drive screens.
 */
@RunWith(AppTestRunner.class)
public abstract class AppTestCase {

	protected static final FamilyPlugServer server = TestServer.INSTANCE;

	@Before
	public void prepareDevice() {
		// The app's folder on external storage, as an earlier start left it.
		new File(Entity.DATABASEPATH).mkdirs();
		// The user has granted what the app asks for.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
				Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
	}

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

	protected static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper until the condition holds, while the app's background calls go on. */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static <T extends Activity> T open(Class<T> screen) {
		return Robolectric.buildActivity(screen).setup().get();
	}

	/** Waits for the screen that the activity starts and checks it, without starting it. */
	protected static Intent started(Activity from, Class<? extends Activity> expected) {
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertEquals(expected.getName(), started[0].getComponent().getClassName());
		return started[0];
	}

	/** Waits for the activity to start another one, and starts that one. */
	protected static <T extends Activity> T next(Activity from, Class<T> expected) {
		return Robolectric.buildActivity(expected, started(from, expected)).setup().get();
	}

	/** Logs in with the Login screen, which stores the user and starts the loading page. */
	protected static void logInWithScreen(String userName, String password) {
		Login login = open(Login.class);
		type(login, R.id.username, userName);
		type(login, R.id.password, password);
		click(login, R.id.loginbtn);
		started(login, LoadingPage.class);
	}

	protected static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	protected static void click(Activity activity, int id) {
		click(activity.findViewById(id));
	}

	protected static void click(View view) {
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Calls the service as another device would: action and pairs of field names and values. */
	protected static JSONObject post(String action, String... fields) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < fields.length; i += 2)
			body.append(i == 0 ? "" : "&").append(fields[i]).append('=')
					.append(URLEncoder.encode(fields[i + 1], "ISO-8859-1"));
		return call(action, "application/x-www-form-urlencoded", body.toString().getBytes("ISO-8859-1"));
	}

	/** post with a file as well, sent as a form with the file under fileField (with no name extension). */
	protected static JSONObject postFile(String action, String fileField, byte[] file, String... fields)
			throws Exception {
		String boundary = UUID.randomUUID().toString();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (int i = 0; i < fields.length; i += 2)
			body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fields[i] + "\"\r\n\r\n"
					+ fields[i + 1] + "\r\n").getBytes("UTF-8"));
		body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fileField + "\"; filename=\""
				+ fileField + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
		body.write(file);
		body.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
		return call(action, "multipart/form-data; boundary=" + boundary, body.toByteArray());
	}

	private static JSONObject call(String action, String contentType, byte[] body) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(server.url()
				+ "webservices/Index.php/" + action).openConnection();
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", contentType);
		connection.getOutputStream().write(body);
		try (InputStream in = connection.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), "UTF-8"));
		}
	}

	/** Registers a user in the service and returns its userID. */
	protected static String register(String userName, String password, String mobileNumber) throws Exception {
		return post("registration", "userName", userName, "password", password, "mobile_number",
				mobileNumber, "first_name", userName, "last_name", "Test", "email", userName + "@example.org",
				"gender", "1", "userType", "1", "token_id", "1234", "device", "1")
				.getJSONObject("data").getString("userID");
	}

	/** Makes two users friends in the service: a asks, b accepts. */
	protected static void befriend(String a, String b) throws Exception {
		post("addFriend", "userID", a, "friend_id", b, "request", "1");
		post("addFriend", "userID", b, "friend_id", a, "request", "2");
	}

	/** The app's preferences. */
	protected static SharedPreferences prefs() {
		return app().getSharedPreferences("FamilyPlugMessenger", Context.MODE_PRIVATE);
	}

	protected static String prefs(String key) {
		return prefs().getString(key, "");
	}

	/** A preference that the app stores as a number (tokens, remainingSeconds...); -1 when missing. */
	protected static int prefsInt(String key) {
		return prefs().getInt(key, -1);
	}

	/** Writes the file, with its folders; returns it. */
	protected static File write(File file, byte[] content) throws Exception {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), content);
		return file;
	}

	/** A small blue JPEG picture, as a camera or gallery would give it. */
	protected static byte[] jpeg(int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}
}
