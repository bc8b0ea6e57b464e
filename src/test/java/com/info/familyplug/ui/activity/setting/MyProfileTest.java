/*
 * Tests the profile area reached from the Me tab: viewing, editing, balance, privacy flags, and
 * account deletion for both a password account and a Google sign-in. As the assertions rely on,
 * logIn leaves a stored user whose email is the name at example.org and whose password is "pw-"
 * followed by the name. Most screens are opened directly with open; next is used where the step
 * from one screen to another is itself under test.
 */
package com.info.familyplug.ui.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.info.familyplug.R;
import com.info.familyplug.ui.activity.home.HomeScreen;
import com.info.familyplug.ui.activity.login.LoadingPage;
import com.info.familyplug.ui.activity.login.Login;
import com.info.familyplug.ui.activity.login.ResetPassword;
import com.info.familyplug.ui.activity.login.SocialLogin;

import java.util.Map;

import org.junit.Test;

public class MyProfileTest extends SettingTestCase {

	@Test
	public void meTabLeadsToProfileEditBalanceAndChangePassword() throws Exception {
		registerWithPhoto("mp_edit");
		logIn("mp_edit");
		HomeScreen home = open(HomeScreen.class);
		click(home, R.id.account_btn);
		assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.container) instanceof Setting);
		click(home, R.id.setting_my_profile);
		MyProfile profile = next(home, MyProfile.class);
		assertEquals("mp_edit Test", text(profile, R.id.profile_sreen_name));
		ImageView photo = profile.findViewById(R.id.profile_photo);
		// The photo loads asynchronously, so the test waits for a bitmap that was not made from
		// the default drawable; the uploaded image is then expected to be 40 pixels wide.
		waitFor(() -> photo.getDrawable() instanceof BitmapDrawable
				&& shadowOf(photo.getDrawable()).getCreatedFromResId() != R.drawable.user);
		assertEquals(40, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());

		click(profile, R.id.editProfile);
		EditProfile edit = next(profile, EditProfile.class);
		assertEquals("mp_edit@example.org", text(edit, R.id.email));
		type(edit, R.id.first_name, "Maria");
		type(edit, R.id.last_name, "Rossi");
		type(edit, R.id.email, "maria@example.org");
		click(edit, R.id.save_btn);
		waitFinished(edit);
		Map<String, String> user = server.user("mp_edit");
		assertEquals("Maria", user.get("first_name"));
		assertEquals("Rossi", user.get("last_name"));
		assertEquals("maria@example.org", user.get("email"));
		assertEquals("Maria Rossi", prefs("name"));
		assertEquals("maria@example.org", prefs("loginUseremail"));
		// onResume is called by hand so the profile rereads the name that the edit saved.
		profile.onResume();
		assertEquals("Maria Rossi", text(profile, R.id.profile_sreen_name));

		click(profile, R.id.upgrade_account);
		Balance balance = next(profile, Balance.class);
		// The balance screen shows both the token count and the time left for the user's tokens.
		assertEquals("10 tokens", text(balance, R.id.tokens_text));
		assertEquals("30:00 minutes left", text(balance, R.id.seconds_text));

		click(profile, R.id.change_pw);
		next(profile, ChangePassword.class);
	}

	@Test
	public void editProfileRefusesAnInvalidEmail() throws Exception {
		logIn("mp_bademail");
		EditProfile edit = open(EditProfile.class);
		type(edit, R.id.email, "not-an-email");
		click(edit, R.id.save_btn);
		assertEquals(edit.getString(R.string.email_warning), toast());
		assertEquals("mp_bademail@example.org", server.user("mp_bademail").get("email"));
	}

	@Test
	public void privacyFlagsAreSavedAndReadBack() throws Exception {
		logIn("mp_privacy");
		MyProfile profile = open(MyProfile.class);
		click(profile, R.id.privacy);
		Privacy privacy = next(profile, Privacy.class);
		// As the values below pair them, a ticked box matches a stored "0". Age starts ticked and
		// stays "0", while photo and search are toggled to "1" and come back unticked.
		assertTrue(((CheckBox) privacy.findViewById(R.id.check_age)).isChecked());
		click(privacy, R.id.check_profilePic);
		click(privacy, R.id.check_appearonsearch);
		click(privacy, R.id.update);
		waitFinished(privacy);
		Map<String, String> user = server.user("mp_privacy");
		assertEquals("1", user.get("showProfilePhoto"));
		assertEquals("0", user.get("showAge"));
		assertEquals("1", user.get("showAppearOnSearch"));
		assertEquals("1", prefs("showProfilePhoto"));

		Privacy again = open(Privacy.class);
		assertFalse(((CheckBox) again.findViewById(R.id.check_profilePic)).isChecked());
		assertTrue(((CheckBox) again.findViewById(R.id.check_age)).isChecked());
		assertFalse(((CheckBox) again.findViewById(R.id.check_appearonsearch)).isChecked());
	}

	@Test
	public void deletesTheAccountWithItsPassword() throws Exception {
		logIn("mp_delete");
		MyProfile profile = open(MyProfile.class);
		click(profile, R.id.delete_account);
		DeleteAccount delete = next(profile, DeleteAccount.class);
		assertEquals(View.VISIBLE, delete.findViewById(R.id.passwordRelLayout).getVisibility());

		// The forgot-password link opens ResetPassword without finishing the delete screen, so the
		// same screen is used below.
		click(delete, R.id.forgotPasswordView);
		next(delete, ResetPassword.class);

		type(delete, R.id.current_pw, "wrong");
		click(delete, R.id.confirmBtn);
		// Each confirm needs an extra OK in a dialog before the password is checked.
		clickInDialog(R.id.ok_btn);
		// A wrong password leaves both the account and the delete screen in place.
		waitFor(() -> "Incorrect password".equals(toast()));
		assertNotNull(server.user("mp_delete"));
		assertFalse(delete.isFinishing());

		type(delete, R.id.current_pw, "pw-mp_delete");
		click(delete, R.id.confirmBtn);
		clickInDialog(R.id.ok_btn);
		next(delete, Login.class);
		assertNull(server.user("mp_delete"));
		assertEquals("", prefs("userID"));
		assertTrue(delete.isFinishing());
		// A successful delete finishes both the delete screen and the profile beneath it.
		assertTrue(profile.isFinishing());
	}

	@Test
	public void deletesASocialAccountFromTheProfile() throws Exception {
		Login login = open(Login.class);
		click(login, R.id.google_btn);
		SocialLogin social = next(login, SocialLogin.class);
		type(social, R.id.first_name, "Gina");
		type(social, R.id.last_name, "Social");
		type(social, R.id.email, "gina.social@example.org");
		click(social, R.id.continue_btn);
		// The Google user is stored under the first and last name joined together, which is the
		// name the next assertion looks up.
		started(social, LoadingPage.class);
		assertNotNull(server.user("GinaSocial"));

		MyProfile profile = open(MyProfile.class);
		// A social account has no password, so change-password is hidden, and delete asks in a
		// dialog on the profile itself instead of opening DeleteAccount.
		assertEquals(View.GONE, profile.findViewById(R.id.change_pw).getVisibility());
		click(profile, R.id.delete_account);
		assertNull(shadowOf(profile).peekNextStartedActivity());
		clickInDialog(R.id.ok_btn);
		next(profile, Login.class);
		assertNull(server.user("GinaSocial"));
		assertEquals("", prefs("loginFrom"));
	}
}
