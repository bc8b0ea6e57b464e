/*
 * Logs in through the Login screen against the test server and checks what the app keeps in shared
 * preferences: the user's details, the token balance set on the server before login, and that no
 * log line contains the password. A wrong password or an empty field must leave the preferences
 * empty and start no activity, and a successful login moves on through LoadingPage to HomeScreen.
 */
package com.info.familyplug.ui.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.info.familyplug.AppTestCase;
import com.info.familyplug.R;
import com.info.familyplug.ui.activity.home.HomeScreen;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestCase {

	@Test
	public void logsInAndStoresTheUser() throws Exception {
		String userID = register("anna", "secret1", "491701234567");
		// Setting tokens on the server first shows that the 7 read back below comes from the login
		// response.
		post("update_user", "userID", userID, "tokens", "7");
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		type(login, R.id.username, "anna");
		type(login, R.id.password, "secret1");
		click(login, R.id.loginbtn);
		LoadingPage loading = next(login, LoadingPage.class);
		assertEquals(userID, prefs("userID"));
		assertEquals("anna Test", prefs("name"));
		assertEquals("anna", prefs("loginUsername"));
		assertEquals("secret1", prefs("password"));
		assertEquals("491701234567", prefs("mobileNo"));
		assertEquals("anna@example.org", prefs("loginUseremail"));
		assertEquals("custom", prefs("loginFrom"));
		assertEquals("en", prefs("localLanguage"));
		assertEquals(7, prefsInt("tokens"));
		assertEquals(1800, prefsInt("remainingSeconds"));
		assertEquals(1, prefsInt("loginlocalMessageId"));
		// Checks every Robolectric log line for the password text.
		for (ShadowLog.LogItem item : ShadowLog.getLogs())
			assertFalse(item.msg, item.msg.contains("secret1"));
		next(loading, HomeScreen.class);
		// The loading page's timer ends at 100 %.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// Two seconds of main looper time let the loading page's timer reach its end value of 100.
		assertEquals(100, loading.progress);
	}

	@Test
	public void refusesAWrongPasswordAndEmptyFields() throws Exception {
		register("bert", "secret2", "491707654321");
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		// Empty fields are checked in order, username first and then password, each with its own
		// warning toast.
		click(login, R.id.loginbtn);
		assertEquals(login.getString(R.string.userName_warning), ShadowToast.getTextOfLatestToast());
		type(login, R.id.username, "bert");
		click(login, R.id.loginbtn);
		assertEquals(login.getString(R.string.password_warning), ShadowToast.getTextOfLatestToast());

		type(login, R.id.password, "wrong");
		click(login, R.id.loginbtn);
		// The server refuses the wrong password and its toast arrives asynchronously, so this
		// waits for it.
		waitFor(() -> "Invalid username or password".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(login).getNextStartedActivity());
		assertEquals("", prefs("userID"));
		assertEquals("", prefs("name"));
		// tokens reads -1 here, unlike the 7 that a successful login stores.
		assertEquals(-1, prefsInt("tokens"));
	}
}
