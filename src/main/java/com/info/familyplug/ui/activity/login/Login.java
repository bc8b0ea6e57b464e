/*
 * Signs a user in, either with a username and password or through Facebook, Twitter or Google. The
 * password form posts to the login endpoint through AsyncTaskApp, and the reply comes back to
 * AsynctaskResult, which stores the user and moves on to LoadingPage. Facebook login opens a
 * Session with this class as its status callback; call() then runs a Graph "me" request, and
 * onCompleted turns the profile into a Bundle for SocialLogin. Twitter and Google only record the
 * provider and open SocialLogin. The UI is set up in initVariable, and every path begins from
 * onClick or a keyboard action.
 */
package com.info.familyplug.ui.activity.login;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.FacebookException;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.info.familyplug.R;
import com.info.familyplug.constants.Constants;
import com.info.familyplug.constants.Utils;
import com.info.familyplug.core.AsyncTaskApp;
import com.info.familyplug.core.BaseActivity;
import com.info.familyplug.ui.activity.registration.SelectAccountType;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class Login extends BaseActivity implements Session.StatusCallback, Request.GraphUserCallback {
	/**
	 * Set to the running instance in initVariable; a static handle of the same kind as
	 * WelcomeScreen.act, which this screen uses.
	 */
	public static Login act;
	TextView login, forgotPassword, signup;
	EditText username, password;
	ImageView fb_btn, google_btn, twitter_btn;
	Session currentSession;
	/**
	 * setLogin fills these from the trimmed field text, and isValid reads username_tx, so setLogin
	 * has to run before isValid.
	 */
	String username_tx, password_tx;
	Dialog forgotPassDialog;
	FrameLayout loginlogo;
	boolean isFirst = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The default locale and resource configuration are switched before setContentView, so the
		// layout inflates with strings for Constants.languageToLoad.
		Locale locale = new Locale(Constants.languageToLoad);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		setContentView(R.layout.login);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		initVariable();
	}

	/**
	 * With no active session, an empty one is made first. An open session is cleared and handed
	 * straight to call(). Otherwise a read request is built for friends, email, profile and
	 * birthday, using SSO with a fallback, with this class as the callback.
	 */
	private void Facebook() {
		if (Session.getActiveSession() == null) {
			Session.setActiveSession(new Session.Builder(context).build());
		}
		if (Session.getActiveSession().isOpened()) {
			Session.getActiveSession().closeAndClearTokenInformation();
			call(Session.getActiveSession(), Session.getActiveSession().getState(), new FacebookException());
		} else if (!Session.getActiveSession().isOpened()) {
			Session.getActiveSession().closeAndClearTokenInformation();
			Session.OpenRequest op = new Session.OpenRequest(context);
			op.setLoginBehavior(SessionLoginBehavior.SSO_WITH_FALLBACK);
			List<String> permissions = new ArrayList<String>();
			permissions.add("user_friends");
			permissions.add("email");
			permissions.add("public_profile");
			permissions.add("user_birthday");
			op.setPermissions(permissions);
			op.setCallback(this);
			// The session that was just closed is replaced by a fresh one, and openForRead runs on
			// that new session.
			Session.setActiveSession(new Session.Builder(context).build());
			Session.getActiveSession().openForRead(op);
		}
	}

	private void initVariable() {
		// The welcome screen is closed before this screen sets itself up.
		checkAndCloseActivity(WelcomeScreen.act);
		context = this;
		act = this;
		messageDigest();
		checkForStoragePermission();
		Utils.setupUI(findViewById(R.id.rootLayout), context);
		// Setting this makes AsyncTaskApp deliver its results to AsynctaskResult in this activity.
		AsynctaskCallBackListner = this;
		username = (EditText) findViewById(R.id.username);
		password = (EditText) findViewById(R.id.password);
		login = (TextView) findViewById(R.id.loginbtn);
		loginlogo = (FrameLayout) findViewById(R.id.loginlogo);
		signup = (TextView) findViewById(R.id.signupbtn);
		forgotPassword = (TextView) findViewById(R.id.forgotPassword);
		login.setOnClickListener(this);
		signup.setOnClickListener(this);
		forgotPassword.setOnClickListener(this);
		fb_btn = (ImageView) findViewById(R.id.fb_btn);
		fb_btn.setOnClickListener(this);
		twitter_btn = (ImageView) findViewById(R.id.twitter_btn);
		twitter_btn.setOnClickListener(this);
		google_btn = (ImageView) findViewById(R.id.google_btn);
		google_btn.setOnClickListener(this);
		password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The Done key on the password field submits exactly as the login button does.
				// Returning false lets the keyboard's default handling go on.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					setLogin();
				}
				return false;
			}
		});
		username.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Next on the username field moves focus to the password field.
				if (actionId == EditorInfo.IME_ACTION_NEXT) {
					password.requestFocus();
				}
				return false;
			}
		});

	}

	public void setLogin() {
		TelephonyManager tel = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String networkOperator = tel.getNetworkOperator();
		if (!TextUtils.isEmpty(networkOperator)) {
			// The operator string holds the MCC in its first three digits and the MNC in the rest,
			// e.g. "310260" gives mcc 310 and mnc 260. The block is skipped when the string is
			// empty.
			int mcc = Integer.parseInt(networkOperator.substring(0, 3));
			int mnc = Integer.parseInt(networkOperator.substring(3));
		}
		username_tx = username.getText().toString().trim();
		password_tx = password.getText().toString().trim();
		// The connection is checked before the fields are validated, so an offline user gets the
		// no-internet dialog even when the fields are empty.
		if (Utils.checkNetworkConnection(context)) {
			if (isValid()) {
				// The provider is recorded as "custom" before the request is sent.
				setPrefrenceString("loginFrom", "custom");
				Bundle b = new Bundle();
				b.putString("userName", username_tx);
				b.putString("password", password_tx);
				b.putString("token_id", "1234");
				b.putString("device", "1");
				// The reply arrives in AsynctaskResult under the action "login".
				new AsyncTaskApp(true, AsynctaskCallBackListner, context, Constants.rootURL + Constants.login, "login")
						.execute(b);
			}
		} else {
			Utils.createSimpleDialog(context, Constants.error, Constants.noInternet, "OK");
		}

	}

	/**
	 * Checks run in order and stop at the first failure: an empty username shows its warning
	 * first, then an empty password. The method returns true only when both fields are filled.
	 */
	private boolean isValid() {
		boolean valid = false;
		if (username_tx.equalsIgnoreCase("")) {
			showToastS(getString(R.string.userName_warning));
		} else if (password.getText().toString().equalsIgnoreCase("")) {
			showToastS(getString(R.string.password_warning));
		} else
			valid = true;

		return valid;
	}

	@Override
	public void onClick(View v) {
		Bundle b = new Bundle();
		// The click is routed by view id. Only these six ids are handled, and any other view does
		// nothing.
		switch (v.getId()) {
		case R.id.loginbtn:
			setLogin();
			break;
		case R.id.fb_btn:
			Facebook();
			break;
		case R.id.twitter_btn:
			// The chosen provider is stored in preferences before SocialLogin opens.
			setPrefrenceString("loginFrom", "twitter");
			b.putString("social", "twitter");
			goToActivity(SocialLogin.class, null);
			break;
		case R.id.google_btn:
			setPrefrenceString("loginFrom", "google");
			b.putString("social", "google");
			goToActivity(SocialLogin.class, null);
			break;
		case R.id.signupbtn:
			goToActivity(SelectAccountType.class, null);
			break;
		case R.id.forgotPassword:
			goToActivity(ResetPassword.class, null);
			break;
		}
	}

	// Logs the key hash of each signing certificate of this app
	private void messageDigest() {
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				// Each certificate gets a fresh digest, so the hashes of different signatures are
				// never mixed. Each hash is Base64-encoded for the log.
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				String keyHash = Base64.encodeToString(md.digest(), Base64.DEFAULT);
				Log.d("===== KeyHash:1", keyHash);
				Utils.write("===== KeyHash:2" + keyHash);
			}

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void AsynctaskResult(String result, String action) {
		// An empty result is treated as a timeout, and neither action's branch runs.
		if (result.equalsIgnoreCase("")) {
			Utils.createSimpleDialog(context, "Error", "Connection timed out", "OK");
		} else {
			if (action.equals("login")) {
				try {
					Utils.write("token response received");
					JSONObject jobj = new JSONObject(result);
					// On "success" the "data" object is stored as the signed-in user, and this
					// screen is finished in favour of LoadingPage. Any other status shows the
					// server's message. JSON errors are only printed.
					if (jobj.getString("status").equalsIgnoreCase("success")) {
						storeLoginUser(jobj.getJSONObject("data"));
						gotoActivityWithfinish(LoadingPage.class, null);
					} else {
						showToastS(jobj.getString("message"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (action.equals("forget_password")) {
				// The dialog is dismissed before parsing, so it closes even when the reply is not
				// valid JSON.
				forgotPassDialog.dismiss();
				try {
					JSONObject obj = new JSONObject(result);
					showToastS(obj.getString("message"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void call(Session session, SessionState state, Exception exception) {
		// Opening, closed and failed states are ignored. Only an opened session goes on to the
		// profile request.
		if (!state.isOpened())
			return;
		Request request = Request.newMeRequest(Session.getActiveSession(), Login.this);
		// currentSession is kept only when the session has been granted at least one permission.
		if (Session.getActiveSession().getPermissions().size() > 0)
			currentSession = Session.getActiveSession();
		Bundle parameters = new Bundle();
		// The fields asked for here are the ones onCompleted reads: id, name, email and gender.
		parameters.putString("fields", "id,name,email,gender,birthday,picture");
		request.setParameters(parameters);

		request.executeAsync();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passing the result to the active session lets an SSO or dialog login finish, which in
		// turn fires call().
		Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
	}

	@Override
	public void onCompleted(GraphUser user, Response response) {
		// A null user skips the whole block, and only the response is logged.
		if (user != null) {
			System.out.println("user>>>>>> " + user);
			System.out.println("response>>>>>> " + response);
			if (Utils.checkNetworkConnection(context)) {

				try {
					setPrefrenceString("loginFrom", "fb");
					Bundle b = new Bundle();
					b.putString("facebookID", user.getId().toString());
					b.putString("userType", "1");
					// If the profile has no email, toString() on null throws, and the catch below
					// shows the "can't get details" toast.
					b.putString("email", user.getProperty("email").toString());
					// "male" in any letter case maps to "1", and every other value, including
					// "female", maps to "2".
					if (user.getProperty("gender").toString().equalsIgnoreCase("male")) {
						b.putString("gender", "1");
					} else {
						b.putString("gender", "2");
					}
					// The name is split on single spaces. "Ann Lee" gives first "Ann" and last
					// "Lee", while "Ann Marie Lee" gives three parts, so only first_name "Ann" is
					// set.
					String[] arr = user.getProperty("name").toString().split(" ");
					b.putString("first_name", arr[0]);
					if (arr.length == 2) {
						b.putString("last_name", arr[1]);
					}
					b.putString("token_id", "1234");
					b.putString("device", "1");
					String imageURL = "http://graph.facebook.com/" + user.getId().toString().trim() + "/picture?type=large";
					// The picture URL is URL-encoded as UTF-8 so it can be sent as a single
					// parameter value.
					b.putString("profile_photo", URLEncoder.encode(imageURL, "UTF-8"));
					Log.v("imageURL", imageURL);
					Utils.write("params  " + b);
					// The profile Bundle is handed to SocialLogin, and this screen is finished.
					gotoActivityWithfinish(SocialLogin.class, b);
				} catch (Exception e) {
					e.printStackTrace();
					showToastS("Sorry! we can't get details from this account.");
				}
			} else
				showToastS(Constants.noInternet);
		}
		Utils.write("response " + response);
	}
}
