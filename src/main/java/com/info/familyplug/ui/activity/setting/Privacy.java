/*
 * Shows and updates three privacy flags: profile photo, age and appearing in search. initVariable
 * reads the stored flags and sets the checkboxes; a stored "0" means checked. Update sends the
 * checkbox states back in the same encoding with the userID. A success reply stores the server's
 * values and closes the screen. The policy link opens in a browser.
 */
package com.info.familyplug.ui.activity.setting;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.info.familyplug.R;
import com.info.familyplug.constants.Constants;
import com.info.familyplug.constants.Utils;
import com.info.familyplug.core.AsyncTaskApp;
import com.info.familyplug.core.BaseActivity;
import com.info.familyplug.custom_view.CircleImageView;

import java.util.Locale;

import org.json.JSONObject;

public class Privacy extends BaseActivity{
	ImageView back_btn;
	LinearLayout friends_btn, about_btn, account_btn, language_btn, support_btn;
	CheckBox check_age, check_appearonsearch, check_profilePic;
	TextView update, privacy_policy;
	CircleImageView profile_photo;
	/**
	 * Raw preference strings in which "0" means the matching checkbox is checked.
	 */
	String showPic,showAge,appearOnerch;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Locale locale = new Locale(Constants.languageToLoad); 
    	Locale.setDefault(locale);
    	Configuration config = new Configuration();
    	config.locale = locale;
    	getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		setContentView(R.layout.privacy);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		initVariable();
	}

	public void initVariable() {
		context = this;
		AsynctaskCallBackListner=this;
			// The flags are read before the checkboxes are bound, because the code just below
			// turns them into check states.
			showPic=getPrefrenceString("showProfilePhoto");
			showAge=getPrefrenceString("showAge");
			appearOnerch=getPrefrenceString("showAppearOnSearch");
		
		back_btn = (ImageView) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(this);
		
		update = (TextView) findViewById(R.id.update);
		update.setOnClickListener(this);
		
		privacy_policy = (TextView) findViewById(R.id.privacy_policy);
		privacy_policy.setOnClickListener(this);
		
		check_appearonsearch=(CheckBox)findViewById(R.id.check_appearonsearch);
		check_profilePic=(CheckBox)findViewById(R.id.check_profilePic);
		check_age=(CheckBox)findViewById(R.id.check_age);
		
		// Only "0" checks the box; "1", an empty string or any other value leaves it unchecked.
		if (showPic.equalsIgnoreCase("0")) {
			check_profilePic.setChecked(true);
		} else {
			check_profilePic.setChecked(false);
		}
		if (showAge.equalsIgnoreCase("0")) {
			check_age.setChecked(true);
		} else {
			check_age.setChecked(false);
		}
		if (appearOnerch.equalsIgnoreCase("0")) {
			check_appearonsearch.setChecked(true);
		} else {
			check_appearonsearch.setChecked(false);
		}
		Utils.write("showPic  "+showPic);
		Utils.write("showAge  "+showAge);
		Utils.write("appearOnerch  "+appearOnerch);
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finishActivity();
			break;
		case R.id.update:
			updatePrivacy();
			break;
		case R.id.privacy_policy:
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://policy.example/node/88"));
            startActivity(browserIntent);
			break;
			
		default:
			break;
		}
	}

	/**
	 * This is the inverse of the init mapping: checked gives "0" and unchecked gives "1", so an
	 * untouched box resends its stored value.
	 */
	private String getIsChecked(CheckBox cb){
		if(cb.isChecked()==true)
			return "0";
		else
			return "1";
		
	}
	
	private void updatePrivacy() {
		Bundle params = new Bundle();
		params.putString("showProfilePhoto", getIsChecked(check_profilePic));
		params.putString("showAge", getIsChecked(check_age));
		params.putString("showAppearOnSearch", getIsChecked(check_appearonsearch));
		// Example: with only age checked, the request sends showProfilePhoto=1, showAge=0,
		// showAppearOnSearch=1 and the stored userID.
		params.putString("userID", getPrefrenceString("userID"));
		// Without a connection, no request is made and an error dialog is shown instead.
		if (Utils.checkNetworkConnection(context))
			new AsyncTaskApp(true,AsynctaskCallBackListner, context,Constants.rootURL + Constants.update_user, "update_user").execute(params);
		else
			Utils.createSimpleDialog(context, Constants.error, Constants.noInternet, "OK");
	}
	
	@Override
	public void AsynctaskResult(String response, String action) {
		Utils.write(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>    "+action);
		if (action.equals("update_user")) {
			try {
				JSONObject jobj = new JSONObject(response);
				if (jobj.getString("status").equalsIgnoreCase("success")) {
						// The preferences take the values from the response's data object, not
						// from the checkboxes. The screen closes only on success; otherwise the
						// server message is toasted and the screen stays open.
						setPrefrenceString("showProfilePhoto", jobj.getJSONObject("data").getString("showProfilePhoto"));
						setPrefrenceString("showAge", jobj.getJSONObject("data").getString("showAge"));
						setPrefrenceString("showAppearOnSearch",jobj.getJSONObject("data").getString("showAppearOnSearch"));
						finishActivity();
					}
				else
					showToastS(jobj.getString("message"));
			} catch (Exception e) {
				// Parse failures are only printed, so the screen stays open and no message
				// appears.
				e.printStackTrace();
			}
		}
	}
}
