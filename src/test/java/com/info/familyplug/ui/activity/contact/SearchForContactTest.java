/*
 * Tests SearchForContact and its adapter. The screen is reached from the Contacts tab, which
 * carries its search text over. Each result shows the user's relation to the searcher as an add
 * button or an added text, read through state. Sending a request changes the item at once and
 * updates the local and service records afterwards. The helpers are shared with ContactListTest.
 */
package com.info.familyplug.ui.activity.contact;

import static com.info.familyplug.ui.activity.contact.ContactListTest.contactsTab;
import static com.info.familyplug.ui.activity.contact.ContactListTest.friends;
import static com.info.familyplug.ui.activity.contact.ContactListTest.item;
import static com.info.familyplug.ui.activity.contact.ContactListTest.local;
import static com.info.familyplug.ui.activity.contact.ContactListTest.relation;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.TextView;

import com.info.familyplug.AppTestCase;
import com.info.familyplug.Model.FriendRequest;
import com.info.familyplug.R;
import com.info.familyplug.ui.activity.contact.adapter.SearchListAdapter;
import com.info.familyplug.ui.activity.home.HomeScreen;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class SearchForContactTest extends AppTestCase {

	@Test
	public void findsUsersWithTheirStateAndSendsARequest() throws Exception {
		// Five peers cover each relation: sfPeer1 none, sfPeer2 a friend, sfPeer3 asked by me,
		// sfPeer4 asking me, and sfPeer5 with showAppearOnSearch set, which keeps it out of the
		// results.
		String me = register("sfMe", "pw", "4913000001");
		String stranger = register("sfPeer1", "pw", "4913000002");
		friends(me, "sfPeer2");
		post("addFriend", "userID", me, "friend_id", register("sfPeer3", "pw", "4913000003"), "request", "1");
		post("addFriend", "userID", register("sfPeer4", "pw", "4913000004"), "friend_id", me, "request", "1");
		post("update_user", "userID", register("sfPeer5", "pw", "4913000005"), "showAppearOnSearch", "1");
		HomeScreen home = contactsTab("sfMe", "pw");
		type(home, R.id.searchEditText, "sfpeer");
		click(home, R.id.add_btn);
		SearchForContact search = next(home, SearchForContact.class);
		// The text typed in the Contacts tab's field is carried into the search screen as typed,
		// in lowercase, and still matches the mixed-case names.
		assertEquals("sfpeer", text(search, R.id.search_text));
		AdapterView<?> list = search.findViewById(R.id.list);
		waitFor(() -> list.getCount() == 4); // not sfPeer5, who hides from search
		String[] shown = { "add", "added", "added", "add" }; // none, friends, request sent, request received
		for (int i = 0; i < 4; i++) {
			assertEquals("sfPeer" + (i + 1), text(item(list, i), R.id.search_nick_name));
			assertEquals(shown[i], state(item(list, i)));
		}

		// The item turns to added at once, while the local sent row (status 1) and the service
		// relation follow later and are awaited.
		item(list, 0).findViewById(R.id.search_add_btn).performClick();
		assertEquals("added", state(item(list, 0)));
		waitFor(() -> local(me).equals("[sfPeer1 1]"));
		assertEquals("1", relation(me, "sfPeer1"));

		// Back on the Contacts tab the request shows as sent.
		search.finish();
		// Switching to home and back to contacts makes the tab show the new sent request.
		click(home, R.id.home_btn);
		click(home, R.id.contact_btn);
		assertEquals("1 Contact Requests", text(home, R.id.contact_request_list_text));
		View request = item(home.findViewById(R.id.contact_request_list), 0);
		assertEquals("sfPeer1 Test", text(request, R.id.request_name));
		assertEquals(View.VISIBLE, request.findViewById(R.id.linLayReqReceiv).getVisibility());
	}

	@Test
	public void emptyTextSearchesOnlyWhenTheUserSearches() throws Exception {
		register("sfAsk", "pw", "4913000011");
		register("sfFound", "pw", "4913000012");
		HomeScreen home = contactsTab("sfAsk", "pw");
		// The progress dialog left by login is kept so that any later dialog, such as one shown by
		// a search call, would replace it as the latest.
		Dialog loginProgress = ShadowDialog.getLatestDialog();
		click(home, R.id.lightBluImageID);
		SearchForContact search = next(home, SearchForContact.class);
		TextView field = search.findViewById(R.id.search_text);
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// No call to the service, which would show its own progress dialog.
		assertSame(loginProgress, ShadowDialog.getLatestDialog());
		field.setText("sffound");
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		AdapterView<?> list = search.findViewById(R.id.list);
		waitFor(() -> list.getCount() == 1);
		assertEquals("sfFound", text(item(list, 0), R.id.search_nick_name));
	}

	@Test
	public void findsANameInAnotherScript() throws Exception {
		register("sfScript", "pw", "4913000021");
		// The Cyrillic name goes through postFile because post encodes fields as ISO-8859-1, which
		// cannot carry those letters; the multipart form writes them as UTF-8.
		postFile("registration", "profile_photo", jpeg(2, 2), "userName", "sfЖанна", "password", "pw",
				"mobile_number", "4913000022");
		HomeScreen home = contactsTab("sfScript", "pw");
		// The lowercase Cyrillic search text matches the name's capital letter.
		type(home, R.id.searchEditText, "жанна");
		click(home, R.id.add_btn);
		AdapterView<?> list = next(home, SearchForContact.class).findViewById(R.id.list);
		waitFor(() -> list.getCount() == 1);
		assertEquals("sfЖанна", text(item(list, 0), R.id.search_nick_name));
	}

	@Test
	public void offlineTheAdapterKeepsTheAddButton() {
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		shadowOf((ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		List<FriendRequest> found = List.of(new FriendRequest("2", "sfOff", "", "0", "1", "sf Off", false, ""));
		// The adapter runs on a bare Activity with no active network, so the click must leave both
		// the add button and the request's sent flag unchanged.
		View item = new SearchListAdapter(screen, new ArrayList<>(found), null, 100).getView(0, null, null);
		item.findViewById(R.id.search_add_btn).performClick();
		assertEquals("add", state(item));
		assertFalse(found.get(0).getIs_requestSent());
	}

	/** "add" when the add button shows, else the text that shows instead. */
	private static String state(View item) {
		// Returns none when neither the add button nor the confirm text is visible; the confirm
		// text is lowercased before it is compared.
		if (item.findViewById(R.id.search_add_btn).getVisibility() == View.VISIBLE)
			return "add";
		TextView confirm = item.findViewById(R.id.search_add_confirm_btn);
		return confirm.getVisibility() == View.VISIBLE ? confirm.getText().toString().toLowerCase() : "none";
	}
}
