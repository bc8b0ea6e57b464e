/*
 * Completes a social sign-in by posting one bundle of account fields to the socialAuth endpoint
 * and, on a "success" status, storing the returned user and opening LoadingPage. A bundle passed
 * in the intent is posted straight from onCreate with the form hidden; without one, Continue
 * validates the three fields and builds the bundle from them. The reply comes back through
 * AsynctaskResult, keyed by the action name "socialAuth".
 */
package com.info.familyplug.ui.activity.login;

import android.content.Intent;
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
 * Finishes a Facebook, Twitter or Google sign-in through socialAuth. Login hands over the
 * Facebook account's fields as the bundle, which is sent at once; for Twitter and Google
 * ("loginFrom" names the provider) the user fills in the form.
 */
public class SocialLogin extends BaseActivity {
	EditText first_name, last_name, email;
	/**
	 * Set only when the intent carries a bundle; while it is non-null, Continue resends this same
	 * bundle and the form fields are ignored.
	 */
	Bundle fbParams;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Applies the app language to the resources before setContentView, so the inflated layout
		// takes its strings from that locale.
		Locale locale = new Locale(Constants.languageToLoad);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		setContentView(R.layout.social_login);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		initVariable();
	}

	private void initVariable() {
		context = this;
		Utils.setupUI(findViewById(R.id.socialRootLayout), context);
		first_name = (EditText) findViewById(R.id.first_name);
		last_name = (EditText) findViewById(R.id.last_name);
		email = (EditText) findViewById(R.id.email);
		findViewById(R.id.back_btn).setOnClickListener(this);
		findViewById(R.id.continue_btn).setOnClickListener(this);
		fbParams = getIntent().getBundleExtra(Intent.EXTRA_INTENT);
		if (fbParams != null) {
			findViewById(R.id.social_form).setVisibility(View.GONE);
			// Login leaves last_name out when the Facebook name is not exactly two words
			if (!fbParams.containsKey("last_name"))
				fbParams.putString("last_name", "");
			socialAuth(fbParams);
		}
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

	private Bundle formParams() {
		String mail = email.getText().toString().trim();
		Bundle b = new Bundle();
		// The Twitter and Google sign-in services are not part of this app: the account id is
		// derived from the email, stable for the account as a provider's id would be.
		String idKey = getPrefrenceString("loginFrom").equalsIgnoreCase("twitter") ? Constants.twitterID : Constants.googlePlusID;
		b.putString(idKey, mail.toLowerCase(Locale.US));
		b.putString("email", mail);
		b.putString("first_name", first_name.getText().toString().trim());
		b.putString("last_name", last_name.getText().toString().trim());
		b.putString("gender", "");
		b.putString("profile_photo", "");
		b.putString("userType", "1");
		b.putString("token_id", "1234");
		b.putString("device", "1");
		return b;
	}

	private void socialAuth(Bundle params) {
		Utils.write("params  " + params);
		// Without a connection nothing is sent and a dialog says so; only pressing Continue again
		// makes a new attempt.
		if (Utils.checkNetworkConnection(context))
			new AsyncTaskApp(true, AsynctaskCallBackListner, context, Constants.rootURL + Constants.socialAuth, "socialAuth").execute(params);
		else
			Utils.createSimpleDialog(context, Constants.error, Constants.noInternet, "OK");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finishActivity();
			break;
		case R.id.continue_btn:
			if (fbParams != null)
				socialAuth(fbParams);
			else if (isValid())
				socialAuth(formParams());
			break;
		default:
			break;
		}
	}

	@Override
	public void AsynctaskResult(String result, String action) {
		Utils.write("response  " + result);
		// An empty result is reported as a timeout; replies for any other action name are ignored.
		if (result.equalsIgnoreCase("")) {
			Utils.createSimpleDialog(context, "Error", "Connection timed out", "OK");
		} else if (action.equals("socialAuth")) {
			try {
				JSONObject jobj = new JSONObject(result);
				if (jobj.getString("status").equalsIgnoreCase("success")) {
					// The user in "data" is stored before LoadingPage is opened.
					storeLoginUser(jobj.getJSONObject("data"));
					gotoActivityWithfinish(LoadingPage.class, null);
				} else {
					showToastS(jobj.getString("message"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
