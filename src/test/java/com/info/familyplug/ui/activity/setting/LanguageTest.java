/*
 * Cycles through four languages on a freshly opened Language screen each time. Each choice must
 * reach the server record, the localLanguage preference, the shared Constants field and the
 * screen's resource locale.
 */
package com.info.familyplug.ui.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import com.info.familyplug.R;
import com.info.familyplug.constants.Constants;

import org.junit.Test;

public class LanguageTest extends SettingTestCase {

	@Test
	public void choosingALanguageSavesAndAppliesIt() throws Exception {
		logIn("lang_user");
		int[] rows = { R.id.lay_spanish, R.id.lay_italian, R.id.lay_french, R.id.lay_english };
		int[] boxes = { R.id.check_spanish, R.id.check_italian, R.id.check_french, R.id.check_english };
		String[] codes = { "es", "it", "fr", "en" };
		for (int i = 0; i < codes.length; i++) {
			Language language = open(Language.class);
			click(language, rows[i]);
			click(language, R.id.update);
			waitFinished(language);
			assertEquals(codes[i], server.user("lang_user").get("preferredLanguageID"));
			assertEquals(codes[i], prefs("localLanguage"));
			// languageToLoad is static and shared between screens, so it has to follow every
			// update.
			assertEquals(codes[i], Constants.languageToLoad);
			assertEquals(codes[i], language.getResources().getConfiguration().locale.getLanguage());
			// Only on the first pass is a new screen reopened, to check that the saved language
			// comes back ticked.
			if (i == 0)
				assertTrue(((CheckBox) open(Language.class).findViewById(boxes[0])).isChecked());
		}
	}
}
