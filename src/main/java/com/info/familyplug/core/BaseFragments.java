/*
 * Gives fragments shared helpers for dialogs, toasts, activity navigation with slide animations,
 * and typed reads and writes to the private "FamilyPlugMessenger" SharedPreferences file. onCreate
 * opens an Entity on the application context and stores the host activity, and onDestroy closes
 * the Entity. The helpers all go through the activity field, so they work only after onCreate has
 * run.
 */
package com.info.familyplug.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.info.familyplug.R;
import com.info.familyplug.constants.Entity;
import com.info.familyplug.constants.Utils;

@SuppressLint("NewApi")
public class BaseFragments extends Fragment implements View.OnClickListener {

	protected Entity e;
	public Activity activity;

	/**
	 * Builds and shows a title-less dialog with a transparent window background. It is made
	 * non-cancelable, so Back does not dismiss it and the caller must dismiss the returned dialog.
	 */
	public Dialog createCancelableCustomDialog(int layoutid) {
		Dialog d = new Dialog(activity);
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		d.setCancelable(false);
		d.setContentView(layoutid);
		d.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		d.show();
		return d;
	}

	public void setPrefrenceInt(String key, int value) {
		SharedPreferences prefrence = activity.getSharedPreferences(
				"FamilyPlugMessenger", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefrence.edit();
		editor.putInt(key, value);
		// commit writes synchronously on the calling thread.
		editor.commit();
	}

	public int getPrefrenceInt(String key) {
		SharedPreferences sp = activity.getSharedPreferences(
				"FamilyPlugMessenger", Context.MODE_PRIVATE);
		// A missing key reads as -1, so a stored -1 cannot be told apart from no value.
		int data = sp.getInt(key, -1);
		return data;
	}

	public String getPrefrenceString(String key) {
		SharedPreferences sp = activity.getSharedPreferences(
				"FamilyPlugMessenger", Context.MODE_PRIVATE);
		// A missing key reads as an empty string.
		String data = sp.getString(key, "");
		return data;
	}

	protected ProgressDialog showProgressDialog(String Message) {
		ProgressDialog progressDialog = new ProgressDialog(activity);
		progressDialog.setMessage(Message);
		progressDialog.setCancelable(false);
		progressDialog.show();
		return progressDialog;
	}

	/**
	 * Works like createCancelableCustomDialog but keeps the dialog's default cancelability, so
	 * Back can dismiss it.
	 */
	public Dialog createCustomDialog(int layoutid) {
		Dialog d = new Dialog(activity);
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		d.setContentView(layoutid);
		d.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		d.show();
		return d;
	}

	@Override
	public void onClick(View v) {

	}

	public void showToastS(String Message) {
		Toast.makeText(activity, Message, Toast.LENGTH_SHORT).show();
	}

	public void showToastL(String Message) {
		Toast.makeText(activity, Message, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	public void setPrefrenceString(String key, String value) {
		SharedPreferences prefrence = activity.getSharedPreferences(
				"FamilyPlugMessenger", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefrence.edit();
		editor.putString(key, value);
		editor.commit();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		e = new Entity(getContext().getApplicationContext());
		// An open failure is only printed; e is kept and is still closed in onDestroy.
		try {
			e.open();
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		super.onCreate(savedInstanceState);

		// activity is assigned only here, after super.onCreate, and the helpers above and below
		// dereference it.
		activity = getActivity();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		e.close();
	}

	protected void goToActivity(Class<?> classActivity, Bundle bundle) {
		Utils.hideSoftKeyboard(activity);
		Intent intent = new Intent(activity, classActivity);
		if (bundle != null) {
			// The bundle travels under the Intent.EXTRA_INTENT key, so the started activity must
			// read it from that extra.
			intent.putExtra(Intent.EXTRA_INTENT, bundle);
		}
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.animation_enter_from_right,
				R.anim.animation_leave_out_to_left);
	}

	protected void gotoActivityWithfinish(Class<?> classActivity, Bundle bundle) {
		Intent intent = new Intent(activity, classActivity);
		if (bundle != null) {
			intent.putExtra(Intent.EXTRA_INTENT, bundle);
		}
		Utils.hideSoftKeyboard(activity);
		activity.startActivity(intent);
		activity.finish();
		// The transition override follows startActivity and finish, so it applies to the
		// transition those two calls start.
		activity.overridePendingTransition(R.anim.animation_enter_from_right,
				R.anim.animation_leave_out_to_left);

	}

	public void finishActivity() {
		Utils.hideSoftKeyboard(activity);
		activity.finish();

	}

	protected void checkAndCloseActivity(Activity mActivity) {
		// <---------------To check And Activity is finishing--------->
		if (null != mActivity && !mActivity.isFinishing()) {
			mActivity.finish();
		}
		// <----Close the Activity----->

	}

	// <--------To store value in Satrefrence---------------------->
	public void setPrefrence(String key, String value) {
		// Writes the same way as setPrefrenceString, and getPrefrence reads the same file as
		// getPrefrenceString, so the two pairs are interchangeable.
		SharedPreferences prefrence = activity.getSharedPreferences(
				"FamilyPlugMessenger", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefrence.edit();
		editor.putString(key, value);
		editor.commit();
	}

	// <----------------to get value from shared prefrence--->
	public String getPrefrence(String key) {
		SharedPreferences prefrence = activity.getSharedPreferences(
				"FamilyPlugMessenger", Context.MODE_PRIVATE);
		String data = prefrence.getString(key, "");
		return data;
	}

	public void setPrefrencebool(String key, boolean dft) {
		SharedPreferences prefrence = activity.getSharedPreferences(
				"FamilyPlugMessenger", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefrence.edit();
		editor.putBoolean(key, dft);
		editor.commit();
	}

	public boolean getPrefrencebool(String key) {
		SharedPreferences preferencce = activity.getSharedPreferences(
				"FamilyPlugMessenger", Context.MODE_PRIVATE);
		// A missing key reads as true, so flags default to on.
		boolean data = preferencce.getBoolean(key, true);
		return data;
	}

	// to clear all SharedPreferences
	public void clearSharedPreferences() {
		SharedPreferences prefrence = activity.getSharedPreferences(
				"FamilyPlugMessenger", Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = prefrence.edit();
		// clear removes every key in this preference file, including values written by any other
		// code that uses the same file name.
		editor.clear();
		editor.commit();
	}

}
