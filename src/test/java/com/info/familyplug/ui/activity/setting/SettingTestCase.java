package com.info.familyplug.ui.activity.setting;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;

import com.info.familyplug.AppTestCase;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Helpers of the Me tab's tests: a user logged in through the Login screen. */
abstract class SettingTestCase extends AppTestCase {

	/** Registers the user with a profile photo, as the sign-up screens do (password "pw-" + name). */
	static void registerWithPhoto(String name) throws Exception {
		postFile("registration", "profile_photo", jpeg(40, 30), "userName", name, "password", "pw-" + name,
				"first_name", name, "last_name", "Test", "email", name + "@example.org", "userType", "1");
	}

	/** Logs in with Login (registering the user first if needed), which stores the user; returns its userID. */
	static String logIn(String name) throws Exception {
		if (server.user(name) == null)
			register(name, "pw-" + name, "4917" + Math.abs(name.hashCode()));
		String userID = server.user(name).get("userID");
		logInWithScreen(name, "pw-" + name);
		assertEquals(userID, prefs("userID"));
		return userID;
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
		click(dialog(Dialog.class, viewId).findViewById(viewId));
	}

	/** Waits until the screen has finished, as it does after a successful call. */
	static void waitFinished(Activity activity) {
		waitFor(activity::isFinishing);
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}
}
