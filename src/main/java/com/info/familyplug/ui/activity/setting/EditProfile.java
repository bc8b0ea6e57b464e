/*
 * Profile form prefilled from the stored name and email; Save validates the three fields and posts
 * them with the user id to update_user. The answer arrives in AsynctaskResult, which on success
 * writes the returned values to preferences and closes the screen, and otherwise toasts the
 * server's message. Nothing is stored locally until the server answers.
 */
package com.info.familyplug.ui.activity.setting;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.info.familyplug.R;
import com.info.familyplug.constants.Constants;
import com.info.familyplug.constants.Utils;
import com.info.familyplug.core.AsyncTaskApp;
import com.info.familyplug.core.BaseActivity;

import java.util.Locale;

import org.json.JSONObject;

/**
 * Edits the user's first name, last name and email through update_user.
 */
public class EditProfile extends BaseActivity {
	EditText first_name, last_name, email;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Locale locale = new Locale(Constants.languageToLoad);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		setContentView(R.layout.edit_profile);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		initVariable();
	}

	private void initVariable() {
		context = this;
		Utils.setupUI(findViewById(R.id.editProfileRootLayout), context);
		first_name = (EditText) findViewById(R.id.first_name);
		last_name = (EditText) findViewById(R.id.last_name);
		email = (EditText) findViewById(R.id.email);
		// Prefills the form so that Save with no edits resends the stored values.
		first_name.setText(getPrefrenceString(Constants.loginUserFName));
		last_name.setText(getPrefrenceString(Constants.loginUserLName));
		email.setText(getPrefrenceString(Constants.loginUseremail));
		findViewById(R.id.back_btn).setOnClickListener(this);
		findViewById(R.id.save_btn).setOnClickListener(this);
	}

	/**
	 * Checks in order and toasts only the first failure: an empty first name, then an empty last
	 * name, then an email that Utils.isEmailValid rejects.
	 */
	private boolean isValid() {
		if (first_name.getText().toString().trim().equalsIgnoreCase("")) {
			showToastS(getString(R.string.firstName_warning));
		} else if (last_name.getText().toString().trim().equalsIgnoreCase("")) {
			showToastS(getString(R.string.lastName_warning));
		} else if (!Utils.isEmailValid(email.getText().toString().trim())) {
			showToastS(getString(R.string.email_warning));
		} else
			return true;
		return false;
	}

	private void updateProfile() {
		Bundle params = new Bundle();
		// The id is read from the "userID" preference key; the three fields are sent trimmed.
		params.putString("userID", getPrefrenceString("userID"));
		params.putString("first_name", first_name.getText().toString().trim());
		params.putString("last_name", last_name.getText().toString().trim());
		params.putString("email", email.getText().toString().trim());
		// Without a connection nothing is sent and a dialog says so.
		if (Utils.checkNetworkConnection(context))
			new AsyncTaskApp(true, AsynctaskCallBackListner, context, Constants.rootURL + Constants.update_user, "update_user").execute(params);
		else
			Utils.createSimpleDialog(context, Constants.error, Constants.noInternet, "OK");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finishActivity();
			break;
		case R.id.save_btn:
			if (isValid())
				updateProfile();
			break;
		default:
			break;
		}
	}

	@Override
	public void AsynctaskResult(String response, String action) {
		Utils.write("response  " + response);
		// Only the update_user reply is handled; an empty or non-JSON response throws inside the
		// try and ends in the catch below.
		if (action.equals("update_user")) {
			try {
				JSONObject jobj = new JSONObject(response);
				if (jobj.getString("status").equalsIgnoreCase("success")) {
					JSONObject data = jobj.getJSONObject("data");
					// Stores the server's values rather than the typed ones, and builds "name"
					// from first and last name joined by a space, e.g. "Ann" and "Lee" give "Ann
					// Lee".
					setPrefrenceString("fName", data.getString("first_name"));
					setPrefrenceString("lName", data.getString("last_name"));
					setPrefrenceString("name", data.getString("first_name") + " " + data.getString("last_name"));
					setPrefrenceString("loginUseremail", data.getString("email"));
					finishActivity();
				} else
					showToastS(jobj.getString("message"));
			} catch (Exception e) {
				// A parse error or a missing key leaves the screen open with no message to the
				// user.
				e.printStackTrace();
			}
		}
	}
}
