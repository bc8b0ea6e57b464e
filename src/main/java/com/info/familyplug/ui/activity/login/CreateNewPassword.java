/*
 * Sets a new password for the userId passed in by the previous screen, then winds down the login
 * and reset screens. The Done button and the keyboard Done action both run isValid and then post
 * userID and password to updateUserPassword. On success with no live Login screen, it chains a
 * logout request; when that succeeds it stops BackService, clears preferences and opens Login.
 * With Login alive, it clears preferences directly. In both cases it finishes itself and closes
 * the other screens held in static act fields.
 */
package com.info.familyplug.ui.activity.login;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.info.familyplug.R;
import com.info.familyplug.constants.Constants;
import com.info.familyplug.constants.CustomEditText;
import com.info.familyplug.constants.Utils;
import com.info.familyplug.core.AsyncTaskApp;
import com.info.familyplug.core.BaseActivity;
import com.info.familyplug.ui.activity.home.BackService;
import com.info.familyplug.ui.activity.home.HomeScreen;
import com.info.familyplug.ui.activity.setting.ChangePassword;
import com.info.familyplug.ui.activity.setting.MyProfile;

import java.util.Locale;

import org.json.JSONObject;

public class CreateNewPassword extends BaseActivity {
	/**
	 * Static handle to the running instance, set in initVariable.
	 */
	public static CreateNewPassword act;
	TextView done_btn;
	TextView signup;
	ImageView back_btn,twitter_btn,google_btn;
	TextView forgotPassword;
	CustomEditText new_pw , retype_new_pw;
	FrameLayout loginlogo;
	boolean isFirst = true;
	/**
	 * Filled by isValid; both submit paths read password_tx right after it returns true.
	 */
	String password_tx,confirm_pw_tx;
	String userId ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Locale locale = new Locale(Constants.languageToLoad);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getBaseContext().getResources().updateConfiguration(config,
				getBaseContext().getResources().getDisplayMetrics());
		//Set language done
		
		setContentView(R.layout.create_new_password);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		initVariable();
		Utils.write("login context  "+Login.act);
	}
	
	private void initVariable() {
		context = this;
		act = this;
		Utils.setupUI(findViewById(R.id.newPassRootLayout), context);
		AsynctaskCallBackListner = this;
		new_pw = (CustomEditText) findViewById(R.id.new_pw);
		retype_new_pw = (CustomEditText) findViewById(R.id.retype_new_pw);
		done_btn = (TextView) findViewById(R.id.done_btn);
		Bundle extras = getIntent().getBundleExtra(Intent.EXTRA_INTENT);
		// userId comes from a row tap in ChooseAccount; if the extras bundle is missing, extras is
		// null and this line throws.
		userId = extras.getString("userId");
		
		// Repeats done_btn's logic, so the keyboard Done action on the confirmation field
		// validates and submits the same request.
		retype_new_pw.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                	if(isValid()){
						Bundle params = new Bundle();
						params.putString("userID", userId);
						params.putString("password", password_tx);
						// With no connection, no request is sent and an error dialog appears
						// instead.
						if (Utils.checkNetworkConnection(context))
							new AsyncTaskApp(true, AsynctaskCallBackListner, context, Constants.rootURL + Constants.updateUserPassword,"updateUserPassword").execute(params);
						else
							Utils.createSimpleDialog(context, Constants.error, Constants.noInternet, "OK");
                	}
                }
                // Returning false lets TextView's default Done handling run, which hides the soft
                // keyboard.
                return false;
            }
        });
		
		back_btn = (ImageView) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finishActivity();
			}
		});
		
		
		done_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(isValid()){
						Bundle params = new Bundle();
						params.putString("userID", userId);
						params.putString("password", password_tx);
						if (Utils.checkNetworkConnection(context))
							new AsyncTaskApp(true, AsynctaskCallBackListner, context, Constants.rootURL + Constants.updateUserPassword,"updateUserPassword").execute(params);
						else
							Utils.createSimpleDialog(context, Constants.error, Constants.noInternet, "OK");
				}
			}
		});
			
	}
	
	/**
	 * Checks in order and toasts only the first failure: empty new password, then empty
	 * confirmation, then a case-sensitive mismatch. For example, "abc" and "ABC" pass both empty
	 * checks but fail the match.
	 */
	private boolean isValid() {
		// Both texts are read into fields here so the callers submit exactly the values that were
		// validated.
		confirm_pw_tx =  retype_new_pw.getText().toString();
		password_tx = new_pw.getText().toString();
	
		 if (password_tx.equalsIgnoreCase("")) {
			 showToastS(getString(R.string.password_warning));
		}else if (confirm_pw_tx.equalsIgnoreCase("")) {
			showToastS(getString(R.string.confirmPW_warning));
		}else if(!confirm_pw_tx.equals(password_tx)){
			showToastS(getString(R.string.password_mismatch_warning));
		}
		else {
			return true;
		}
		return false;
	}
	
	@Override
	public void AsynctaskResult(String response,String action) {
		Utils.write("success");
		Utils.write("url  "+action);
		Utils.write("response  "+response);
				
		
		if(action.equals("updateUserPassword")){
			try {
				JSONObject jobj = new JSONObject(response);
					if(jobj.getString("status").equalsIgnoreCase("success")){
						// When Login is absent or finishing, cleanup is left to the chained logout
						// reply handled below; otherwise it happens right here.
						if(Login.act==null || Login.act.isFinishing()){
						Bundle params = new Bundle();
							// The logout userID comes from preferences, not from the userId used
							// for the password reset.
							params.putString("userID",getPrefrenceString("userID"));
							params.putString("token_id", "1234");
							if (Utils.checkNetworkConnection(context))
								new AsyncTaskApp(true, AsynctaskCallBackListner, context,
										Constants.rootURL + Constants.logout,"logout").execute(params);
							else
								Utils.createSimpleDialog(context, Constants.error, Constants.noInternet, "OK");
						}else{
						 // Preferences are cleared before the screens close; any act field whose
						 // screen never opened is still null when handed to checkAndCloseActivity.
						 clearSharedPreferences();
						  finishActivity();
							checkAndCloseActivity(ResetPassword.act);
							checkAndCloseActivity(Verify.act);
							checkAndCloseActivity(ChooseAccount.act);
							checkAndCloseActivity(ChangePassword.act);
							checkAndCloseActivity(MyProfile.act);
							checkAndCloseActivity(HomeScreen.act);
						}
					}else{
						// A reply without success shows the server's message and keeps this screen
						// open.
						showToastS(jobj.getString("message"));
					}
			} catch (Exception e) {
				e.printStackTrace();
			}			
		} else if(action.equals("logout")){
			try {
				JSONObject jobj = new JSONObject(response);
					if(jobj.getString("status").equalsIgnoreCase("success")){
						Intent i =new Intent(context, BackService.class);
						// BackService is stopped and preferences are cleared before any
						// navigation.
						stopService(i);
						 clearSharedPreferences();
						// Login is started only when no live instance exists, so a second copy is
						// not stacked on the one already open.
						if(Login.act==null || Login.act.isFinishing())
							goToActivity(Login.class, null);
						finishActivity();
							checkAndCloseActivity(ResetPassword.act);
							checkAndCloseActivity(Verify.act);
							checkAndCloseActivity(ChooseAccount.act);
							checkAndCloseActivity(ChangePassword.act);
							checkAndCloseActivity(MyProfile.act);
							checkAndCloseActivity(HomeScreen.act);
					}else{
						showToastS(jobj.getString("message"));
					}
			} catch (Exception e) {
				e.printStackTrace();
			}			
		}
	}
}
