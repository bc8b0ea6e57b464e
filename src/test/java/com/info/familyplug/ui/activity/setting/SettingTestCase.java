package com.info.familyplug.ui.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import com.info.familyplug.AppTestCase;
import com.info.familyplug.R;
import com.info.familyplug.ui.activity.login.LoadingPage;
import com.info.familyplug.ui.activity.login.Login;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Helpers of the Me tab's tests: a user logged in through the Login screen. */
abstract class SettingTestCase extends AppTestCase {

	/** A small JPEG written where a gallery or camera would have put it. */
	static File jpeg(String name) throws Exception {
		File file = new File(app().getExternalFilesDir(null), name);
		file.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	/** Registers the user with a profile photo, as the sign-up screens do (password "pw-" + name). */
	static void registerWithPhoto(String name) throws Exception {
		String boundary = "----photo";
		HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "webservices/Index.php/registration")
				.openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		String[] fields = { "userName", name, "password", "pw-" + name, "first_name", name, "last_name", "Test",
				"email", name + "@example.org", "userType", "1" };
		try (OutputStream out = c.getOutputStream()) {
			for (int i = 0; i < fields.length; i += 2)
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fields[i] + "\"\r\n\r\n"
						+ fields[i + 1] + "\r\n").getBytes("UTF-8"));
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"profile_photo\"; "
					+ "filename=\"me.jpg\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
			out.write(Files.readAllBytes(jpeg("me.jpg").toPath()));
			out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
		}
		c.getInputStream().close();
	}

	/** Logs in with Login (registering the user first if needed), which stores the user; returns its userID. */
	static String logIn(String name) throws Exception {
		if (server.user(name) == null)
			register(name, "pw-" + name, "4917" + Math.abs(name.hashCode()));
		String userID = server.user(name).get("userID");
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		type(login, R.id.username, name);
		type(login, R.id.password, "pw-" + name);
		click(login, R.id.loginbtn);
		started(login, LoadingPage.class);
		assertEquals(userID, prefs("userID"));
		return userID;
	}

	/** Waits for the screen that the activity starts and checks it, without starting it. */
	static void started(Activity from, Class<? extends Activity> expected) {
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertEquals(expected.getName(), started[0].getComponent().getClassName());
	}

	static <T extends Activity> T open(Class<T> screen) {
		return Robolectric.buildActivity(screen).setup().get();
	}

	/** The latest showing dialog of that kind that holds the view. */
	static <T extends Dialog> T dialog(Class<T> kind, int viewId) {
		for (int i = ShadowDialog.getShownDialogs().size() - 1; i >= 0; i--) {
			Dialog d = ShadowDialog.getShownDialogs().get(i);
			if (kind.isInstance(d) && d.isShowing() && (viewId == 0 || d.findViewById(viewId) != null))
				return kind.cast(d);
		}
		throw new AssertionError("no " + kind.getSimpleName() + " showing");
	}

	/** Clicks the view of the latest showing dialog that holds it. */
	static void clickInDialog(int viewId) {
		clickView(dialog(Dialog.class, viewId).findViewById(viewId));
	}

	/** Waits until the screen has finished, as it does after a successful call. */
	static void waitFinished(Activity activity) {
		waitFor(activity::isFinishing);
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static void clickView(View v) {
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
