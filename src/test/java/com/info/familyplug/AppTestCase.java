package com.info.familyplug;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.info.familyplug.constants.Entity;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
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
		// The local database lies on external storage, under a path fixed at its first use.
		new File(Entity.DATABASEPATH).mkdirs();
		// The user has granted what the app asks for.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
				Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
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

	/** Waits for the activity to start another one, and starts that one. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Activity from, Class<T> expected) {
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		if (!expected.getName().equals(started[0].getComponent().getClassName()))
			throw new AssertionError("started " + started[0].getComponent().getClassName());
		return Robolectric.buildActivity(expected, started[0]).setup().get();
	}

	protected static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Calls the service as another device would: action and pairs of field names and values. */
	protected static JSONObject post(String action, String... fields) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < fields.length; i += 2)
			body.append(i == 0 ? "" : "&").append(fields[i]).append('=')
					.append(URLEncoder.encode(fields[i + 1], "ISO-8859-1"));
		HttpURLConnection connection = (HttpURLConnection) new URL(server.url()
				+ "webservices/Index.php/" + action).openConnection();
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		connection.getOutputStream().write(body.toString().getBytes("ISO-8859-1"));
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

	protected static String prefs(String key) {
		return app().getSharedPreferences("FamilyPlugMessenger", Context.MODE_PRIVATE).getString(key, "");
	}

	/** A preference that the app stores as a number (tokens, remainingSeconds...); -1 when missing. */
	protected static int prefsInt(String key) {
		return app().getSharedPreferences("FamilyPlugMessenger", Context.MODE_PRIVATE).getInt(key, -1);
	}
}
