package com.info.familyplug.ui.activity.login;

import static org.junit.Assert.assertEquals;

import com.info.familyplug.AppTestCase;
import com.info.familyplug.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginTest extends AppTestCase {

	@Test
	public void logsInAndStoresTheUser() throws Exception {
		String userID = register("anna", "secret1", "491701234567");
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		type(login, R.id.username, "anna");
		type(login, R.id.password, "secret1");
		click(login, R.id.loginbtn);
		next(login, LoadingPage.class);
		assertEquals(userID, prefs("userID"));
	}
}
