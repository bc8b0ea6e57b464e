package com.info.familyplug.ui.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.widget.TextView;

import com.info.familyplug.R;
import com.info.familyplug.constants.Entity;
import com.info.familyplug.constants.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.Function;

import org.junit.Test;
import org.robolectric.Robolectric;

/** BackService's poll keeps the local friend table as the service has it. */
public class FriendTableTest extends MessagingTestCase {

	private static List<String> names(Function<Entity, Cursor> query) {
		List<String> names = new ArrayList<>();
		for (HashMap<String, String> row : Utils.getArrayList(query.apply(new Entity(app()).open())))
			names.add(row.get("user_name") + "/" + row.get("friend_id"));
		return names;
	}

	/** Friends, received and sent requests in the local table. */
	private static String table(String me) {
		return names(e -> e.getFriend(me)) + " " + names(e -> e.getReceivedRequest(me)) + " "
				+ names(e -> e.getSentRequest(me));
	}

	/** The user (logged in), a friend, one who asked the user and one whom the user asked. */
	private static String[] users(String n) throws Exception {
		String[] u = { register("ftMe" + n, "secret1", "4917000005" + n + "1"),
				register("ftFriend" + n, "secret1", "4917000005" + n + "2"),
				register("ftAsker" + n, "secret1", "4917000005" + n + "3"),
				register("ftAsked" + n, "secret1", "4917000005" + n + "4") };
		befriend(u[0], u[1]);
		post("addFriend", "userID", u[2], "friend_id", u[0], "request", "1");
		post("addFriend", "userID", u[0], "friend_id", u[3], "request", "1");
		logIn(u[0]);
		return u;
	}

	@Test
	public void thePollStoresFriendsAndRequestsOfTheUser() throws Exception {
		String[] u = users("1");
		HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
		startPolling();
		waitFor(() -> table(u[0]).equals("[ftFriend1/" + u[1] + "] [ftAsker1/" + u[2] + "] [ftAsked1/" + u[3] + "]"));
		// The table lies in the app's private database folder, not on shared storage.
		assertTrue(app().getDatabasePath(Entity.DATABASE_NAME).exists());
		assertFalse(new File(Entity.DATABASEPATH, Entity.DATABASE_NAME).exists());
		// What the Contacts tab shows from it.
		click(home, R.id.contact_btn);
		assertEquals("1 Contacts", ((TextView) home.findViewById(R.id.contactListText)).getText().toString());
		assertEquals("2 Contact Requests",
				((TextView) home.findViewById(R.id.contact_request_list_text)).getText().toString());
	}

	@Test
	public void eachPollReplacesTheTableWithTheServicesState() throws Exception {
		String[] u = users("2");
		startPolling();
		waitFor(() -> table(u[0]).endsWith("[ftAsked2/" + u[3] + "]"));
		// On other devices: the friendship ends, the request is accepted, the other one rejected.
		post("remove_friend", "userID", u[1], "friend_id", u[0]);
		post("addFriend", "userID", u[0], "friend_id", u[2], "request", "2");
		post("addFriend", "userID", u[3], "friend_id", u[0], "request", "3");
		waitFor(() -> table(u[0]).equals("[ftAsker2/" + u[2] + "] [] []"));
	}
}
