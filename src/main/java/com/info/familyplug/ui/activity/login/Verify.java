/*
 * Checks a reset code locally: the expected code and the number come in the intent bundle, and the
 * typed code is compared with that code, with no request made here. A match hands the number on to
 * ChooseAccount; the keyboard's Done action and the Verify button take the same path.
 */
package com.info.familyplug.ui.activity.login;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.info.familyplug.R;
import com.info.familyplug.constants.Constants;
import com.info.familyplug.constants.Utils;
import com.info.familyplug.core.BaseActivity;

import java.util.Locale;

/**
 * Password reset: checks the code that ResetPassword had sent to the number, then lists that
 * number's accounts in ChooseAccount.
 */
public class Verify extends BaseActivity {
	/**
	 * Public and static, so code outside can reach the instance; it is set each time initVariable
	 * runs and points at the last one created.
	 */
	public static Verify act;
	EditText verify_code;
	String responseCode = "";
	String mobNumber;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Locale locale = new Locale(Constants.languageToLoad);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		setContentView(R.layout.verify);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		initVariable();
	}

	private void initVariable() {
		context = this;
		act = this;
		Utils.setupUI(findViewById(R.id.verifyRootLayout), context);
		Bundle extras = getIntent().getBundleExtra(Intent.EXTRA_INTENT);
		responseCode = extras.getString("code");
		mobNumber = extras.getString("mobNumber");
		verify_code = (EditText) findViewById(R.id.verify_code);
		findViewById(R.id.back_btn).setOnClickListener(this);
		findViewById(R.id.verify_btn).setOnClickListener(this);
		verify_code.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					verifyVarificationCode();
				}
				// Returning false leaves the Done action unconsumed, so the keyboard still handles
				// it as usual.
				return false;
			}
		});
	}

	private void verifyVarificationCode() {
		// An empty expected code never matches; otherwise case and the spaces around the typed
		// code are ignored, e.g. " ab12 " matches "AB12".
		if (!responseCode.equalsIgnoreCase("") && responseCode.equalsIgnoreCase(verify_code.getText().toString().trim())) {
			Bundle b = new Bundle();
			b.putString("mobNumber", mobNumber);
			goToActivity(ChooseAccount.class, b);
		} else
			showToastS(getString(R.string.invalidCodeWarning));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finishActivity();
			break;
		case R.id.verify_btn:
			verifyVarificationCode();
			break;
		default:
			break;
		}
	}
}
