/*
 * Drives the social sign-in paths of the login screen through to LoadingPage, then checks what
 * ended up in the server's user record and in the app's preferences. The Facebook test stops at
 * the intent for Facebook's own sign-in screen and hands a Graph user straight to the login
 * screen's completion callback. The other test types the details by hand, first for the Twitter
 * button, then for the Google button. Each case follows the chain Login, SocialLogin, LoadingPage,
 * and its assertions are read only after LoadingPage has been reached.
 */
package com.info.familyplug.ui.activity.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
import com.info.familyplug.AppTestCase;
import com.info.familyplug.R;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SocialLoginTest extends AppTestCase {

	@Test
	public void facebookSignInAsksFacebookThenSignsItsUserInThroughSocialAuth() throws Exception {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		click(login, R.id.fb_btn);
		// Facebook's own sign-in screen is asked for; it cannot run here.
		Intent facebook = shadowOf(login).getNextStartedActivity();
		assertEquals(com.facebook.LoginActivity.class.getName(), facebook.getComponent().getClassName());

		// Facebook answers with its user, as the Graph API's "me" request would.
		GraphUser user = GraphObject.Factory.create(new JSONObject().put("id", "1000123")
				.put("name", "Carla Fox").put("email", "carla@example.org").put("gender", "female"), GraphUser.class);
		// The user goes to the callback directly, with no error argument, and the screen is then
		// expected to move on to SocialLogin.
		login.onCompleted(user, null);
		SocialLogin social = next(login, SocialLogin.class);
		next(social, LoadingPage.class);
		// The stored record is looked up by the username that the app saved in preferences, so a
		// missing loginUsername key would fail here too.
		Map<String, String> stored = server.user(prefs("loginUsername"));
		assertEquals("1000123", stored.get("facebookID"));
		assertEquals(stored.get("userID"), prefs("userID"));
		// A "female" gender from Facebook is expected to be stored as the code "2", the same code
		// the female button gives in SignUpTest.
		assertEquals("2", stored.get("gender"));
		assertEquals("Carla Fox", prefs("name"));
		assertEquals("fb", prefs("loginFrom"));
		// The profile photo preference is expected to be built from the Facebook ID alone.
		assertEquals("http://graph.facebook.com/1000123/picture?type=large", prefs("profile_photo"));
		assertEquals(10, prefsInt("tokens"));
	}

	@Test
	public void twitterAndGoogleUsersTypeTheirDetails() throws Exception {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		click(login, R.id.twitter_btn);
		SocialLogin social = next(login, SocialLogin.class);
		type(social, R.id.first_name, "Dora");
		type(social, R.id.last_name, "Quill");
		type(social, R.id.email, "dora-at-example");
		click(social, R.id.continue_btn);
		// A malformed email is refused with a toast, and the screen stays put so the field can be
		// retyped.
		assertEquals(social.getString(R.string.email_warning), ShadowToast.getTextOfLatestToast());
		type(social, R.id.email, "Dora@Example.org");
		click(social, R.id.continue_btn);
		next(social, LoadingPage.class);
		// For Twitter the typed email serves as the ID and is stored lowercased.
		assertEquals("dora@example.org", server.user(prefs("loginUsername")).get("twitterID"));
		assertEquals("Dora Quill", prefs("name"));

		// A fresh Login is built for the Google run because the first one has already moved on.
		login = Robolectric.buildActivity(Login.class).setup().get();
		click(login, R.id.google_btn);
		social = next(login, SocialLogin.class);
		type(social, R.id.first_name, "Emil");
		type(social, R.id.last_name, "Rand");
		type(social, R.id.email, "emil@example.org");
		click(social, R.id.continue_btn);
		next(social, LoadingPage.class);
		assertEquals("emil@example.org", server.user(prefs("loginUsername")).get("googlePlusID"));
		assertEquals("google", prefs("loginFrom"));
	}
}
