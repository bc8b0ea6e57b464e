/*
 * Second registration screen: collects email and password, requires the consent box to be ticked
 * and the inputs to pass isValid, then posts those values together with the sign-up values from
 * earlier steps to the registration endpoint through AsyncTaskApp. The same submit steps run from
 * the Create Account click in onClick and from the keyboard Done action on the confirm-password
 * field. The server reply comes back through AsynctaskResult, which on success stores the returned
 * profile in preferences, closes the earlier registration screens and opens LoadingPage. A static
 * bytesToHex helper turns byte arrays into uppercase hex text.
 */
package com.info.familyplug.ui.activity.registration;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.info.familyplug.R;
import com.info.familyplug.constants.Constants;
import com.info.familyplug.constants.Utils;
import com.info.familyplug.core.AsyncTaskApp;
import com.info.familyplug.core.BaseActivity;
import com.info.familyplug.custom_view.CircleImageView;
import com.info.familyplug.ui.activity.login.LoadingPage;

import java.util.Locale;

import org.json.JSONObject;

public class PersonalInfoSecond extends BaseActivity {
	LinearLayout back_btn;
	CheckBox checkPermission;
	EditText email, password, confirm_pw;
	TextView step3_warning_text, createAccount, registeruserName;
	Boolean permissionGiven = false;
	CircleImageView userProfilePhoto;
	/**
	 * Trimmed copies of the three inputs are refreshed just before each isValid call, which reads
	 * them instead of the views; the rest hold values handed over by earlier steps.
	 */
	String email_tx, password_tx, confirm_pw_tx, userName, MobileNo,
			firstName, lastName, imagePath;
	int gender;
	boolean isGeneral;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The locale is applied to the default and to the resources before setContentView, so
		// strings in the inflated layout resolve in Constants.languageToLoad; moving this after
		// inflation would leave the layout in the previous language.
		Locale locale = new Locale(Constants.languageToLoad);
		Locale.setDefault(locale);
		android.content.res.Configuration config = new android.content.res.Configuration();
		config.locale = locale;
		getBaseContext()
				.getResources()
				.updateConfiguration(config,
						getBaseContext().getResources().getDisplayMetrics());
		setContentView(R.layout.registration_personal_info_2);
		// Keeps the display awake while this screen is in front.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		initVariable();
	}

	public void initVariable() {
		context = this;
		Utils.setupUI(findViewById(R.id.registration_second_rootLayout),
				context);
		// Registering this activity as the callback routes AsyncTaskApp replies to
		// AsynctaskResult, so it has to be set before any request is started.
		AsynctaskCallBackListner = this;
		// Earlier steps pass their values in a Bundle nested under Intent.EXTRA_INTENT rather than
		// as top-level extras, so the keys read here must match the sender's.
		Bundle extras = getIntent().getBundleExtra(Intent.EXTRA_INTENT);
		isGeneral = extras.getBoolean("isGeneral");
		MobileNo = extras.getString("MobileNo");
		gender = extras.getInt("gender");
		firstName = extras.getString("firstName");
		lastName = extras.getString("lastName");
		userName = extras.getString("userName");
		imagePath = extras.getString("ImagePath");
		Utils.write("imagePath   " + imagePath);
		userProfilePhoto = (CircleImageView) findViewById(R.id.userProfilePhoto);
		email = (EditText) findViewById(R.id.email);
		password = (EditText) findViewById(R.id.reg_password);
		step3_warning_text = (TextView) findViewById(R.id.step3_warning_text);
		createAccount = (TextView) findViewById(R.id.createAccount);
		registeruserName = (TextView) findViewById(R.id.registeruserName);
		confirm_pw = (EditText) findViewById(R.id.confirm_pw);
		registeruserName.setText(userName);
		back_btn = (LinearLayout) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(this);
		checkPermission = (CheckBox) findViewById(R.id.checkPermission);
		// The checkbox is routed to onClick, but onClick has no case for it, so it falls to
		// default; its state is read only through isChecked at submit time.
		checkPermission.setOnClickListener(this);

		createAccount.setOnClickListener(this);
		// The photo is shown only when a non-empty path was passed in; otherwise the layout's own
		// image stays.
		if (!imagePath.equalsIgnoreCase("")) {
			userProfilePhoto.setImageBitmap(Utils.orientedBitmap(imagePath));
		}
		confirm_pw
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// Only the Done action submits; the steps below mirror the createAccount
						// branch of onClick, so a change to one must be made to the other.
						if (actionId == EditorInfo.IME_ACTION_DONE) {
							email_tx = email.getText().toString().trim();
							password_tx = password.getText().toString().trim();
							confirm_pw_tx = confirm_pw.getText().toString()
									.trim();
							if (checkPermission.isChecked()) {

								if (isValid()) {
									setPrefrenceString("loginFrom", "signup");
									step3_warning_text.setTextColor(Color
											.parseColor("#000000"));
									Bundle params = new Bundle();
									params.putString("userName", userName);
									// isGeneral true sends userType "1", false sends "2".
									if (isGeneral)
										params.putString("userType", "1");
									else
										params.putString("userType", "2");
									params.putString("email", email_tx);
									// The int gender goes out as decimal text, e.g. 2 becomes "2".
									params.putString("gender", gender + "");
									params.putString("first_name", firstName);
									params.putString("last_name", lastName);
									params.putString("password", password_tx);
									params.putString("mobile_number", MobileNo);
									params.putString("token_id", "1234");
									params.putString("device", "1");

									if (Utils.checkNetworkConnection(context)) {
										// With a non-empty path the longer constructor form also
										// passes the image path under the "profile_photo" key;
										// with an empty path only the form fields are sent.
										if (!imagePath.equalsIgnoreCase("")) {
											new AsyncTaskApp(true,
													AsynctaskCallBackListner,
													context,
													Constants.rootURL + Constants.registration,
													"registration", imagePath,
													"profile_photo", "1")
													.execute(params);

										} else {
											new AsyncTaskApp(true,
													AsynctaskCallBackListner,
													context,
													Constants.rootURL + Constants.registration,
													"registration")
													.execute(params);
										}
									} else {
										Utils.createSimpleDialog(context,
												Constants.error,
												Constants.noInternet, "OK");
									}
								}
							} else {
								Utils.write("checkPermission.isChecked() in else======="
										+ checkPermission.isChecked());
								showToastS("Please accept permission!");
							}
						}
						// Returning false leaves the action unconsumed, so the system's default
						// handling for Done still runs.
						return false;
					}
				});
	}

	/**
	 * Checks run in a fixed order and stop at the first failure, showing that failure's warning in
	 * red: email non-empty and accepted by Utils.isEmailValid, password non-empty, confirmation
	 * non-empty, then an exact match. Because equals is case-sensitive, "abc" against "ABC" gives
	 * the mismatch warning, while " abc " against "abc" passes since both were trimmed. It returns
	 * true only when every check passes and leaves the warning text unchanged in that case.
	 */
	private boolean isValid() {
		boolean valid = false;
		if (!email_tx.equalsIgnoreCase("") && Utils.isEmailValid(email_tx)) {
			if (password_tx.equalsIgnoreCase("")) {
				step3_warning_text
						.setText(getString(R.string.password_warning));
				step3_warning_text.setTextColor(Color.parseColor("#FF0000"));
			} else {
				if (confirm_pw_tx.equalsIgnoreCase("")) {
					step3_warning_text.setText(getString(R.string.confirmPW_warning));
					step3_warning_text.setTextColor(Color.parseColor("#FF0000"));
				} else {
					if (!confirm_pw_tx.equals(password_tx)) {
						step3_warning_text
								.setText(getString(R.string.password_mismatch_warning));
						step3_warning_text.setTextColor(Color
								.parseColor("#FF0000"));
					} else {
						valid = true;
					}
				}
			}
		} else {
			step3_warning_text.setText(getString(R.string.email_warning));
			step3_warning_text.setTextColor(Color.parseColor("#FF0000"));
		}
		return valid;
	}

	@Override
	public void onClick(View v) {
		// Back finishes the screen and createAccount submits; any other id, including the
		// checkbox, does nothing.
		switch (v.getId()) {
		case R.id.back_btn:
			finishActivity();
			break;
		case R.id.createAccount:
			Utils.write("checkPermission.isChecked()=======" + checkPermission.isChecked());
			if (checkPermission.isChecked()) {

				email_tx = email.getText().toString().trim();
				password_tx = password.getText().toString().trim();
				confirm_pw_tx = confirm_pw.getText().toString().trim();
				if (isValid()) {
					setPrefrenceString("loginFrom", "signup");
					// After a passing check the warning is switched back to black; its text is
					// left as it was.
					step3_warning_text.setTextColor(Color.parseColor("#000000"));
					Bundle params = new Bundle();
					params.putString("userName", userName);
					if (isGeneral)
						params.putString("userType", "1");
					else
						params.putString("userType", "2");
					params.putString("email", email_tx);
					params.putString("gender", gender + "");
					params.putString("first_name", firstName);
					params.putString("last_name", lastName);
					params.putString("password", password_tx);
					params.putString("mobile_number", MobileNo);
					params.putString("token_id", "1234");
					params.putString("device", "1");

					// Without a network connection an error dialog is shown and no request is
					// made.
					if (Utils.checkNetworkConnection(context)) {
						if (!imagePath.equalsIgnoreCase("")) {
							new AsyncTaskApp(true, AsynctaskCallBackListner,
									context,
									Constants.rootURL + Constants.registration,
									"registration", imagePath, "profile_photo",
									"1").execute(params);

						} else {
							new AsyncTaskApp(true, AsynctaskCallBackListner,
									context,
									Constants.rootURL + Constants.registration,
									"registration")
									.execute(params);
						}
					} else {
						Utils.createSimpleDialog(context, Constants.error,
								Constants.noInternet, "OK");
					}
				}
			} else {
				Utils.write("checkPermission.isChecked() in else======="
						+ checkPermission.isChecked());
				showToastS("Please accept permission!");
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void AsynctaskResult(String response, String action) {
		Utils.write("success");
		Utils.write("url  " + action);
		Utils.write("response received");
		// Only the "registration" reply is handled; any other action is ignored.
		if (action.equals("registration")) {
			try {
				JSONObject jobj = new JSONObject(response);
				// Status is compared case-insensitively; any other status shows the server's
				// message as a toast and stores nothing.
				if (jobj.getString("status").equalsIgnoreCase("success")) {
					// Update preferences.
					
					setPrefrenceString("profile_photo", jobj.getJSONObject(
							"data").getString("profile_photo"));
					setPrefrenceString("name",
							jobj.getJSONObject("data").getString("first_name")
							+ " "+jobj.getJSONObject("data").getString("last_name"));
					// These two values are fixed here rather than taken from the reply: "10000"
					// for timeBetweenMsg and 30 * 60 = 1800 for remainingSeconds.
					setPrefrenceString("timeBetweenMsg","10000");
					setPrefrenceString("showProfilePhoto",
							jobj.getJSONObject("data")
									.getString("showProfilePhoto"));
					setPrefrenceString("showAge",
							jobj.getJSONObject("data").getString("showAge"));
					setPrefrenceString("showAppearOnSearch", jobj
							.getJSONObject("data")
							.getString("showAppearOnSearch"));
					setPrefrenceString("loginUserType", jobj
							.getJSONObject("data").getString("userType"));
					setPrefrenceString("loginUseremail", jobj
							.getJSONObject("data").getString("email"));
					setPrefrenceString("userID", jobj.getJSONObject("data")
							.getString("userID"));
					setPrefrenceString("mobileNo", jobj.getJSONObject("data")
							.getString("mobile_number"));
					setPrefrenceString("fName", jobj.getJSONObject("data")
							.getString("first_name"));
					setPrefrenceString("loginUsername",
							jobj.getJSONObject("data").getString("userName"));
					setPrefrenceString("loginUserbirth_date",
							jobj.getJSONObject("data").getString("birth_date"));
					setPrefrenceString("loginUsercountry",
							jobj.getJSONObject("data").getString("country"));
				setPrefrenceString("gender",
							jobj.getJSONObject("data").getString("gender"));
				setPrefrenceString("password",
						jobj.getJSONObject("data").getString("password"));
					setPrefrenceString("lName",
							jobj.getJSONObject("data").getString("last_name"));
					setPrefrenceInt("remainingSeconds", 30 * 60);
					// tokens arrives as a string and is parsed; a non-numeric value throws
					// NumberFormatException, which lands in the catch below and skips the closing
					// and navigation steps.
					setPrefrenceInt("tokens", Integer.parseInt(jobj.getJSONObject("data")
							.getString("tokens")));
					// The earlier registration steps are reached through their static act fields,
					// and these calls run before gotoActivityWithfinish finishes this activity.
					checkAndCloseActivity(NumberVerify.act);
					checkAndCloseActivity(PersonalInfoFirst.act);
					checkAndCloseActivity(SelectAccountType.act);

					// The flag is set before LoadingPage is started, so it is already in place
					// when that screen runs.
					Constants.comingFromSignUp = "yes";
					gotoActivityWithfinish(LoadingPage.class, null);

				} else {
					showToastS(jobj.getString("message"));
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Index 0 to 15 gives the matching hex digit character.
	 */
	final protected static char[] hexArray = "0123456789ABCDEF".toCharArray();

	/**
	 * Each byte becomes two characters: masking with 0xFF turns the signed byte into 0 to 255, the
	 * high four bits pick the first digit and the low four bits the second. For {0x0A, (byte)
	 * 0xFF} the values are 10 and 255, giving "0A" and "FF", so "0AFF"; an empty array gives "".
	 */
	public static String bytesToHex(byte[] bytes) {
		char[] hexChars = new char[bytes.length * 2];
		int v;
		for (int j = 0; j < bytes.length; j++) {
			v = bytes[j] & 0xFF;
			hexChars[j * 2] = hexArray[v >>> 4];
			hexChars[j * 2 + 1] = hexArray[v & 0x0F];
		}
		return new String(hexChars);
	}
}
