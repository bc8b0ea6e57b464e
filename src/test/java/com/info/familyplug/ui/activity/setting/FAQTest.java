/*
 * Checks that the FAQ web view loads the page for the current app language, reading the last URL
 * the WebView shadow recorded. After Italian is chosen on the Language screen, the next FAQ screen
 * opens a different page.
 */
package com.info.familyplug.ui.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.info.familyplug.R;

import org.junit.Test;

public class FAQTest extends SettingTestCase {

	private static String faqPage() {
		// Each call opens a new FAQ screen, so the URL reflects the language setting at that
		// moment.
		return shadowOf((WebView) open(FAQ.class).findViewById(R.id.webView)).getLastLoadedUrl();
	}

	@Test
	public void showsThePageOfTheCurrentLanguage() throws Exception {
		logIn("faq_user");
		assertEquals("http://faq-site.example/node/21", faqPage());
		Language language = open(Language.class);
		click(language, R.id.lay_italian);
		click(language, R.id.update);
		waitFinished(language);
		assertEquals("http://faq-site.example/it/node/82", faqPage());
	}
}
