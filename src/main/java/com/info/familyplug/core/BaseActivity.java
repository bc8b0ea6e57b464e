/*
 * Base class of the screens: onCreate records the activity, the listener and the screen width and
 * opens an Entity that onDestroy closes, so subclasses must call through to both. It wraps the
 * "FamilyPlugMessenger" preferences, stores the logged-in user from a server answer, and starts
 * screens with slide animations and the bundle under Intent.EXTRA_INTENT. It also requests
 * permissions, forwards ALL_PERMISSIONS results to the fragments, and turns content URIs into file
 * paths for image compression.
 */
package com.info.familyplug.core;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.info.familyplug.R;
import com.info.familyplug.constants.Constants;
import com.info.familyplug.constants.Entity;
import com.info.familyplug.constants.Utils;

import java.net.URLDecoder;

import org.json.JSONObject;

/**
 * Base activity of the screens, the twin of BaseFragments: a shared Entity, the preference helpers
 * on the "FamilyPlugMessenger" file and the screen changes with their animations.
 */
public class BaseActivity extends AppCompatActivity implements View.OnClickListener,
		AsyncTaskApp.AsynctaskListner {

	/**
	 * The storage request code that HomeFragment handles; the result is handed on to the fragments.
	 */
	protected static final int ALL_PERMISSIONS = 102;

	/**
	 * The activity itself, set in onCreate, so inner classes and helpers can reach it.
	 */
	public Activity context;
	/**
	 * Points at this activity; onClick and AsynctaskResult here do nothing, so a subclass
	 * overrides them to react to clicks and task results.
	 */
	public AsyncTaskApp.AsynctaskListner AsynctaskCallBackListner;
	protected Entity e;
	public int screenWidth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		AsynctaskCallBackListner = this;
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		e = new Entity(getApplicationContext());
		// An exception from open is only printed and creation goes on.
		try {
			e.open();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the Entity opened in onCreate.
		e.close();
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void AsynctaskResult(String result, String action) {

	}

	public void setPrefrenceInt(String key, int value) {
		SharedPreferences prefrence = getSharedPreferences("FamilyPlugMessenger", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefrence.edit();
		editor.putInt(key, value);
		// commit writes synchronously, so the value is stored before the method returns.
		editor.commit();
	}

	public int getPrefrenceInt(String key) {
		SharedPreferences sp = getSharedPreferences("FamilyPlugMessenger", Context.MODE_PRIVATE);
		// -1 stands for a missing key, so callers can't tell it from a stored -1.
		return sp.getInt(key, -1);
	}

	public String getPrefrenceString(String key) {
		SharedPreferences sp = getSharedPreferences("FamilyPlugMessenger", Context.MODE_PRIVATE);
		return sp.getString(key, "");
	}

	public void setPrefrenceString(String key, String value) {
		SharedPreferences prefrence = getSharedPreferences("FamilyPlugMessenger", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefrence.edit();
		editor.putString(key, value);
		editor.commit();
	}

	// to clear all SharedPreferences
	public void clearSharedPreferences() {
		SharedPreferences prefrence = getSharedPreferences("FamilyPlugMessenger", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefrence.edit();
		// Removes every key in the file, the stored login user included.
		editor.clear();
		editor.commit();
	}

	/**
	 * Stores the user that the service's login and socialAuth answer with.
	 */
	protected void storeLoginUser(JSONObject data) throws Exception {
		// getString and getInt throw when a key is missing, so one absent field stops the method
		// part-way, with the keys before it already saved, and the exception reaches the caller.
		setPrefrenceString("userID", data.getString("userID"));
		// The photo URL arrives URL-encoded and is stored decoded.
		setPrefrenceString("profile_photo", URLDecoder.decode(data.getString("profile_photo"), "UTF-8"));
		setPrefrenceString("mobileNo", data.getString("mobile_number"));
		setPrefrenceString("fName", data.getString("first_name"));
		// name joins first and last name with one space.
		setPrefrenceString("name", data.getString("first_name") + " " + data.getString("last_name"));
		setPrefrenceString("loginUsername", data.getString("userName"));
		setPrefrenceString("gender", data.getString("gender"));
		setPrefrenceString("password", data.getString("password"));
		// Stores one past the server's localMessageId: 41 is saved as 42.
		setPrefrenceInt("loginlocalMessageId", (data.getInt("localMessageId") + 1));
		setPrefrenceString("localLanguage", data.getString("preferredLanguageID"));
		// Updates the in-memory language along with the saved one.
		Constants.languageToLoad = data.getString("preferredLanguageID");
		setPrefrenceString("showProfilePhoto", data.getString("showProfilePhoto"));
		setPrefrenceString("showAge", data.getString("showAge"));
		setPrefrenceString("showAppearOnSearch", data.getString("showAppearOnSearch"));
		setPrefrenceString("loginUserbirth_date", data.getString("birth_date"));
		setPrefrenceString("loginUsercountry", data.getString("country"));
		setPrefrenceString("loginUserType", data.getString("userType"));
		setPrefrenceString("loginUseremail", data.getString("email"));
		// totalSeconds and tokens arrive as strings; a non-numeric value throws
		// NumberFormatException here.
		setPrefrenceInt("remainingSeconds", Integer.parseInt(data.getString("totalSeconds")));
		setPrefrenceInt("tokens", Integer.parseInt(data.getString("tokens")));
		// Not taken from the answer: every login resets this gap to 10000.
		setPrefrenceString("timeBetweenMsg", "10000");
		setPrefrenceString("lName", data.getString("last_name"));
	}

	/**
	 * Forward navigation: the new screen enters from the right while this one leaves to the left.
	 */
	protected void goToActivity(Class<?> classActivity, Bundle bundle) {
		startWithAnimation(classActivity, bundle, R.anim.animation_enter_from_right,
				R.anim.animation_leave_out_to_left);
	}

	protected void gotoActivityWithfinish(Class<?> classActivity, Bundle bundle) {
		goToActivity(classActivity, bundle);
		// finish follows the start, so the new screen is already requested when this one closes.
		finish();
	}

	/**
	 * Same animation as goToActivity.
	 */
	protected void openActivityRight(Class<?> classActivity, Bundle bundle) {
		goToActivity(classActivity, bundle);
	}

	protected void openActivityLeft(Class<?> classActivity, Bundle bundle) {
		// Backward direction, using the platform's own slide animations.
		startWithAnimation(classActivity, bundle, android.R.anim.slide_in_left,
				android.R.anim.slide_out_right);
	}

	private void startWithAnimation(Class<?> classActivity, Bundle bundle, int enter, int exit) {
		Utils.hideSoftKeyboard(this);
		Intent intent = new Intent(this, classActivity);
		// The bundle travels as one extra under Intent.EXTRA_INTENT, which receiving screens read
		// with getBundleExtra; a null bundle adds no extra.
		if (bundle != null) {
			intent.putExtra(Intent.EXTRA_INTENT, bundle);
		}
		startActivity(intent);
		// overridePendingTransition has to follow startActivity to apply to that transition.
		overridePendingTransition(enter, exit);
	}

	public void finishActivity() {
		Utils.hideSoftKeyboard(this);
		finish();
	}

	protected void checkAndCloseActivity(Activity mActivity) {
		// Skips null and activities already finishing, so finish is not called twice.
		if (null != mActivity && !mActivity.isFinishing()) {
			mActivity.finish();
		}
	}

	public void showToastS(String Message) {
		Toast.makeText(this, Message, Toast.LENGTH_SHORT).show();
	}

	public void showToastL(String Message) {
		Toast.makeText(this, Message, Toast.LENGTH_LONG).show();
	}

	public void enableView(int drawable, TextView view) {
		view.setEnabled(true);
		// The drawable goes above the text; 0 leaves the other three sides empty.
		view.setCompoundDrawablesWithIntrinsicBounds(0, drawable, 0, 0);
	}

	public void disableView(int drawable, TextView view) {
		view.setEnabled(false);
		view.setCompoundDrawablesWithIntrinsicBounds(0, drawable, 0, 0);
	}

	public void requestAllPermission() {
		// Camera, microphone and both storage permissions are asked for in one request under
		// ALL_PERMISSIONS.
		ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.CAMERA,
				Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE }, ALL_PERMISSIONS);
	}

	// Request code 0 is the one PersonalInfoFirst handles.
	public void requestCameraPermission() {
		ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.CAMERA }, 0);
	}

	public boolean checkForStoragePermission() {
		// Both read and write storage must be granted; otherwise all four permissions are
		// requested again and false comes back at once, before the user answers.
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
				&& ActivityCompat.checkSelfPermission(this,
						Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
			return true;
		}
		requestAllPermission();
		return false;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
			@NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only the ALL_PERMISSIONS result goes on to every attached fragment; other codes stop at
		// super.
		if (requestCode == ALL_PERMISSIONS) {
			for (Fragment fragment : getSupportFragmentManager().getFragments()) {
				fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
			}
		}
	}

	public String getRealPathFromURI(Uri contentUri) {
		// Asks the provider for the MediaStore DATA column; with no cursor, or no row, the URI's
		// own path is used instead.
		Cursor cursor = getContentResolver().query(contentUri,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor == null) {
			return contentUri.getPath();
		}
		String path = cursor.moveToFirst() ? cursor.getString(0) : contentUri.getPath();
		cursor.close();
		return path;
	}

	public String getPath(Uri uri) {
		// file URIs already hold a path; any other scheme goes through the content query.
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		return getRealPathFromURI(uri);
	}

	public String compressImage(Context context, String filePath) {
		// Passes the context on unchanged.
		return Utils.compressImage(context, filePath);
	}
}
