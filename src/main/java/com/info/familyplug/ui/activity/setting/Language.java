/*
 * Lets the user choose the app language from four rows, each with a checkbox, and save the choice
 * to the server. Tapping a row records its code in languageToLoadLocal and leaves only that row's
 * box checked. The update button posts the code with the user ID to update_user. On success, the
 * language returned by the server becomes the global Constants.languageToLoad, is applied to this
 * context's resources and saved to preferences, and the screen closes.
 */
package com.info.familyplug.ui.activity.setting;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.info.familyplug.R;
import com.info.familyplug.constants.Constants;
import com.info.familyplug.constants.Utils;
import com.info.familyplug.core.AsyncTaskApp;
import com.info.familyplug.core.BaseActivity;

import java.util.Locale;

import org.json.JSONObject;

public class Language extends BaseActivity {

	TextView update;
	CheckBox check_english, check_spanish, check_italian,check_french;
	ImageView back_btn;
	RelativeLayout lay_english,lay_french,lay_spanish,lay_italian,lay_germany;
	/**
	 * Null until a language row is tapped; the update handler falls back to the current global
	 * code in that case.
	 */
	public String languageToLoadLocal;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Applies the stored language before inflating the layout, so this screen's texts appear
		// in it.
		Locale locale = new Locale(Constants.languageToLoad);
		Utils.write("tester get locale Constants.languageToLoad Language  "+ Constants.languageToLoad);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		setContentView(R.layout.language);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		initVariable();
	}

	public void initVariable() {
		context = this;
		AsynctaskCallBackListner = this;

		update = (TextView) this.findViewById(R.id.update);
		update.setOnClickListener(this);

		check_english = (CheckBox) findViewById(R.id.check_english);
		check_spanish = (CheckBox) findViewById(R.id.check_spanish);
		check_italian = (CheckBox) findViewById(R.id.check_italian);
		check_french = (CheckBox) findViewById(R.id.check_french);

		lay_english = (RelativeLayout) findViewById(R.id.lay_english);
		lay_english.setOnClickListener(this);
		lay_spanish = (RelativeLayout) findViewById(R.id.lay_spanish);
		lay_spanish.setOnClickListener(this);
		lay_italian = (RelativeLayout) findViewById(R.id.lay_italian);
		lay_italian.setOnClickListener(this);
		lay_french = (RelativeLayout) findViewById(R.id.lay_french);
		lay_french.setOnClickListener(this);

		back_btn = (ImageView) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(this);

		// The checkboxes ignore touches, so only the row handlers in onClick change them, and
		// those keep exactly one box checked.
		check_english.setClickable(false);
		check_spanish.setClickable(false);
		check_italian.setClickable(false);
		check_french.setClickable(false);

		Utils.write("Constants.languageToLoad Language  "+ Constants.languageToLoad);
		// Marks the box for the current language. Any other code, such as "de", checks English
		// while languageToLoadLocal stays null.
		switch (Constants.languageToLoad) {
			case "en":
				Utils.write("Constants.languageToLoad Language init  "+ Constants.languageToLoad);
				check_english.setChecked(true);
				break;
			case "it":
				Utils.write("Constants.languageToLoad Language init "+ Constants.languageToLoad);
				check_italian.setChecked(true);
				break;
			case "es":
				Utils.write("Constants.languageToLoad Language  init "+ Constants.languageToLoad);
				check_spanish.setChecked(true);
				break;
			case "fr":
				Utils.write("Constants.languageToLoad Language init "+ Constants.languageToLoad);
				check_french.setChecked(true);
				break;

			default:
				check_english.setChecked(true);
				Utils.write("Constants.languageToLoad nomatch init ,,"+ Constants.languageToLoad+",,");
				break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back_btn:
				finishActivity();
				break;
			case R.id.lay_english:
				// Each row handler records its code and unchecks the other three boxes; nothing is
				// sent until update is tapped.
				languageToLoadLocal = "en";
				check_english.setChecked(true);
				check_spanish.setChecked(false);
				check_italian.setChecked(false);
				check_french.setChecked(false);
				Utils.write("tester english selected  Constants.languageToLoad ==" + Constants.languageToLoad);
				break;
			case R.id.lay_spanish:
				languageToLoadLocal = "es";
				check_english.setChecked(false);
				check_spanish.setChecked(true);
				check_italian.setChecked(false);
				check_french.setChecked(false);
				Utils.write("tester spanish selected  Constants.languageToLoad ==" + Constants.languageToLoad);
				break;
			case R.id.lay_italian:
				languageToLoadLocal = "it";
				check_english.setChecked(false);
				check_spanish.setChecked(false);
				check_italian.setChecked(true);
				check_french.setChecked(false);
				Utils.write("tester italian selected  Constants.languageToLoad ==" + Constants.languageToLoad);
				break;
			case R.id.lay_french:
				languageToLoadLocal = "fr";
				check_english.setChecked(false);
				check_spanish.setChecked(false);
				check_italian.setChecked(false);
				check_french.setChecked(true);
				Utils.write("tester french selected  Constants.languageToLoad ==" + Constants.languageToLoad);
				break;
			case R.id.update:
				// No language tapped yet: keep the current one
				if (languageToLoadLocal == null) {
					languageToLoadLocal = Constants.languageToLoad;
				}
				Utils.write("tester Constants.languageToLoad Language update "+ Constants.languageToLoad);
				Utils.write("tester languageToLoadLocal Language update "+ languageToLoadLocal);
				Bundle params = new Bundle();
				// The server receives the code under preferredLanguageID, together with the
				// signed-in user's ID from preferences.
				params.putString("preferredLanguageID", languageToLoadLocal);
				params.putString("userID",getPrefrenceString("userID"));
				if (Utils.checkNetworkConnection(context)) {
					new AsyncTaskApp(true, AsynctaskCallBackListner, context,
							Constants.rootURL + Constants.update_user,"update_user").execute(params);
				} else {
					// With no network, only an error dialog appears, and the language stays
					// unchanged.
					Utils.createSimpleDialog(context, Constants.error,
							Constants.noInternet, "OK");
				}
				break;

			default:
				break;
		}

	}

	@Override
	public void AsynctaskResult(String response, String action) {
		Utils.write(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>    "+action);

		if (action.equals("update_user")) {
			try {
				JSONObject jobj = new JSONObject(response);
				if(jobj.getString("status").equalsIgnoreCase("success")){
					// The language comes from the server's reply, not from languageToLoadLocal, so
					// the value the server stored is the one applied.
					String lang =jobj.getJSONObject("data").getString("preferredLanguageID");
					// A global read by activities in their onCreate, Friend included, so screens
					// created afterwards inflate in the new language.
					Constants.languageToLoad = lang;
					Resources res = this.context.getResources();
					// Change locale settings in the app.
					DisplayMetrics dm = res.getDisplayMetrics();
					// Changes the locale on the existing resource configuration of this context
					// and pushes it back with the current display metrics.
					android.content.res.Configuration conf = res.getConfiguration();
					conf.locale = new Locale(lang);
					res.updateConfiguration(conf, dm);
					Utils.write("tester get pref AsynctaskResult Constants.languageToLoad Language  "+ Constants.languageToLoad);
					// Saved under "localLanguage" so the choice stays after the global value is
					// lost.
					setPrefrenceString("localLanguage", lang);
					Utils.write("tester get pref AsynctaskResult languageToLoadLocal Language  "+ languageToLoadLocal);
					Utils.write("tester get pref AsynctaskResult Constants.languageToLoad Language  "+ getPrefrenceString("localLanguage"));
					finishActivity();
				}else{
					// On a non-success status the screen stays open and shows the server's
					// message.
					showToastS(jobj.getString("message"));
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Parse errors and missing keys show the exception message, and the screen stays
				// open.
				showToastS(e.getMessage());
			}
		}

	}

}
