/*
 * The launcher screen shows the splash layout and settles the UI language in preferences and
 * Constants.languageToLoad. It also clears the "social" preference and makes sure the video
 * download folder exists. After a 2-second delay it opens WelcomeScreen when no userID is stored,
 * otherwise HomeScreen. Both helpers use the private "FamilyPlugMessenger" preferences file.
 */
package com.info.familyplug;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;

import com.info.familyplug.constants.Constants;
import com.info.familyplug.constants.Utils;
import com.info.familyplug.ui.activity.home.HomeScreen;
import com.info.familyplug.ui.activity.login.WelcomeScreen;

import java.io.File;
import java.util.Locale;

public class Splash extends AppCompatActivity {

	private static final String TWITTER_KEY = "YOUR_TWITTER_KEY";
	private static final String TWITTER_SECRET = "YOUR_TWITTER_SECRET";

	/**
	 * Delay in milliseconds before openActivity runs.
	 */
	int SPLASH_TIME = 2000;
	/**
	 * Set in onCreate before any preference helper runs; both helpers dereference it.
	 */
	Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		context = this;

		// A stored language always wins; an empty value means none has been saved yet.
		if (!getPrefrenceString("localLanguage").equalsIgnoreCase("")){
			Constants.languageToLoad = getPrefrenceString("localLanguage");
			Utils.write("Constants.    "+Constants.languageToLoad);
		}else{
			// The device language is kept only if it is one of six listed codes; otherwise "en" is
			// saved, so "pt" becomes "en" while "de" stays "de".
			String TempLanguage = Locale.getDefault().getLanguage();
			if(TempLanguage.equalsIgnoreCase("en")){//English
				setPrefrenceString("localLanguage",TempLanguage);
			}else if(TempLanguage.equalsIgnoreCase("de")){//German
				setPrefrenceString("localLanguage",TempLanguage);
			}else if(TempLanguage.equalsIgnoreCase("es")){//Spanish
				setPrefrenceString("localLanguage",TempLanguage);
			}else if(TempLanguage.equalsIgnoreCase("fr")){//French
				setPrefrenceString("localLanguage",TempLanguage);
			}else if(TempLanguage.equalsIgnoreCase("zh")){//Chinese
				setPrefrenceString("localLanguage",TempLanguage);
			}else if(TempLanguage.equalsIgnoreCase("it")){//Italian
				setPrefrenceString("localLanguage",TempLanguage);
			}else{
				setPrefrenceString("localLanguage","en");
			}
			// Read back after the synchronous commit, so it matches what was just written.
			Constants.languageToLoad = getPrefrenceString("localLanguage");
			Utils.write("Constants.languageToLoad   "+Constants.languageToLoad);
		}

		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		tm.getSimCountryIso().toUpperCase();

		// "social" is reset to empty on every launch.
		setPrefrenceString("social", "");

		// Makes sure the external video download directory exists.
		File video = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/FamilyPlugMessenger/Video/Download");

		if (!video.exists())
			video.mkdirs();

		// Posted on the main thread's handler; any Error or Exception from openActivity is printed
		// instead of ending the app.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					openActivity();

				} catch (Error e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, SPLASH_TIME);

	}

	public String getPrefrenceString(String key) {
		// A missing key returns "".
		SharedPreferences private_store = this.context.getSharedPreferences(
				"FamilyPlugMessenger", Context.MODE_PRIVATE);
		return private_store.getString(key, "");
	}

	/**
	 * Writes to the same file and key space that getPrefrenceString reads.
	 */
	public void setPrefrenceString(String key, String value) {
		SharedPreferences private_store = this.context.getSharedPreferences(
				"FamilyPlugMessenger", Context.MODE_PRIVATE);
		SharedPreferences.Editor pre_static = private_store.edit();
		pre_static.putString(key, value);
		// commit writes synchronously, so the value is readable straight away.
		pre_static.commit();
	}

	// Open Home Screen or Welcome Screen
	private void openActivity() {
		Utils.write("openActivity   ");
		// Finishing first removes the splash from the back stack, so pressing back never returns
		// to it.
		finish();
		Intent i = null;
		// An empty userID sends the user to WelcomeScreen, and any other value to HomeScreen.
		if (getPrefrenceString("userID")
				.equalsIgnoreCase("")) {
			i = new Intent(this.context, WelcomeScreen.class);
		} else {
			i = new Intent(this.context, HomeScreen.class);
		}
		startActivity(i);
		// Slides the new screen in from the right as the splash leaves to the left.
		overridePendingTransition(R.anim.animation_enter_from_right,
				R.anim.animation_leave_out_to_left);
	}

}
