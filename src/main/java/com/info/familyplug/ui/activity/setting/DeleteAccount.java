/*
 * Lets a signed-in user delete their account. A password row is shown only when the stored
 * "loginFrom" value is a password login. The confirm button and the keyboard's done action both
 * open a confirmation dialog. Its OK button runs isValid and then sends the chosen password and
 * stored user ID as a "delete_account" request. AsynctaskResult handles that reply: on a success
 * status it clears preferences, opens Login and closes this and related screens; otherwise it
 * shows the server's message.
 */
package com.info.familyplug.ui.activity.setting;

import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.info.familyplug.R;
import com.info.familyplug.constants.Constants;
import com.info.familyplug.constants.Utils;
import com.info.familyplug.core.AsyncTaskApp;
import com.info.familyplug.core.BaseActivity;
import com.info.familyplug.ui.activity.home.HomeScreen;
import com.info.familyplug.ui.activity.login.Login;
import com.info.familyplug.ui.activity.login.ResetPassword;

import java.util.Locale;

import org.json.JSONObject;

public class DeleteAccount extends BaseActivity {
	ImageView back_btn, eyeImgView;
	TextView confirmBtn, forgotPasswordView;

	RelativeLayout passwordRelLayout;

	/**
	 * Two fields hold the same password, one masked and one plain. Only one is visible at a time,
	 * and the eye toggle copies the text across.
	 */
	EditText current_pw_vissible;
	EditText current_pw;
	String social;
	/**
	 * currentPw is filled by isValid and sent by deleteAccount; it stays "" for social logins.
	 */
	String currentPw = "", currentPwVissible = "";
	/**
	 * Tracks which password field is showing; false means the masked one.
	 */
	Boolean textVisiblePassword = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The locale is applied to the resources before setContentView, so the inflated layout and
		// later getString calls use Constants.languageToLoad.
		Locale locale = new Locale(Constants.languageToLoad);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		setContentView(R.layout.delete_account);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		initVariable();
	}

	public void initVariable() {
		context = this;
		// Passed to the AsyncTaskApp in deleteAccount; this activity's AsynctaskResult handles the
		// reply.
		AsynctaskCallBackListner = this;
		Utils.setupUI(findViewById(R.id.deleteAccountRootLayout), context);

		passwordRelLayout = (RelativeLayout) findViewById(R.id.passwordRelLayout);

		current_pw = (EditText) findViewById(R.id.current_pw);

		current_pw_vissible = (EditText) findViewById(R.id.current_pw_vissible);
		// Start with the masked field shown, matching textVisiblePassword being false.
		current_pw.setVisibility(View.VISIBLE);
		current_pw_vissible.setVisibility(View.GONE);

		forgotPasswordView = (TextView) findViewById(R.id.forgotPasswordView);
		forgotPasswordView.setOnClickListener(this);

		eyeImgView = (ImageView) findViewById(R.id.eyeImgView);

		current_pw.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					deleteAcountDialog();
				}
				// Returning false leaves the action unconsumed, so the keyboard's default done
				// handling still runs after the dialog is requested.
				return false;
			}
		});

		current_pw_vissible.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					deleteAcountDialog();
				}
				return false;
			}
		});

		confirmBtn = (TextView) findViewById(R.id.confirmBtn);
		confirmBtn.setOnClickListener(this);

		back_btn = (ImageView) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(this);

		// The login source decides whether a password is asked for. A value other than the five
		// listed leaves the password row as the layout defines it.
		social = getPrefrenceString("loginFrom");

		// Social logins have no password, so the password field is hidden for them.
		if (social.trim().equalsIgnoreCase("custom")) {
			passwordRelLayout.setVisibility(View.VISIBLE);
		} else if (social.trim().equalsIgnoreCase("signup")) {
			passwordRelLayout.setVisibility(View.VISIBLE);
		} else if (social.trim().equalsIgnoreCase("fb")) {
			passwordRelLayout.setVisibility(View.GONE);
		} else if (social.trim().equalsIgnoreCase("twitter")) {
			passwordRelLayout.setVisibility(View.GONE);
		} else if (social.trim().equalsIgnoreCase("google")) {
			passwordRelLayout.setVisibility(View.GONE);
		}

		eyeImgView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Each toggle copies the text into the field being shown, so both fields agree at
				// the moment of the switch; later typing only changes the visible one.
				if (!textVisiblePassword) {
					Utils.write("password vissible ");
					textVisiblePassword = true;
					current_pw.setVisibility(View.GONE);
					current_pw_vissible.setVisibility(View.VISIBLE);
					current_pw_vissible.setText(current_pw.getText().toString());
				} else {
					textVisiblePassword = false;
					Utils.write("password invissible ");
					current_pw.setVisibility(View.VISIBLE);
					current_pw_vissible.setVisibility(View.GONE);
					current_pw.setText(current_pw_vissible.getText().toString());
				}
			}
		});
	}

	/**
	 * Picks the password to send and reports whether the request may go ahead. For password logins
	 * the longer trimmed text of the two fields wins, since only the field in view is edited after
	 * a toggle: masked "abc" and visible "abcd" gives "abcd". An empty result shows a warning and
	 * returns false. Social logins send an empty password, and an unrecognised login source passes
	 * with currentPw unchanged.
	 */
	private boolean isValid() {
		boolean isValid = false;
		if (social.trim().equalsIgnoreCase("custom")) {
			currentPw = current_pw.getText().toString().trim();
			currentPwVissible = current_pw_vissible.getText().toString().trim();
			if (currentPwVissible.length() > currentPw.length()) {
				currentPw = currentPwVissible;
			}
			if (currentPw.equalsIgnoreCase("")) {
				showToastS(getString(R.string.mismatch_old_pass_warning));
			} else {
				isValid = true;
			}
		} else if (social.trim().equalsIgnoreCase("signup")) {
			currentPw = current_pw.getText().toString().trim();
			currentPwVissible = current_pw_vissible.getText().toString().trim();
			if (currentPwVissible.length() > currentPw.length()) {
				currentPw = currentPwVissible;
			}
			if (currentPw.equalsIgnoreCase("")) {
				showToastS(getString(R.string.mismatch_old_pass_warning));
			} else {
				isValid = true;
			}
		} else if (social.trim().equalsIgnoreCase("fb")) {
			currentPw = "";
			// Hides the password row again in case it is showing.
			passwordRelLayout.setVisibility(View.GONE);
			isValid = true;
		} else if (social.trim().equalsIgnoreCase("twitter")) {
			currentPw = "";
			passwordRelLayout.setVisibility(View.GONE);
			isValid = true;
		} else if (social.trim().equalsIgnoreCase("google")) {
			currentPw = "";
			passwordRelLayout.setVisibility(View.GONE);
			isValid = true;
		} else {
			isValid = true;
		}

		return isValid;
	}

	/**
	 * Sends only after isValid has set currentPw. The "delete_account" tag given here is the one
	 * AsynctaskResult matches on.
	 */
	private void deleteAccount() {
		if (isValid()) {
			Bundle b = new Bundle();
			b.putString("password", currentPw);
			b.putString("userID", getPrefrenceString("userID"));
			new AsyncTaskApp(true, AsynctaskCallBackListner, context, Constants.rootURL + Constants.delete_account, "delete_account").execute(b);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finishActivity();
			break;
		case R.id.forgotPasswordView:
			// Gives a user who forgot the password a way to reset it.
			goToActivity(ResetPassword.class, null);
			break;

		case R.id.confirmBtn:
			// The button does not delete directly; it goes through the same confirmation dialog as
			// the keyboard's done action.
			deleteAcountDialog();
			break;
		default:
			break;
		}
	}

	/**
	 * Builds the confirmation dialog from the shared cancel-request layout, retitled for account
	 * deletion. OK starts validation and the request, then dismisses; Cancel only dismisses. If
	 * validation fails, the dialog still closes and the warning toast remains.
	 */
	private void deleteAcountDialog() {
		final Dialog deleteAcountDialog = Utils.createCustomDialog(context, R.layout.dialog_cancel_request);

		TextView messageText = (TextView) deleteAcountDialog.findViewById(R.id.messageText);
		TextView headText = (TextView) deleteAcountDialog.findViewById(R.id.headText);
		headText.setText(getResources().getString(R.string.delete_account));
		messageText.setText(context.getResources().getString(R.string.delete_account_text));

		TextView ok_btn = (TextView) deleteAcountDialog.findViewById(R.id.ok_btn);
		TextView cancel_btn = (TextView) deleteAcountDialog.findViewById(R.id.cancel_btn);

		ok_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				deleteAccount();

				deleteAcountDialog.dismiss();
			}
		});

		cancel_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteAcountDialog.dismiss();
			}
		});
	}

	@Override
	public void AsynctaskResult(String response, String action) {
		// Only the reply tagged "delete_account" is handled here.
		if (action.equals("delete_account")) {
			try {
				JSONObject jobj = new JSONObject(response);
				if (jobj.getString("status").equalsIgnoreCase("success")) {

					Utils.write("success>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>" );
					// Preferences are cleared first. Then Login opens, this screen finishes, and
					// the profile and home screens held in their static act fields are passed to
					// checkAndCloseActivity.
					clearSharedPreferences();
					goToActivity(Login.class, null);
					finishActivity();
					checkAndCloseActivity(MyProfile.act);
					checkAndCloseActivity(HomeScreen.act);
					
				} else {
					showToastS(jobj.getString("message"));
				}
			} catch (Exception e) {
				e.printStackTrace();
				showToastS(e.getMessage());
			}
		}
	}
}
