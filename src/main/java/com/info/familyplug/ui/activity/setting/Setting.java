/*
 * Menu fragment of five rows, each opening one screen through goToActivity: MyProfile, Friend,
 * Language, FAQ and Email. It keeps only its root view, and takes the host activity in
 * onCreateView, by which time the fragment is attached.
 */
package com.info.familyplug.ui.activity.setting;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.info.familyplug.R;
import com.info.familyplug.constants.Constants;
import com.info.familyplug.core.BaseFragments;

import java.util.Locale;

/**
 * The Me tab of HomeScreen: leads to the profile, friends, language, FAQ and support email screens.
 */
public class Setting extends BaseFragments {
	View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Read here because the locale change just below goes through the host activity.
		activity = getActivity();
		Locale locale = new Locale(Constants.languageToLoad);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		// Updates the host activity's resources, so the language applies to the whole activity,
		// not just this fragment's views.
		activity.getResources().updateConfiguration(config, activity.getResources().getDisplayMetrics());
		rootView = inflater.inflate(R.layout.setting, container, false);
		initVariable();
		return rootView;
	}

	/**
	 * Must run after the inflate in onCreateView, since it looks the rows up in rootView.
	 */
	private void initVariable() {
		rootView.findViewById(R.id.setting_my_profile).setOnClickListener(this);
		rootView.findViewById(R.id.setting_friends).setOnClickListener(this);
		rootView.findViewById(R.id.setting_language).setOnClickListener(this);
		rootView.findViewById(R.id.setting_faq).setOnClickListener(this);
		rootView.findViewById(R.id.setting_email).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_my_profile:
			goToActivity(MyProfile.class, null);
			break;
		case R.id.setting_friends:
			goToActivity(Friend.class, null);
			break;
		case R.id.setting_language:
			goToActivity(Language.class, null);
			break;
		case R.id.setting_faq:
			goToActivity(FAQ.class, null);
			break;
		case R.id.setting_email:
			goToActivity(Email.class, null);
			break;
		default:
			break;
		}
	}
}
