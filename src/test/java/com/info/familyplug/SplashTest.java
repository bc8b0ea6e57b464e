/*
 * Checks which screen the Splash activity opens and which language it settles on, and that
 * application start-up has set up the image loader and the upload namespace. Each case builds a
 * new Splash, lets two seconds of main-looper time pass and reads the next activity started.
 */
package com.info.familyplug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.info.familyplug.constants.Constants;
import com.info.familyplug.ui.activity.home.HomeScreen;
import com.info.familyplug.ui.activity.login.WelcomeScreen;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.time.Duration;
import java.util.Locale;

import net.gotev.uploadservice.UploadService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

public class SplashTest extends AppTestCase {

	/**
	 * Two seconds of main-looper time let the splash start its next activity, and that activity's
	 * class name is returned.
	 */
	private String openedAfterSplash() {
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent next = shadowOf(splash).getNextStartedActivity();
		return next.getComponent().getClassName();
	}

	@Test
	public void opensWelcomeScreenWhenNobodyIsLoggedIn() {
		// App.onCreate has run: the shared image loader and the upload namespace are set up.
		assertTrue(ImageLoader.getInstance().isInited());
		assertEquals("com.info.familyplugmessenger", UploadService.NAMESPACE);
		assertEquals(WelcomeScreen.class.getName(), openedAfterSplash());
	}

	@Test
	public void opensHomeScreenWhenAUserIsStored() {
		// A stored userID is what sends the splash to HomeScreen instead of WelcomeScreen.
		prefs().edit().putString("userID", "7").commit();
		assertEquals(HomeScreen.class.getName(), openedAfterSplash());
	}

	@Test
	@Config(qualifiers = "de")
	public void takesTheStoredLanguageElseASupportedDeviceLanguageElseEnglish() {
		openedAfterSplash();
		assertEquals("de", prefs("localLanguage"));
		assertEquals("de", Constants.languageToLoad);

		prefs().edit().putString("localLanguage", "fr").commit();
		openedAfterSplash();
		assertEquals("fr", Constants.languageToLoad);

		// Clearing the preferences removes localLanguage, so the device default is consulted
		// again; pt is not supported, so English is stored.
		prefs().edit().clear().commit();
		Locale.setDefault(new Locale("pt"));
		openedAfterSplash();
		assertEquals("en", prefs("localLanguage"));
		assertEquals("en", Constants.languageToLoad);
	}
}
