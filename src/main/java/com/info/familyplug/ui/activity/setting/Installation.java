/*
 * Static help screen: it only inflates the installation layout in the app language and closes on
 * Back.
 */
package com.info.familyplug.ui.activity.setting;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.info.familyplug.R;
import com.info.familyplug.constants.Constants;
import com.info.familyplug.core.BaseActivity;

import java.util.Locale;

/**
 * Installation help: the permissions the app needs and how receiving times work.
 */
public class Installation extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Applies Constants.languageToLoad to the base context's resources before inflating, so
		// the help text appears in that language.
		Locale locale = new Locale(Constants.languageToLoad);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		setContentView(R.layout.installation);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		context = this;
		findViewById(R.id.back_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Every id but back_btn is ignored.
		switch (v.getId()) {
		case R.id.back_btn:
			finishActivity();
			break;
		default:
			break;
		}
	}
}
