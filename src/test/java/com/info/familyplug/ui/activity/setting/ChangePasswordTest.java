/*
 * Checks the change-password path for a user registered and logged in through the login screen.
 * From the profile, the current password must be confirmed before a new one can be set, and the
 * flow ends on the login screen. Afterwards the stored record holds the new password and an empty
 * token_id, and the userID and password preferences are emptied, so the change also logs the user
 * out.
 */
package com.info.familyplug.ui.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.info.familyplug.AppTestCase;
import com.info.familyplug.R;
import com.info.familyplug.ui.activity.home.HomeScreen;
import com.info.familyplug.ui.activity.login.CreateNewPassword;
import com.info.familyplug.ui.activity.login.LoadingPage;
import com.info.familyplug.ui.activity.login.Login;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ChangePasswordTest extends AppTestCase {

	@Test
	public void changesThePasswordAfterCheckingTheCurrentOneThenLogsOut() throws Exception {
		register("hanna_cp", "old-pass", "491706660001");
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		type(login, R.id.username, "hanna_cp");
		type(login, R.id.password, "old-pass");
		click(login, R.id.loginbtn);
		// Reaching HomeScreen shows that the login completed before the profile is opened.
		next(next(login, LoadingPage.class), HomeScreen.class);

		MyProfile profile = Robolectric.buildActivity(MyProfile.class).setup().get();
		click(profile, R.id.change_pw);
		ChangePassword change = next(profile, ChangePassword.class);
		type(change, R.id.current_pw, "not-it");
		click(change, R.id.next_btn);
		// A wrong current password only shows a toast, and the next null check confirms that no
		// screen was started.
		assertEquals(change.getString(R.string.mismatch_old_pass_warning), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(change).getNextStartedActivity());
		type(change, R.id.current_pw, "old-pass");
		click(change, R.id.next_btn);
		CreateNewPassword create = next(change, CreateNewPassword.class);
		type(create, R.id.new_pw, "new-pass");
		type(create, R.id.retype_new_pw, "new-pass");
		click(create, R.id.done_btn);

		next(create, Login.class);
		Map<String, String> stored = server.user("hanna_cp");
		assertEquals("new-pass", stored.get("password"));
		// An empty token_id on the server, together with the empty preferences, shows the session
		// was ended after the change.
		assertEquals("", stored.get("token_id"));
		assertEquals("", prefs("userID"));
		assertEquals("", prefs("password"));
	}
}
