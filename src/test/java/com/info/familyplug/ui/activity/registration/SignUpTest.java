/*
 * Walks registration from the welcome screen through account type, phone verification and the two
 * personal-info screens, then checks the stored account, the preferences, the uploaded photo and
 * the token grant. Two helpers act the parts of the user and of other apps. requestCode picks a
 * country, asks for a code and reads back the code the server issued. takePhoto plays the camera
 * by writing a JPEG into the MediaStore entry that the capture intent names. The second test uses
 * start to open each later screen directly with the extras the previous screen would pass, so that
 * each validation rule is hit on its own.
 */
package com.info.familyplug.ui.activity.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.Spinner;
import android.widget.TextView;

import com.info.familyplug.AppTestCase;
import com.info.familyplug.R;
import com.info.familyplug.ui.activity.home.HomeScreen;
import com.info.familyplug.ui.activity.login.LoadingPage;
import com.info.familyplug.ui.activity.login.WelcomeScreen;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SignUpTest extends AppTestCase {

	@Test
	public void signsUpWithAPhotoAndLandsOnHome() throws Exception {
		WelcomeScreen welcome = Robolectric.buildActivity(WelcomeScreen.class).setup().get();
		click(welcome, R.id.welcome_signup_btn);
		SelectAccountType accountType = next(welcome, SelectAccountType.class);
		click(accountType, R.id.general_account_btn);
		NumberVerify number = next(accountType, NumberVerify.class);
		// The code is requested first, so the verify field gets exactly the code the server issued
		// for the full number.
		type(number, R.id.verify_code, requestCode(number, "1708880001"));
		click(number, R.id.continuebtn);

		PersonalInfoFirst first = next(number, PersonalInfoFirst.class);
		type(first, R.id.firstname, "Ida");
		type(first, R.id.lastname, "Stone");
		type(first, R.id.username, "ida_su");
		click(first, R.id.female_btn);
		takePhoto(first);
		click(first, R.id.continuebtn);

		PersonalInfoSecond second = next(first, PersonalInfoSecond.class);
		type(second, R.id.email, "ida@example.org");
		type(second, R.id.reg_password, "pass-ida");
		type(second, R.id.confirm_pw, "pass-ida");
		click(second, R.id.checkPermission);
		click(second, R.id.createAccount);
		LoadingPage loading = next(second, LoadingPage.class);

		Map<String, String> user = server.user("ida_su");
		assertEquals(user.get("userID"), prefs("userID"));
		assertEquals("Ida Stone", prefs("name"));
		// The stored number is the prefix 49 plus the typed digits: requestCode selected Germany,
		// so "1708880001" becomes "491708880001".
		assertEquals("491708880001", user.get("mobile_number"));
		// The female button maps to gender "2", and the general account button maps to userType
		// "1".
		assertEquals("2", user.get("gender"));
		assertEquals("1", user.get("userType"));
		assertEquals("ida@example.org", user.get("email"));
		assertEquals(user.get("profile_photo"), prefs("profile_photo"));
		// The photo is fetched back from its stored address. A height of 48 matches the 64-by-48
		// JPEG that takePhoto wrote, so the image itself reached the server.
		try (InputStream photo = new URL(user.get("profile_photo")).openStream()) {
			assertEquals(48, ImageIO.read(photo).getHeight());
		}
		// A new account gets its 40 tokens on the way in.
		waitFor(() -> prefsInt("tokens") == 40);
		// The server copy is read only after the preference has reached 40, so the grant has
		// finished by then.
		assertEquals("40", server.user("ida_su").get("tokens"));
		next(loading, HomeScreen.class);
		// A login with the chosen password shows that the account can sign in, not merely that it
		// is stored.
		assertEquals("success", post("login", "userName", "ida_su", "password", "pass-ida", "token_id", "1",
				"device", "1").getString("status"));
	}

	/** Picks Germany, asks for a code for the number and returns the code that the service sent. */
	private static String requestCode(NumberVerify screen, String number) {
		((Spinner) screen.findViewById(R.id.spinner1)).setSelection(CountryCodes.getIndexBYcODE("DE"), false);
		// The spinner is set without animation, and idling the main looper runs its selection
		// callback before the number is typed.
		shadowOf(Looper.getMainLooper()).idle();
		type(screen, R.id.mobile_number, number);
		click(screen, R.id.getCode);
		// Sending is asynchronous, so the test waits for the alert carrying the verify message,
		// then reads the code the server keeps under the prefixed number.
		waitFor(() -> screen.getString(R.string.verifyMsg)
				.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		return server.code("49" + number);
	}

	/** The camera app's part: it writes a JPEG to the MediaStore entry that the intent names. */
	private static void takePhoto(Activity activity) throws Exception {
		// The camera feature is switched on before the tap, so the screen sees a camera on the
		// device.
		shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		click(activity, R.id.profilePhoto);
		ShadowDialog.getLatestDialog().findViewById(R.id.takephoto).performClick();
		Intent capture = shadowOf(activity).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		Uri entry = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Into the file that the MediaStore keeps for the entry.
		try (Cursor row = activity.getContentResolver().query(entry, new String[] { MediaStore.Images.Media.DATA },
				null, null, null)) {
			// The data column gives the file path behind the entry. The JPEG written there is what
			// the screen must read once the result arrives.
			row.moveToFirst();
			write(new File(row.getString(0)), jpeg(64, 48));
		}
		// The result carries no data intent, so the screen has to find the image through the URI
		// it put into the capture intent.
		shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
	}

	@Test
	public void refusesAWrongCodeATakenNameABadEmailUnequalPasswordsAndAnUntickedBox() throws Exception {
		register("taken_su", "pw", "491708880002");
		Bundle extras = new Bundle();
		extras.putBoolean("isGeneral", true);
		NumberVerify number = start(NumberVerify.class, extras);
		String code = requestCode(number, "1708880003");
		// Whatever code was sent, a different four-digit code is typed, so the check is certain to
		// fail.
		type(number, R.id.verify_code, code.equals("0000") ? "1111" : "0000");
		click(number, R.id.continuebtn);
		assertEquals(number.getString(R.string.invalidCodeWarning), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(number).getNextStartedActivity());

		// All the extras go into one Bundle, so each later screen also receives the keys set for
		// the screens before it.
		extras.putString("MobileNo", "491708880003");
		PersonalInfoFirst first = start(PersonalInfoFirst.class, extras);
		type(first, R.id.firstname, "Jo");
		type(first, R.id.lastname, "Vale");
		// The name differs from the registered "taken_su" only in case, and it is still expected
		// to be refused.
		type(first, R.id.username, "Taken_SU");
		click(first, R.id.continuebtn);
		waitFor(() -> first.getString(R.string.username_exist).equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(first).getNextStartedActivity());

		// An empty ImagePath stands for a signup without a photo.
		extras.putString("ImagePath", "");
		extras.putInt("gender", 1);
		extras.putString("firstName", "Jo");
		extras.putString("lastName", "Vale");
		extras.putString("userName", "jo_su");
		PersonalInfoSecond second = start(PersonalInfoSecond.class, extras);
		TextView warning = second.findViewById(R.id.step3_warning_text);
		type(second, R.id.email, "jo@example.org");
		type(second, R.id.reg_password, "pw-jo");
		type(second, R.id.confirm_pw, "pw-jo");
		click(second, R.id.createAccount);
		// The permission box is checked before the other rules: with a valid email and matching
		// passwords, an unticked box alone blocks account creation.
		assertEquals("Please accept permission!", ShadowToast.getTextOfLatestToast());
		click(second, R.id.checkPermission);
		type(second, R.id.email, "jo-example.org");
		click(second, R.id.createAccount);
		assertEquals(second.getString(R.string.email_warning), warning.getText().toString());
		type(second, R.id.email, "jo@example.org");
		type(second, R.id.confirm_pw, "pw-joe");
		click(second, R.id.createAccount);
		assertEquals(second.getString(R.string.password_mismatch_warning), warning.getText().toString());
		// Idling runs any posted work first, so the null checks prove that no screen was started
		// and no account was created.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(second).getNextStartedActivity());
		assertNull(server.user("jo_su"));
	}

	/** Starts the screen with the extras that the screen before hands on. */
	private static <T extends Activity> T start(Class<T> screen, Bundle extras) {
		// The extras travel as a Bundle stored under EXTRA_INTENT in the starting intent.
		return Robolectric.buildActivity(screen, new Intent().putExtra(Intent.EXTRA_INTENT, extras)).setup().get();
	}
}
