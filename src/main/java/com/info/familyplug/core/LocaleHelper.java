package com.info.familyplug.core;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.info.familyplug.constants.Constants;

import java.util.Locale;

/**
 * Applies the app language at start-up: the saved "localLanguage", else the given default. It
 * also sets Constants.languageToLoad, which every screen reads to set its own locale. The JVM's
 * default locale stays the device's, which Splash reads on the first start.
 */
public class LocaleHelper {

	public static void onCreate(Context context, String defaultLanguage) {
		String language = context.getSharedPreferences("FamilyPlugMessenger", Context.MODE_PRIVATE)
				.getString(Constants.localLanguage, "");
		if (language.equalsIgnoreCase(""))
			language = defaultLanguage;
		Constants.languageToLoad = language;

		Locale locale = new Locale(language);
		Resources resources = context.getResources();
		Configuration config = resources.getConfiguration();
		config.locale = locale;
		resources.updateConfiguration(config, resources.getDisplayMetrics());
	}
}
