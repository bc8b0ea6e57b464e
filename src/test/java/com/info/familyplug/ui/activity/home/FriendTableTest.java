package com.info.familyplug.ui.activity.home;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import android.widget.TextView;

import com.info.familyplug.R;
import com.info.familyplug.constants.Entity;
import com.info.familyplug.constants.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.Function;

import org.junit.Test;
import org.robolectric.Robolectric;

/** BackService's poll keeps the local friend table as the service has it. */
public class FriendTableTest extends MessagingTestCase {

	private static List<String> names(Function<Entity, Cursor> query) {
		Entity e = new Entity(app()).open();
		List<String> names = new ArrayList<>();
		for (HashMap<String, String> row : Utils.getArrayList(query.apply(e)))
			names.add(row.get("user_name") + "/" + row.get("friend_id"));
		e.close();
		return names;
	}

	private static String table(String me) {
		return names(e -> e.getFriend(me)) + " " + names(e -> e.getReceivedRequest(me)) + " "
				+ names(e -> e.getSentRequest(me));
	}

	@Test
	public void thePollStoresFriendsAndRequestsOfTheUser() throws Exception {
		String me = register("ftMe1", "secret1", "491700000501");
		String friend = register("ftFriend1", "secret1", "491700000502");
		String asker = register("ftAsker1", "secret1", "491700000503");
		String asked = register("ftAsked1", "secret1", "491700000504");
		befriend(me, friend);
		post("addFriend", "userID", asker, "friend_id", me, "request", "1");
		post("addFriend", "userID", me, "friend_id", asked, "request", "1");
		loginAs(me);
		HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
		startPolling();
		String expected = "[ftFriend1/" + friend + "] [ftAsker1/" + asker + "] [ftAsked1/" + asked + "]";
		waitFor(() -> table(me).equals(expected));
		// What the Contacts tab shows from it.
		click(home, R.id.contact_btn);
		assertEquals("1 Contacts", ((TextView) home.findViewById(R.id.contactListText)).getText().toString());
		assertEquals("2 Contact Requests", ((TextView) home.findViewById(R.id.contact_request_list_text)).getText().toString());
	}

	@Test
	public void eachPollReplacesTheTableWithTheServicesState() throws Exception {
		String me = register("ftMe2", "secret1", "491700000601");
		String friend = register("ftFriend2", "secret1", "491700000602");
		String asker = register("ftAsker2", "secret1", "491700000603");
		String asked = register("ftAsked2", "secret1", "491700000604");
		befriend(me, friend);
		post("addFriend", "userID", asker, "friend_id", me, "request", "1");
		post("addFriend", "userID", me, "friend_id", asked, "request", "1");
		loginAs(me);
		startPolling();
		waitFor(() -> table(me).endsWith("[ftAsked2/" + asked + "]"));

		// On other devices: the friendship ends, the request is accepted, the other one rejected.
		post("remove_friend", "userID", friend, "friend_id", me);
		post("addFriend", "userID", me, "friend_id", asker, "request", "2");
		post("addFriend", "userID", asked, "friend_id", me, "request", "3");
		waitFor(() -> table(me).equals("[ftAsker2/" + asker + "] [] []"));
	}
}
