/*
 * Lets the user view their profile and reach the related settings screens, and handles account
 * deletion. onCreate applies the saved language, inflates the layout and calls initVariable, which
 * binds the rows to this activity's onClick and shows the password row only for accounts not
 * signed in through google, fb or twitter. onResume reloads the photo and name from preferences
 * each time the screen returns. Deletion takes one of two paths: social logins build a
 * confirmation dialog whose OK sends a delete_account request, and other logins open
 * DeleteAccount. On a success status, AsynctaskResult clears preferences, opens Login and closes
 * this screen and HomeScreen.act.
 */
package com.info.familyplug.ui.activity.setting;

import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.info.familyplug.R;
import com.info.familyplug.constants.Constants;
import com.info.familyplug.constants.Utils;
import com.info.familyplug.core.AsyncTaskApp;
import com.info.familyplug.core.BaseActivity;
import com.info.familyplug.core.WebImageLoader;
import com.info.familyplug.custom_view.CircleImageView;
import com.info.familyplug.ui.activity.home.HomeScreen;
import com.info.familyplug.ui.activity.login.Login;

import java.util.Locale;

import org.json.JSONObject;

public class MyProfile extends BaseActivity {
	CircleImageView profile_photo;
	LinearLayout delete_account, editProfile, change_pw, play_pfre, upgrade_account,privacy;
	ImageView back_btn;
	TextView loginUsername;
	WebImageLoader imageLoder;
	AQuery image;
	/**
	 * Holds the most recently initialised instance; it is assigned in initVariable.
	 */
	public static MyProfile act;
	/**
	 * Login source read from the "loginFrom" preference at init; isValid compares against it.
	 */
	String social;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The locale must be applied before setContentView, because views that are already
		// inflated keep the strings they resolved.
		Locale locale = new Locale(Constants.languageToLoad); 
    	Locale.setDefault(locale);
    	Configuration config = new Configuration();
    	config.locale = locale;
    	getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		setContentView(R.layout.my_profile);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		initVariable();
	}
	
	/**
	 * @category for intialization 
	 */
	public void initVariable() {
		// The callback listener must be set before deleteAccount runs, because that method passes
		// this field to AsyncTaskApp.
		AsynctaskCallBackListner = this;
		context = this;
		act = this;
		imageLoder = new WebImageLoader(context);
		profile_photo = (CircleImageView) findViewById(R.id.profile_photo);
		
		delete_account = (LinearLayout) findViewById(R.id.delete_account);
		delete_account.setOnClickListener(this);
		
		privacy = (LinearLayout) findViewById(R.id.privacy);
		privacy.setOnClickListener(this);
		
		change_pw = (LinearLayout) findViewById(R.id.change_pw);
		change_pw.setOnClickListener(this);
		
		play_pfre = (LinearLayout) findViewById(R.id.play_pfre);
		play_pfre.setOnClickListener(this);
		
		upgrade_account = (LinearLayout) findViewById(R.id.upgrade_account);
		upgrade_account.setOnClickListener(this);
		
		editProfile = (LinearLayout) findViewById(R.id.editProfile);
		editProfile.setOnClickListener(this);
		
		back_btn = (ImageView) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(this);
		
		loginUsername = (TextView) findViewById(R.id.profile_sreen_name);

		// The match ignores case, so "FB" also hides the row. Any other value, including an empty
		// one, shows the password row and its divider.
		if(!getPrefrenceString("loginFrom").equalsIgnoreCase("google") && !getPrefrenceString("loginFrom").equalsIgnoreCase("fb") && !getPrefrenceString("loginFrom").equalsIgnoreCase("twitter")){
			change_pw.setVisibility(View.VISIBLE);
			findViewById(R.id.changePwView).setVisibility(View.VISIBLE);
		}else{
			change_pw.setVisibility(View.GONE);
			findViewById(R.id.changePwView).setVisibility(View.GONE);
		}
		social = getPrefrenceString("loginFrom");

	}
	
	/**
	 * @category     to chnage image size
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Utils.write("..................onResume");
		image =new AQuery(context);
		// The photo is scaled to 27% of the screen width. For example, 1080 * .27 = 291.6, which
		// truncates to 291 px. R.drawable.user is the fallback image.
		int targetWidth=(int) (screenWidth*.27);
		Utils.write("..................onResume  "+getPrefrenceString("name"));
		image.id(profile_photo).image(getPrefrenceString("profile_photo"),true,true,
				targetWidth,R.drawable.user);
		
		// The name is reset on every resume, not only at creation, so it reflects the preference
		// as it stands now.
		loginUsername.setText(getPrefrenceString("name"));
	
	}

	/**
	 * @category     Onclick listner
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finishActivity();
			break;
		case R.id.play_pfre:
			goToActivity(PlayingPreferences.class, null);
			break;
		case R.id.editProfile:
			goToActivity(EditProfile.class, null);
			break;
		case R.id.upgrade_account:
			goToActivity(Balance.class, null);
			break;
		case R.id.change_pw:
			goToActivity(ChangePassword.class, null);
			break;
		case R.id.privacy:
			goToActivity(Privacy.class, null);
			break;
		case R.id.delete_account:
			// A social login takes the confirmation path; every other login opens the
			// DeleteAccount screen.
			if (isValid()) {
				deleteAcountDialog();
			} else {
				goToActivity(DeleteAccount.class, null);
			}
			break;
		default:
			break;
		}
	}
	/**
	 * @method deleteAcountDialog
	 * @category   : this method for delete account dialog
	 */
	private void deleteAcountDialog() {
		
		// Reuses the cancel-request dialog layout and replaces its heading and message with the
		// delete-account texts.
		final Dialog deleteAcountDialog=Utils.createCustomDialog(context,R.layout.dialog_cancel_request);
		TextView messageText=(TextView) deleteAcountDialog.findViewById(R.id.messageText);
		TextView headText=(TextView) deleteAcountDialog.findViewById(R.id.headText);
		headText.setText(getResources().getString(R.string.delete_account));
		messageText.setText(context.getResources().getString(R.string.delete_account_text));
		TextView ok_btn=(TextView) deleteAcountDialog.findViewById(R.id.ok_btn);
		TextView cancel_btn=(TextView) deleteAcountDialog.findViewById(R.id.cancel_btn);
		ok_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.write("account delete account call ");
				// The request runs asynchronously and its reply arrives in AsynctaskResult, so the
				// dialog is dismissed without waiting.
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
	/**
	 * @method deleteAccount
	 */
	private void deleteAccount() {
		Utils.write("jordan account delete account");
		Bundle b=new Bundle();
		// The password is sent empty; this method is reached only through the social-login branch.
		b.putString("password","");
		b.putString("userID", getPrefrenceString("userID"));
		// The action tag "delete_account" is what AsynctaskResult matches to handle the reply.
		new AsyncTaskApp(true,AsynctaskCallBackListner, context,Constants.rootURL + Constants.delete_account, "delete_account").execute(b);	
	}

	private boolean isValid() { 
        // The value is trimmed and compared without case, so " Google " returns true.
        if (social.trim().equalsIgnoreCase("fb")
                || social.trim().equalsIgnoreCase("twitter")
                ||social.trim().equalsIgnoreCase("google")) {
            return true;
        }
        return false;
    }



	@Override
	public void AsynctaskResult(String response, String action) {
		Utils.write("account delete account response out===="+response);

		if(action.equals("delete_account"))
		{
			try{
				JSONObject jobj= new JSONObject(response);
				if(jobj.getString("status").equalsIgnoreCase("success"))
				{
					Utils.write("jordan account delete account response in");
					// Stored data is cleared before Login opens. This screen is then finished, and
					// HomeScreen.act is passed to checkAndCloseActivity.
					clearSharedPreferences();
					goToActivity(Login.class, null);
					finishActivity();
					checkAndCloseActivity(HomeScreen.act);
				}
				else{
					showToastS(jobj.getString("message"));
				}
			}
			catch (Exception e) {
				e.printStackTrace();
				showToastS(e.getMessage());
			}
		}
	}
}
