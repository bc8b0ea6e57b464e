/*
 * Drives the Contacts tab of HomeScreen against the replacement service. Users and their relations
 * are set up with direct service calls, poll copies them into the local friend table before the
 * tab is opened, and the screen is reached through the login screen. After each click the tests
 * check the screen, the service's view through relation and, at the end, the local table through
 * local. In the local table friend_status 2 marks a friend, 3 a received request and 1 a sent
 * request; findFriend's is_friend uses the same codes, with 0 for no relation.
 */
package com.info.familyplug.ui.activity.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.info.familyplug.AppTestCase;
import com.info.familyplug.Model.FriendRequest;
import com.info.familyplug.R;
import com.info.familyplug.constants.Entity;
import com.info.familyplug.constants.Utils;
import com.info.familyplug.ui.activity.contact.adapter.ContactRequestListAdapter;
import com.info.familyplug.ui.activity.home.CameraActivity;
import com.info.familyplug.ui.activity.home.HomeScreen;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ContactListTest extends AppTestCase {

	@Test
	public void listsFiltersAndActsOnFriendsAndRequests() throws Exception {
		// me ends up with two friends (anna, bert), two received requests (cora, dirk) and one
		// sent request (emil), hence 2 Contacts and 3 Contact Requests below.
		String me = register("clMe", "pw", "4912000001");
		String anna = friends(me, "clAnna");
		friends(me, "clBert");
		// A birth date exactly 30 years back makes the details dialog read 30 years old; Male
		// comes from the gender 1 that register sends.
		post("update_user", "userID", anna, "birth_date", LocalDate.now().minusYears(30).toString());
		String cora = register("clCora", "pw", "4912000002"), dirk = register("clDirk", "pw", "4912000003"),
				emil = register("clEmil", "pw", "4912000004");
		post("addFriend", "userID", cora, "friend_id", me, "request", "1");
		post("addFriend", "userID", dirk, "friend_id", me, "request", "1");
		post("addFriend", "userID", me, "friend_id", emil, "request", "1");
		// poll runs after all the addFriend calls, so the copied table holds every relation set up
		// above.
		poll(me);
		HomeScreen home = contactsTab("clMe", "pw");
		AdapterView<?> grid = home.findViewById(R.id.contactGrid), requests = home.findViewById(R.id.contact_request_list);
		assertEquals("2 Contacts", text(home, R.id.contactListText));
		assertEquals("3 Contact Requests", text(home, R.id.contact_request_list_text));
		assertEquals("clCora Test", text(item(requests, 0), R.id.request_name));

		// The friends are filtered as the user types; a friend's details lead to a message to them.
		type(home, R.id.searchEditText, "ANNA");
		// The filter ignores case: ANNA matches clAnna and no one else.
		assertEquals(1, grid.getCount());
		item(grid, 0).performClick();
		Dialog details = ShadowDialog.getLatestDialog();
		assertEquals("clAnna Test", ((TextView) details.findViewById(R.id.friend_Name)).getText().toString());
		assertEquals("Male, 30 years old", ((TextView) details.findViewById(R.id.friend_gender)).getText().toString());
		details.findViewById(R.id.friend_msg_btn).performClick();
		Intent message = shadowOf(home).getNextStartedActivity();
		assertEquals(CameraActivity.class.getName(), message.getComponent().getClassName());
		assertTrue(message.getBundleExtra(Intent.EXTRA_INTENT).getBoolean("isVideo"));
		assertEquals(anna, prefs("senderId"));
		type(home, R.id.searchEditText, "");
		assertEquals(2, grid.getCount());

		// Removing a friend.
		item(grid, 1).findViewById(R.id.removeFriend).performClick();
		// Position 1 of the unfiltered grid is clBert. The removal only goes ahead on the
		// confirmation dialog's ok button, and the count is awaited because the service call runs
		// in the background.
		ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
		waitFor(() -> "1 Contacts".equals(text(home, R.id.contactListText)));
		assertEquals("0", relation(me, "clBert"));

		// Accepting the first received request, rejecting the second, withdrawing the sent one.
		item(requests, 0).findViewById(R.id.check).performClick();
		// Accepting cora moves her from the requests to the contacts, so one count drops to 2 and
		// the other rises back to 2.
		waitFor(() -> "2 Contact Requests".equals(text(home, R.id.contact_request_list_text)));
		assertEquals("2", relation(me, "clCora"));
		assertEquals("2 Contacts", text(home, R.id.contactListText));
		// dirk is now first; rejecting asks for confirmation, and accepting does not.
		item(requests, 0).findViewById(R.id.cross).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
		waitFor(() -> "1 Contact Requests".equals(text(home, R.id.contact_request_list_text)));
		assertEquals("0", relation(me, "clDirk"));
		assertEquals("clEmil Test", text(item(requests, 0), R.id.request_name));
		// For a sent request the accept button is hidden, and crossRec withdraws the request,
		// again after confirmation.
		assertEquals(View.GONE, item(requests, 0).findViewById(R.id.checkRec).getVisibility());
		item(requests, 0).findViewById(R.id.crossRec).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
		// With no request left the whole request list is hidden, so the test waits for that
		// instead of a count text.
		waitFor(() -> requests.getVisibility() == View.GONE);
		assertEquals("0", relation(me, "clEmil"));
		// Only the two friends remain in the local table; the rows for the removed, rejected and
		// withdrawn users are gone.
		assertEquals("[clAnna 2, clCora 2]", local(me));
	}

	@Test
	public void filterWithoutMatchAndRemovingTheLastFriendEmptyTheGrid() throws Exception {
		String me = register("clLone", "pw", "4912000011");
		friends(me, "clOnly");
		poll(me);
		HomeScreen home = contactsTab("clLone", "pw");
		assertEquals("1 Contacts", text(home, R.id.contactListText));
		// With one friend and no requests, both the request list and its heading are hidden.
		assertEquals(View.GONE, home.findViewById(R.id.contact_request_list).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.contact_request_list_text).getVisibility());
		AdapterView<?> grid = home.findViewById(R.id.contactGrid);
		type(home, R.id.searchEditText, "nobody");
		assertEquals(0, grid.getCount());
		type(home, R.id.searchEditText, "");
		// After filtering, the heading takes the form Contacts(n) instead of the n Contacts shown
		// on load and after a removal.
		assertEquals("Contacts(1)", text(home, R.id.contactListText));
		item(grid, 0).findViewById(R.id.removeFriend).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
		waitFor(() -> "0 Contacts".equals(text(home, R.id.contactListText)));
		assertEquals(0, grid.getCount());
		assertEquals("[]", local(me));
		assertEquals("0", relation(me, "clOnly"));
	}

	@Test
	public void offlineTheRequestStaysAsItWas() throws Exception {
		String me = register("clOff", "pw", "4912000021"), asker = register("clAsker", "pw", "4912000022");
		post("addFriend", "userID", asker, "friend_id", me, "request", "1");
		poll(me);
		HomeScreen home = contactsTab("clOff", "pw");
		// With no active network the accept click shows the No Internet alert and changes nothing:
		// the service still reports a received request (3), and the local row keeps status 3.
		shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		item(home.findViewById(R.id.contact_request_list), 0).findViewById(R.id.check).performClick();
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("No Internet Connection!", shadowOf(error).getMessage().toString());
		assertEquals("3", relation(me, "clAsker"));
		assertEquals("[clAsker 3]", local(me));
	}

	@Test
	public void theAdaptersDeclineDialogClosesAndTheRequestIsRejected() throws Exception {
		String me = register("clDecl", "pw", "4912000031"), asker = register("clNay", "pw", "4912000032");
		post("addFriend", "userID", asker, "friend_id", me, "request", "1");
		// The adapter is tested on a bare Activity, outside HomeScreen; the callback's first
		// argument is captured, and its arrival marks the end of the reject call.
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		String[] answer = new String[1];
		ArrayList<FriendRequest> requests = new ArrayList<>(
				List.of(new FriendRequest(asker, "clNay", "", "0", me, "clNay Test", false, "")));
		View item = new ContactRequestListAdapter(screen, requests, (r, a) -> answer[0] = r).getView(0, null, null);
		item.findViewById(R.id.cross).performClick();
		Dialog decline = ShadowDialog.getLatestDialog();
		decline.findViewById(R.id.ok_btn).performClick();
		assertFalse(decline.isShowing());
		waitFor(() -> answer[0] != null);
		assertEquals("0", relation(me, "clNay"));
	}

	/** The local friend table of me: user name and friend_status of each row, in order. */
	static String local(String me) {
		// Opens the app's Entity database, reads me's friend rows and closes it again; rows keep
		// the order Utils.getArrayList gives, for example [clAnna 2, clCora 2].
		Entity e = new Entity(app()).open();
		List<String> rows = new ArrayList<>();
		for (Map<String, String> row : Utils.getArrayList(e.getfriendData(me)))
			rows.add(row.get("user_name") + " " + row.get("friend_status"));
		e.close();
		return rows.toString();
	}

	/** Registers a user who is friends with me and returns its userID. */
	static String friends(String me, String name) throws Exception {
		// The mobile number is built from the name's hash code so that each name used by these
		// tests gets its own number; befriend has the new user ask and me accept.
		String id = register(name, "pw", "49" + Math.abs(name.hashCode()));
		befriend(id, me);
		return id;
	}

	/** Fills the local friend table from the service as BackService's poll does. */
	static void poll(String me) throws Exception {
		JSONObject data = post("getActivityRecord", "time_zone", "+00:00", "userID", me).getJSONObject("data");
		Entity e = new Entity(app()).open();
		// Pairs of a service list name and the friend_status stored for its rows: each entry of
		// friend_requests_list, for example, is inserted with status 3.
		String[] lists = { "friends", "2", "friend_requests_list", "3", "sent_requests_list", "1" };
		for (int l = 0; l < lists.length; l += 2) {
			JSONArray list = data.getJSONArray(lists[l]);
			for (int i = 0; i < list.length(); i++) {
				JSONObject f = list.getJSONObject(i);
				e.insertFriend(me, f.getString("friendId"), f.getString("userName"), f.getString("first_name"),
						f.getString("last_name"), f.getString("country"), f.getString("gender"), f.getString("dob"),
						f.getString("age"), f.getString("sentRequestDate"), f.getString("acceptRequestDate"),
						f.getString("profile_photo"), lists[l + 1]);
			}
		}
		e.close();
	}

	/** Logs in through the login screen and opens the Contacts tab of the home screen. */
	static HomeScreen contactsTab(String userName, String password) {
		HomeScreen home = home(userName, password);
		click(home, R.id.contact_btn);
		return home;
	}

	/** Logs in through the login screen and opens the home screen, as the loading page does. */
	public static HomeScreen home(String userName, String password) {
		// started only checks the intent for LoadingPage without running that page, so HomeScreen
		// is opened directly, with the user already stored by Login.
		logInWithScreen(userName, password);
		return open(HomeScreen.class);
	}

	/** The relation that findFriend gives between me and the named user. */
	public static String relation(String me, String userName) throws Exception {
		// Only the first match of the search is used, so userName must come first among the
		// matches; with no match, getJSONObject(0) throws.
		JSONArray found = post("findFriend", "user_id", me, "search", userName).getJSONArray("data");
		return found.getJSONObject(0).getString("is_friend");
	}

	/** The view of a list's item as laid out on the screen. */
	public static View item(AdapterView<?> list, int position) {
		// Waits, up to waitFor's limit, for the child to be laid out; position counts laid-out
		// children, which equals the adapter position only while the list is scrolled to its top.
		waitFor(() -> list.getChildCount() > position);
		return list.getChildAt(position);
	}
}
