/*
 * Tests the feedback mail screen: a subject chosen by spinner position, a typed description and an
 * optional screenshot from the gallery, followed by the mail record the server stores. mailsOf
 * filters all stored mails by userID, so each test sees only its own mails. chooseSubject sets the
 * spinner and then calls waitFor before the next step.
 */
package com.info.familyplug.ui.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Spinner;

import com.info.familyplug.R;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class EmailTest extends SettingTestCase {

	private static List<Map<String, String>> mailsOf(String userID) {
		return server.mails().stream().filter(mail -> mail.get("userID").equals(userID)).toList();
	}

	private static void chooseSubject(Email email, int position) {
		((Spinner) email.findViewById(R.id.spinner1)).setSelection(position);
		// The condition holds at once, so this waitFor is used only for the processing it does on
		// the way and never blocks.
		waitFor(() -> true);
	}

	@Test
	public void sendsFeedbackWithAScreenshotFromTheGallery() throws Exception {
		String userID = logIn("mail_shot");
		Email email = open(Email.class);
		// Position 3 is expected to map to the subject "Feedback", and position 1 to "Spam or
		// Abuse".
		chooseSubject(email, 3);
		type(email, R.id.description, "Sending a photo shows a blank screen.");
		click(email, R.id.screenshot);
		Intent pick = shadowOf(email).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The file is written to the app's external files directory, and its file URI is returned
		// as the picked image.
		File shot = write(new File(app().getExternalFilesDir(null), "shot.jpg"), jpeg(40, 30)); // the gallery's
		shadowOf(email).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(shot)));
		click(email, R.id.saveBtn);
		waitFinished(email);
		assertEquals("Mail sent successfully", toast());
		Map<String, String> mail = mailsOf(userID).get(0);
		assertEquals("Feedback", mail.get("subject"));
		assertEquals("Sending a photo shows a blank screen.", mail.get("description"));
		assertEquals("mail_shot@example.org", mail.get("userEmail"));
		try (InputStream in = new URL(mail.get("attachment")).openStream()) {
			byte[] image = in.readAllBytes();
			// FF D8 is the JPEG start-of-image marker, so the stored attachment is a JPEG.
			assertTrue(image[0] == (byte) 0xFF && image[1] == (byte) 0xD8);
		}
	}

	@Test
	public void feedbackNeedsASubjectAndADescription() throws Exception {
		String userID = logIn("mail_rules");
		Email email = open(Email.class);
		type(email, R.id.description, "Spam from a stranger");
		// With no subject chosen, the subject warning comes first even though a description is
		// present.
		click(email, R.id.saveBtn);
		assertEquals(email.getString(R.string.subject_warning), toast());
		chooseSubject(email, 1);
		// A description made only of spaces counts as missing.
		type(email, R.id.description, "  ");
		click(email, R.id.saveBtn);
		assertEquals(email.getString(R.string.description_warning), toast());
		assertEquals(0, mailsOf(userID).size());

		type(email, R.id.description, "Spam from a stranger");
		click(email, R.id.saveBtn);
		waitFinished(email);
		assertEquals("Spam or Abuse", mailsOf(userID).get(0).get("subject"));
		// A mail sent without a screenshot stores an empty attachment string.
		assertEquals("", mailsOf(userID).get(0).get("attachment"));
	}
}
