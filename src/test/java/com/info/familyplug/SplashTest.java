package com.info.familyplug;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.info.familyplug.ui.activity.home.HomeScreen;
import com.info.familyplug.ui.activity.login.WelcomeScreen;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SplashTest extends AppTestCase {

	private String openedAfterSplash() {
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent next = shadowOf(splash).getNextStartedActivity();
		return next.getComponent().getClassName();
	}

	@Test
	public void opensWelcomeScreenWhenNobodyIsLoggedIn() {
		assertEquals(WelcomeScreen.class.getName(), openedAfterSplash());
	}

	@Test
	public void opensHomeScreenWhenAUserIsStored() {
		app().getSharedPreferences("FamilyPlugMessenger", Context.MODE_PRIVATE).edit()
				.putString("userID", "7").commit();
		assertEquals(HomeScreen.class.getName(), openedAfterSplash());
	}
}
