/*
 * First step of a password change: the typed password is compared with the one kept in
 * preferences, with no server call, and a match opens CreateNewPassword with the logged-in user's
 * id. The keyboard's Done action and the Next button run the same check.
 */
package com.info.familyplug.ui.activity.setting;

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
import com.info.familyplug.ui.activity.login.CreateNewPassword;

import java.util.Locale;

/**
 * Asks for the current password and, when it matches the stored one, opens CreateNewPassword for
 * this user (which closes this screen once the password is changed).
 */
public class ChangePassword extends BaseActivity {
	/**
	 * Public and static, set each time initVariable runs, so other screens can reach the last
	 * instance created.
	 */
	public static ChangePassword act;
	EditText current_pw;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Locale locale = new Locale(Constants.languageToLoad);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		setContentView(R.layout.change_password);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		initVariable();
	}

	private void initVariable() {
		context = this;
		act = this;
		Utils.setupUI(findViewById(R.id.changePwRootLayout), context);
		current_pw = (EditText) findViewById(R.id.current_pw);
		findViewById(R.id.back_btn).setOnClickListener(this);
		findViewById(R.id.next_btn).setOnClickListener(this);
		current_pw.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					checkPassword();
				}
				// Returning false leaves Done unconsumed, so the keyboard still handles it as
				// usual.
				return false;
			}
		});
	}

	private void checkPassword() {
		String password = current_pw.getText().toString().trim();
		// An empty entry is rejected before comparing; the match itself is exact and
		// case-sensitive, with only the outer spaces trimmed. Empty and wrong entries get the same
		// toast.
		if (!password.equalsIgnoreCase("") && password.equals(getPrefrenceString(Constants.loginUserPassword))) {
			Bundle b = new Bundle();
			// CreateNewPassword receives only the user id, under the key "userId".
			b.putString("userId", getPrefrenceString(Constants.loginUserID));
			goToActivity(CreateNewPassword.class, b);
		} else
			showToastS(getString(R.string.mismatch_old_pass_warning));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finishActivity();
			break;
		case R.id.next_btn:
			checkPassword();
			break;
		default:
			break;
		}
	}
}
