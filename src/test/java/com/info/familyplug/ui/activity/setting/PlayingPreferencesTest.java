/*
 * Tests the playing preferences screen. It sets the minimum gap between messages with two number
 * pickers, and up to four daily receiving slots, each edited in a dialog whose start and end
 * fields open time pickers. The screen field holds the most recently opened screen, and list,
 * addSlot and clickRow all act on it. So openScreen must run first, and again after a save has
 * finished the screen. slots reads the stored slots back as "from-to" pairs joined by spaces, so
 * whole layouts can be compared as one string.
 */
package com.info.familyplug.ui.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.info.familyplug.R;

import java.time.Duration;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class PlayingPreferencesTest extends SettingTestCase {

	private PlayingPreferences screen;

	private PlayingPreferences openScreen() {
		screen = open(PlayingPreferences.class);
		// The adapter is set once the slots have loaded, so waiting for it avoids reading an empty
		// list.
		waitFor(() -> list().getAdapter() != null);
		return screen;
	}

	private ListView list() {
		return screen.findViewById(R.id.timeList);
	}

	private static String shown(int id) {
		return ((TextView) dialog(android.app.Dialog.class, id).findViewById(id)).getText().toString();
	}

	/** Taps the time in the open slot dialog and sets the time picker that it opens. */
	private static void pick(int id, int hour, int minute) {
		// updateTime followed by the positive button is what fires the picker's time-set callback.
		clickInDialog(id);
		TimePickerDialog picker = dialog(TimePickerDialog.class, 0);
		picker.updateTime(hour, minute);
		click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
	}

	private void addSlot(int fromHour, int fromMinute, int toHour, int toMinute) {
		click(screen, R.id.receive_time);
		pick(R.id.startTime, fromHour, fromMinute);
		pick(R.id.endTime, toHour, toMinute);
		clickInDialog(R.id.okBtn);
	}

	private static String slots(String userID) throws Exception {
		JSONArray data = post("getUserMessageRecievingTime", "userID", userID).getJSONArray("data");
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < data.length(); i++)
			out.append(data.getJSONObject(i).getString("fromRecievingTime")).append('-')
					.append(data.getJSONObject(i).getString("toRecievingTime")).append(' ');
		// trim drops the trailing space, so a user without slots gives the empty string.
		return out.toString().trim();
	}

	private void clickRow(String time) {
		// populateItems lays out the rows so that a row can be found by the text it shows.
		shadowOf(list()).populateItems();
		click(shadowOf(list()).findItemContainingText(time));
	}

	@Test
	public void savesTheGapAndAddsEditsAndDeletesASlot() throws Exception {
		String userID = logIn("pp_main");
		openScreen();
		// 2 Hr 46 Min 40 Sec is 10000 seconds (7200 + 2760 + 40).
		assertEquals("2 Hr 46 Min 40 Sec", ((TextView) screen.findViewById(R.id.minimum_time)).getText());
		click(screen, R.id.minimum_time);
		NumberPicker minutes = dialog(android.app.Dialog.class, R.id.minuetPicker).findViewById(R.id.minuetPicker);
		minutes.setValue(0);
		// setValue does not notify the change listener, so the listener is called by hand. With 0
		// minutes and 45 seconds the gap becomes 45, which is shown as "45 Sec" and stored as
		// "45".
		shadowOf(minutes).getOnValueChangeListener().onValueChange(minutes, 9, 0);
		NumberPicker seconds = dialog(android.app.Dialog.class, R.id.secondPicker).findViewById(R.id.secondPicker);
		seconds.setValue(45);
		shadowOf(seconds).getOnValueChangeListener().onValueChange(seconds, 10, 45);
		clickInDialog(R.id.okBtn);
		assertEquals("45 Sec", ((TextView) screen.findViewById(R.id.minimum_time)).getText());
		click(screen, R.id.saveBtn);
		waitFinished(screen);
		assertEquals("45", server.user("pp_main").get("timeBetweenMsg"));
		assertEquals("45", prefs("timeBetweenMsg"));

		openScreen();
		assertEquals("45 Sec", ((TextView) screen.findViewById(R.id.minimum_time)).getText());
		click(screen, R.id.receive_time);
		// A new slot's start field has its own ID. Once the start is set to 08:00, the end is
		// filled in ten minutes later.
		pick(R.id.startTimePlayingPrefButtonID, 8, 0);
		assertEquals("08:10 AM", shown(R.id.endTime));
		pick(R.id.endTime, 9, 0);
		clickInDialog(R.id.okBtn);
		waitFor(() -> list().getAdapter().getCount() == 1);
		assertEquals("08:00:00-09:00:00", slots(userID));

		// Tapping a row opens the edit dialog filled with that slot's times.
		clickRow("08:00 AM");
		assertEquals("09:00 AM", shown(R.id.endTime));
		pick(R.id.startTime, 8, 30);
		clickInDialog(R.id.okBtn);
		waitFor(() -> shadowOf(list()).findIndexOfItemContainingText("08:30 AM") >= 0);
		assertEquals("08:30:00-09:00:00", slots(userID));

		clickRow("08:30 AM");
		// In the edit dialog, cancel leads to a delete confirmation, and its OK removes the slot.
		clickInDialog(R.id.cancel_btn);
		clickInDialog(R.id.ok_btn);
		waitFor(() -> list().getAdapter().getCount() == 0);
		assertEquals("", slots(userID));
	}

	@Test
	public void slotsMustBeFiveMinutesLongNotOverlapAndFourAtMost() throws Exception {
		String userID = logIn("pp_rules");
		post("setUserMessageRecievingTime", "userID", userID, "fromRecievingTime", "02:00:00", "toRecievingTime", "04:00:00");
		post("setUserMessageRecievingTime", "userID", userID, "fromRecievingTime", "04:30:00", "toRecievingTime", "05:00:00");
		openScreen();
		assertEquals(2, list().getAdapter().getCount());

		// 12:00 to 12:03 lasts three minutes, under the five-minute minimum.
		addSlot(12, 0, 12, 3);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(screen.getString(R.string.minimum_time_alert), shadowOf(alert).getMessage());
		alert.dismiss();
		clickInDialog(R.id.cancel_btn);

		// 03:00 to 03:30 lies inside 02:00 to 04:00.
		addSlot(3, 0, 3, 30);
		alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(screen.getString(R.string.time_overlapping_msg), shadowOf(alert).getMessage());
		alert.dismiss();
		clickInDialog(R.id.cancel_btn);
		addSlot(1, 0, 6, 0); // encloses both slots
		alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(screen.getString(R.string.time_overlapping_msg), shadowOf(alert).getMessage());
		alert.dismiss();
		clickInDialog(R.id.cancel_btn);
		assertEquals("02:00:00-04:00:00 04:30:00-05:00:00", slots(userID));

		// An edit is held to the same rule: its start may not fall inside another slot, ends included.
		clickRow("04:30 AM");
		// 04:00 equals the end of the first slot, and a shared end counts as inside, so the edit
		// is refused.
		pick(R.id.startTime, 4, 0);
		clickInDialog(R.id.okBtn);
		assertEquals(screen.getString(R.string.time_overlapping_msg),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		// The edit dialog stays open behind the alert and is dismissed directly, leaving the
		// stored slots unchanged.
		dialog(android.app.Dialog.class, R.id.okBtn).dismiss();
		assertEquals("02:00:00-04:00:00 04:30:00-05:00:00", slots(userID));

		// Afternoon times are not taken for the morning ones of the same hour.
		addSlot(5, 10, 16, 45);
		// Read on a 12-hour clock, 16:45 would be 04:45, inside 04:30 to 05:00. A third row
		// appearing shows it was taken as afternoon.
		waitFor(() -> list().getAdapter().getCount() == 3);
		addSlot(19, 0, 20, 0);
		waitFor(() -> list().getAdapter().getCount() == 4);
		assertEquals("02:00:00-04:00:00 04:30:00-05:00:00 05:10:00-16:45:00 19:00:00-20:00:00", slots(userID));

		// A fifth slot is refused at the add button, with a toast.
		click(screen, R.id.receive_time);
		assertEquals("You can add maximum 4 Time-Slots.", toast());

		// A long press asks to delete the slot and opens no edit dialog.
		shadowOf(list()).populateItems();
		View row = shadowOf(list()).findItemContainingText("07:00 PM");
		// Down and up are sent a second apart, with the looper advanced in between, so the touch
		// counts as a long press.
		long t = SystemClock.uptimeMillis();
		row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		row.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
		shadowOf(Looper.getMainLooper()).idle();
		// No showing dialog may contain the start-time field, which proves that no edit dialog
		// followed the long press.
		for (android.app.Dialog d : ShadowDialog.getShownDialogs())
			assertFalse(d.isShowing() && d.findViewById(R.id.startTime) != null);
		// This OK belongs to the delete confirmation that the long press opened.
		clickInDialog(R.id.ok_btn);
		waitFor(() -> list().getAdapter().getCount() == 3);
		assertEquals("02:00:00-04:00:00 04:30:00-05:00:00 05:10:00-16:45:00", slots(userID));
	}
}
