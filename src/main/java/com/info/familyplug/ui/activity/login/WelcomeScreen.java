/*
 * Entry screen for a user who isn't logged in, offering two paths: one button opens Login, the
 * other SelectAccountType to begin sign-up. Apart from its views it keeps only a static reference
 * to itself.
 */
package com.info.familyplug.ui.activity.login;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.info.familyplug.R;
import com.info.familyplug.constants.Constants;
import com.info.familyplug.core.BaseActivity;
import com.info.familyplug.ui.activity.registration.SelectAccountType;

import java.util.Locale;

/**
 * First screen when nobody is logged in: leads to Login or to sign-up. Login closes it.
 */
public class WelcomeScreen extends BaseActivity {
	/**
	 * Public and static, set each time initVariable runs, so other screens can reach the last
	 * instance created.
	 */
	public static WelcomeScreen act;
	Button login, signup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Applies the chosen language to the resources before setContentView, so the inflated
		// layout uses it.
		Locale locale = new Locale(Constants.languageToLoad);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		setContentView(R.layout.welcome_screen);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		initVariable();
	}

	private void initVariable() {
		context = this;
		act = this;
		login = (Button) findViewById(R.id.welcome_login_btn);
		signup = (Button) findViewById(R.id.welcome_signup_btn);
		login.setOnClickListener(this);
		signup.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Ids other than the two buttons reach the default branch and do nothing.
		switch (v.getId()) {
		case R.id.welcome_login_btn:
			goToActivity(Login.class, null);
			break;
		case R.id.welcome_signup_btn:
			goToActivity(SelectAccountType.class, null);
			break;
		default:
			break;
		}
	}
}
