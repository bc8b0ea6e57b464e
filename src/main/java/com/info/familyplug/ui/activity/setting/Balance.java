/*
 * Shows the token count and the remaining seconds stored in preferences, reading them again on
 * every resume so a balance changed elsewhere appears on return. Back is the only action.
 */
package com.info.familyplug.ui.activity.setting;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.info.familyplug.R;
import com.info.familyplug.constants.Constants;
import com.info.familyplug.core.BaseActivity;

import java.util.Locale;

/**
 * Shows the tokens and the recording time (minutes:seconds) the user has left.
 */
public class Balance extends BaseActivity {
	TextView tokens_text, seconds_text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Locale locale = new Locale(Constants.languageToLoad);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		setContentView(R.layout.balance);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		initVariable();
	}

	private void initVariable() {
		context = this;
		tokens_text = (TextView) findViewById(R.id.tokens_text);
		seconds_text = (TextView) findViewById(R.id.seconds_text);
		findViewById(R.id.back_btn).setOnClickListener(this);
	}

	/**
	 * Reading here rather than in onCreate refreshes the figures each time the screen comes back
	 * to the front.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Negative stored values are shown as 0.
		int tokens = Math.max(0, getPrefrenceInt(Constants.loginUserTokens));
		int seconds = Math.max(0, getPrefrenceInt(Constants.loginUserSeconds));
		tokens_text.setText(getString(R.string.screens_tokens_left, tokens));
		// Splits the seconds into minutes and the rest, e.g. 125 gives 2 and 5 for the
		// screens_time_left format.
		seconds_text.setText(getString(R.string.screens_time_left, seconds / 60, seconds % 60));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finishActivity();
			break;
		default:
			break;
		}
	}
}
