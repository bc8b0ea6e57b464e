/*
 * Walks the forgotten-password flow from Login through ResetPassword, Verify, ChooseAccount and
 * CreateNewPassword against the test server. Two accounts share one mobile number, so the test
 * checks that the chosen account's password changes and the other's does not. It then logs in with
 * the new password on the same Login instance, which stays open throughout. A second test starts
 * ChooseAccount directly for a number that has no account.
 */
package com.info.familyplug.ui.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ListView;
import android.widget.Spinner;

import com.info.familyplug.AppTestCase;
import com.info.familyplug.R;
import com.info.familyplug.ui.activity.registration.CountryCodes;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ResetPasswordTest extends AppTestCase {

	@Test
	public void setsANewPasswordForAnAccountOnTheVerifiedNumber() throws Exception {
		register("fritz_rp", "old-pass", "491705550001");
		// Same number as fritz_rp, so the account list shows two entries.
		register("gina_rp", "her-pass", "491705550001");
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		click(login, R.id.forgotPassword);
		ResetPassword reset = next(login, ResetPassword.class);
		((Spinner) reset.findViewById(R.id.spinner2)).setSelection(CountryCodes.getIndexBYcODE("DE"), false);
		// Idling the main looper lets the spinner's country selection take effect before the
		// number is typed.
		shadowOf(Looper.getMainLooper()).idle();
		// Only the local part is typed; the country code comes from the spinner, and the server's
		// code is looked up under the full +49 number.
		type(reset, R.id.mobileNumber, "1705550001");
		click(reset, R.id.changePw);
		Verify verify = next(reset, Verify.class);

		String code = server.code("+491705550001");
		// Types whichever of "0000" and "1111" differs from the real code, so the first attempt is
		// always wrong.
		type(verify, R.id.verify_code, code.equals("0000") ? "1111" : "0000");
		click(verify, R.id.verify_btn);
		assertEquals(verify.getString(R.string.invalidCodeWarning), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(verify).getNextStartedActivity());
		type(verify, R.id.verify_code, code);
		click(verify, R.id.verify_btn);
		ChooseAccount choose = next(verify, ChooseAccount.class);

		ListView accounts = (ListView) choose.findViewById(R.id.accountList);
		// The accounts load asynchronously, and the list must show both before the first is
		// tapped.
		waitFor(() -> accounts.getChildCount() == 2);
		accounts.getChildAt(0).performClick();
		// The first entry is fritz_rp's account, as the password checks below confirm.
		CreateNewPassword create = next(choose, CreateNewPassword.class);
		type(create, R.id.new_pw, "new-pass");
		// Done is refused until the retyped password matches exactly: an empty retype, a case
		// difference and a one-character shortfall each produce a warning.
		click(create, R.id.done_btn);
		assertEquals(create.getString(R.string.confirmPW_warning), ShadowToast.getTextOfLatestToast());
		type(create, R.id.retype_new_pw, "New-Pass");
		click(create, R.id.done_btn);
		assertEquals(create.getString(R.string.password_mismatch_warning), ShadowToast.getTextOfLatestToast());
		type(create, R.id.retype_new_pw, "new-pas");
		click(create, R.id.done_btn);
		assertEquals(create.getString(R.string.password_mismatch_warning), ShadowToast.getTextOfLatestToast());
		type(create, R.id.retype_new_pw, "new-pass");
		click(create, R.id.done_btn);
		waitFor(create::isFinishing);
		// Only the chosen account changes; gina_rp keeps her own password.
		assertEquals("new-pass", server.user("fritz_rp").get("password"));
		assertEquals("her-pass", server.user("gina_rp").get("password"));

		// Back at Login, which never closed: the old password is refused, the new one works.
		assertFalse(login.isFinishing());
		type(login, R.id.username, "fritz_rp");
		type(login, R.id.password, "old-pass");
		click(login, R.id.loginbtn);
		// The old password now fails at the server.
		waitFor(() -> "Invalid username or password".equals(ShadowToast.getTextOfLatestToast()));
		type(login, R.id.password, "new-pass");
		click(login, R.id.loginbtn);
		next(login, LoadingPage.class);
		assertEquals(server.user("fritz_rp").get("userID"), prefs("userID"));
	}

	@Test
	public void findsNoAccountOnANumberWithoutOne() {
		Bundle extras = new Bundle();
		extras.putString("mobNumber", "+491705559999");
		// The number is passed as mobNumber in a Bundle under Intent.EXTRA_INTENT, so the
		// verification steps are skipped.
		Robolectric.buildActivity(ChooseAccount.class, new Intent().putExtra(Intent.EXTRA_INTENT, extras)).setup();
		// The lookup runs asynchronously, so this waits until an alert with the no-account message
		// is showing.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "No account found".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
	}
}
