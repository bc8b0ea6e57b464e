/*
 * First sign-up step: each of the two choice buttons calls selectType, which puts a single boolean
 * "isGeneral" in a bundle and opens NumberVerify with it. Back closes the screen.
 */
package com.info.familyplug.ui.activity.registration;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.info.familyplug.R;
import com.info.familyplug.constants.Constants;
import com.info.familyplug.core.BaseActivity;

import java.util.Locale;

/**
 * First sign-up step: a general account (userType "1") or another one (userType "2"), passed on
 * to NumberVerify as "isGeneral".
 */
public class SelectAccountType extends BaseActivity {
	/**
	 * Public and static, set each time initVariable runs, so other screens can reach the last
	 * instance created.
	 */
	public static SelectAccountType act;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sets the app language on the resources before setContentView, so the layout's strings
		// come from that locale.
		Locale locale = new Locale(Constants.languageToLoad);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		setContentView(R.layout.select_account_type);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		initVariable();
	}

	private void initVariable() {
		context = this;
		act = this;
		findViewById(R.id.back_btn).setOnClickListener(this);
		findViewById(R.id.general_account_btn).setOnClickListener(this);
		findViewById(R.id.other_account_btn).setOnClickListener(this);
	}

	/**
	 * Receives true from the general button and false from the other; NumberVerify gets the choice
	 * only through this one key.
	 */
	private void selectType(boolean isGeneral) {
		Bundle b = new Bundle();
		b.putBoolean("isGeneral", isGeneral);
		goToActivity(NumberVerify.class, b);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finishActivity();
			break;
		case R.id.general_account_btn:
			selectType(true);
			break;
		case R.id.other_account_btn:
			selectType(false);
			break;
		default:
			break;
		}
	}
}
