/*
 * Robolectric tests of HomeScreen, run against the service that MessagingTestCase's helpers post
 * to. Each test first sets up users and messages, writes the login preferences, then builds the
 * activity, clicks its controls and checks the views. openHome runs the BackService that
 * HomeScreen asked for by hand, because Robolectric only records started services; that poll fills
 * the queue count, and waitFor fires due alarms so later polls can run. shown and panel read which
 * fragment fills the container and the margin of the tokens panel.
 */
package com.info.familyplug.ui.activity.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.info.familyplug.R;
import com.info.familyplug.constants.Constants;
import com.info.familyplug.ui.activity.contact.ContactList;
import com.info.familyplug.ui.activity.home.fragment.HistoryFragment;
import com.info.familyplug.ui.activity.home.fragment.HomeFragment;
import com.info.familyplug.ui.activity.setting.Balance;
import com.info.familyplug.ui.activity.setting.Installation;
import com.info.familyplug.ui.activity.setting.Setting;

import java.time.Duration;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class HomeScreenTest extends MessagingTestCase {

	/** Opens the Home tab and runs the BackService it starts, which polls the service. */
	private static HomeScreen openHome() {
		// setup() takes the activity through create, start and resume, so its startService request
		// has already been recorded when the next line looks for it.
		HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// Fails if the first service HomeScreen started is anything other than BackService.
		assertEquals(BackService.class.getName(), service.getComponent().getClassName());
		// Building the service from the captured intent keeps whatever extras HomeScreen put in
		// it; startCommand with start id 1 begins the polling.
		Robolectric.buildService(BackService.class, service).create().startCommand(0, 1);
		return home;
	}

	private static Class<?> shown(HomeScreen home) {
		// findFragmentById returns null when the container is empty, and getClass would then
		// throw, so every caller expects some fragment to be shown.
		Fragment f = home.getSupportFragmentManager().findFragmentById(R.id.container);
		return f.getClass();
	}

	/**
	 * The cast holds only while remainingTokens sits in a RelativeLayout; the arrow button slides
	 * the panel by changing its rightMargin.
	 */
	private static RelativeLayout.LayoutParams panel(HomeScreen home) {
		return (RelativeLayout.LayoutParams) home.findViewById(R.id.remainingTokens).getLayoutParams();
	}

	@Test
	public void showsQueuedMessagesTokensPanelAndUpgradeChoices() throws Exception {
		String sender = register("hsender", "secret1", "491701110001");
		String me = register("hreceiver", "secret1", "491701110002");
		// The three-argument befriend also writes the friend into the receiver's local table, as a
		// poll would.
		befriend(sender, me, "hreceiver");
		// The receiver takes messages only later today, so both wait in the queue.
		DateTimeFormatter clock = DateTimeFormatter.ofPattern("HH:mm:ss");
		// The receiving window opens three hours from now and closes at four, so both photos are
		// held back. The same formatted string is what nextMsgText is expected to show.
		String from = LocalTime.now().plusHours(3).format(clock);
		post("setUserMessageRecievingTime", "userID", me, "fromRecievingTime", from, "toRecievingTime",
				LocalTime.now().plusHours(4).format(clock));
		sendPhoto(sender, me);
		sendPhoto(sender, me);
		// 7 tokens and 600 seconds; the Balance screen renders 600 seconds as 600 / 60 = 10
		// minutes and 0 seconds, which gives "10:00 minutes left".
		logIn(me, 7, 600);

		HomeScreen home = openHome();
		assertEquals(HomeFragment.class, shown(home));
		// The count comes from BackService's poll, so the test waits for it instead of reading it
		// at once.
		waitFor(() -> text(home, R.id.msgCount).equals("2"));
		assertEquals(View.VISIBLE, home.findViewById(R.id.msgCount).getVisibility());
		assertEquals("messages in queue", text(home, R.id.msgQueuingText));
		assertEquals("Next message at " + from, text(home, R.id.nextMsgText));

		// The first click slides the panel fully in (margin 0), and the second click restores the
		// negative margin from the dimens.
		click(home, R.id.hideAndShowArrowID);
		assertEquals(0, panel(home).rightMargin);
		assertEquals("7 TOKENS LEFT", text(home, R.id.leftTokensID));
		click(home, R.id.hideAndShowArrowID);
		// getDimension returns float pixels, while layout params hold an int, so the expected
		// value is cast the same way.
		assertEquals((int) home.getResources().getDimension(R.dimen.tokens_left_negative_margin), panel(home).rightMargin);

		// The dialog is opened again before each choice, and getLatestDialog returns the one just
		// shown.
		click(home, R.id.upgradeBtn);
		ShadowDialog.getLatestDialog().findViewById(R.id.your_banance).performClick();
		Balance balance = next(home, Balance.class);
		assertEquals("7 tokens", ((TextView) balance.findViewById(R.id.tokens_text)).getText().toString());
		assertEquals("10:00 minutes left", ((TextView) balance.findViewById(R.id.seconds_text)).getText().toString());
		click(home, R.id.upgradeBtn);
		ShadowDialog.getLatestDialog().findViewById(R.id.installation).performClick();
		next(home, Installation.class);
		click(home, R.id.upgradeBtn);
		ShadowDialog.getLatestDialog().findViewById(R.id.faq).performClick();
		// The FAQ choice leaves the app with an ACTION_VIEW intent, so the test reads the raw
		// intent instead of building an activity.
		Intent faq = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, faq.getAction());
		assertEquals("http://help-portal.example/node/21", faq.getDataString());
	}

	@Test
	public void tabsSwitchScreensAndAnEmptyQueueShowsNoCount() throws Exception {
		// A new user with nothing sent to them, holding 3 tokens and 600 seconds.
		logIn(register("htabs", "secret1", "491701110003"), 3, 600);
		HomeScreen home = openHome();
		// Constants.msgInQueue is static text that the poll sets; "0" shows that the first answer
		// has been handled.
		waitFor(() -> Constants.msgInQueue.equals("0"));
		// Lets a second of main-looper time run, so any UI update posted after the poll lands
		// before the views are checked.
		pass(Duration.ofSeconds(1));
		// With an empty queue the msgCount badge is hidden, msgCount1 takes its place, and the
		// label is singular.
		assertEquals(View.GONE, home.findViewById(R.id.msgCount).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.msgCount1).getVisibility());
		assertEquals("message in queue", text(home, R.id.msgQueuingText));

		click(home, R.id.history_btn);
		assertEquals(HistoryFragment.class, shown(home));
		assertEquals(View.VISIBLE, home.findViewById(R.id.history_highlight).getVisibility());
		home.onBackPressed();
		// Duration.ZERO runs the fragment transaction that Back queued on the main looper without
		// moving the clock.
		pass(Duration.ZERO);
		assertEquals(HomeFragment.class, shown(home));
		click(home, R.id.contact_btn);
		assertEquals(ContactList.class, shown(home));
		click(home, R.id.account_btn);
		assertEquals(Setting.class, shown(home));
		click(home, R.id.home_btn);
		assertEquals(HomeFragment.class, shown(home));
	}

	/** Another device sends a photo message through the service, as UpdateService does. */
	private static void sendPhoto(String senderID, String receiverID) throws Exception {
		// 4096 bytes of 'x' serve as the file; mediaType "1" is the photo type, the same value
		// that PhotoVideoTest expects for a photo.
		postFile("sendUsersActivity", "activityFile", "x".repeat(4096).getBytes("UTF-8"), "senderID", senderID,
				"receiverID", receiverID, "mediaType", "1", "localMessageId", "2");
	}
}
