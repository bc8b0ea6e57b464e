/*
 * Tests the Friends screen and its two request adapters against the server's friend records. Users
 * are registered and linked through addFriend and deleteFriend posts, then the screen is reached
 * by logging in and going through the Me tab. The helpers home, item and relation come from
 * ContactListTest. As the assertions pair them, relation returns "2" for friends, "1" for a
 * pending request and "0" for none. The last test builds the adapters alone on a plain activity
 * and routes their task results back to the adapters themselves.
 */
package com.info.familyplug.ui.activity.setting;

import static com.info.familyplug.ui.activity.contact.ContactListTest.home;
import static com.info.familyplug.ui.activity.contact.ContactListTest.item;
import static com.info.familyplug.ui.activity.contact.ContactListTest.relation;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.info.familyplug.AppTestCase;
import com.info.familyplug.Model.FriendRequest;
import com.info.familyplug.R;
import com.info.familyplug.core.AsyncTaskApp.AsynctaskListner;
import com.info.familyplug.ui.activity.home.HomeScreen;
import com.info.familyplug.ui.activity.home.VideoActivity;
import com.info.familyplug.ui.activity.setting.adapter.ContactRequestSentAdapter;
import com.info.familyplug.ui.activity.setting.adapter.FriendtRequestReceiveAdapter;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class FriendTest extends AppTestCase {

	@Test
	public void listsFriendsAndRequestsAndAnswersRequests() throws Exception {
		String me = register("frMe", "pw", "4914000001"), pal = register("frPal", "pw", "4914000002"),
				ida = register("frIda", "pw", "4914000003"), jon = register("frJon", "pw", "4914000004"),
				kai = register("frKai", "pw", "4914000005");
		// befriend makes the first pair friends outright. The addFriend posts with request "1"
		// leave three pending requests: two received by me and one sent by me.
		befriend(pal, me);
		post("addFriend", "userID", ida, "friend_id", me, "request", "1");
		post("addFriend", "userID", jon, "friend_id", me, "request", "1");
		post("addFriend", "userID", me, "friend_id", kai, "request", "1");
		Friend screen = friendScreen("frMe");
		AdapterView<?> grid = screen.findViewById(R.id.friendGrid), received = screen.findViewById(R.id.request_receive_list);
		// The lists load asynchronously, so the header count is awaited before the grid is read.
		waitFor(() -> "Contacts(1)".equals(text(screen, R.id.friendListText)));
		assertEquals("frPal Test", text(item(grid, 0), R.id.contact_name));

		click(screen, R.id.friendRequest);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.requestListLayout).getVisibility());
		assertEquals("Contact Requests (2)", text(screen, R.id.request_receive_text));
		assertEquals("frIda Test", text(item(received, 0), R.id.request_name));
		assertEquals("Requests Sent (1)", text(screen, R.id.request_sent_text));
		View sent = item(screen.findViewById(R.id.request_sent_list), 0);
		assertEquals("frKai Test", text(sent, R.id.request_name));
		// A sent request is shown without the accept and reject controls.
		assertEquals(View.GONE, sent.findViewById(R.id.right_layout).getVisibility());

		// Accepting Ida's request, then rejecting Jon's.
		item(received, 0).findViewById(R.id.check).performClick();
		waitFor(() -> "Contacts(2)".equals(text(screen, R.id.friendListText)));
		assertEquals("Contact Requests (1)", text(screen, R.id.request_receive_text));
		assertEquals("2", relation(me, "frIda"));
		// After the accept, the remaining received request has moved up to row 0, so the same
		// position is tapped again; rejecting asks for confirmation first.
		item(received, 0).findViewById(R.id.cross).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
		// Once no received request is left, the whole received section is hidden.
		waitFor(() -> screen.findViewById(R.id.request_receive_layout).getVisibility() == View.GONE);
		assertEquals("0", relation(me, "frJon"));
		assertEquals("1", relation(me, "frKai"));

		// A friend's details, and a message to that friend.
		click(screen, R.id.allfriend);
		// Row 1 holds the newly accepted friend, after the existing friend in row 0.
		item(grid, 1).performClick();
		Dialog details = ShadowDialog.getLatestDialog();
		assertEquals("frIda Test", ((TextView) details.findViewById(R.id.friend_Name)).getText().toString());
		details.findViewById(R.id.friend_msg_btn).performClick();
		next(screen, VideoActivity.class);
		// Messaging from the details dialog stores the friend's ID as senderId before
		// VideoActivity opens.
		assertEquals(ida, prefs("senderId"));
	}

	@Test
	public void aRequestWithdrawnMeanwhileIsNotAccepted() throws Exception {
		String me = register("frSolo", "pw", "4914000011"), gone = register("frGone", "pw", "4914000012");
		post("addFriend", "userID", gone, "friend_id", me, "request", "1");
		Friend screen = friendScreen("frSolo");
		click(screen, R.id.friendRequest);
		View stale = item(screen.findViewById(R.id.request_receive_list), 0);
		assertEquals(View.GONE, screen.findViewById(R.id.request_sent_layout).getVisibility()); // none sent
		// The request is withdrawn on the server after its row was drawn, so the row is out of
		// date when tapped.
		post("deleteFriend", "userID", gone, "friend_id", me, "request", "1");

		stale.findViewById(R.id.check).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		// The progress dialog closing marks the end of the accept attempt.
		waitFor(() -> !progress.isShowing());
		assertEquals("0", relation(me, "frGone"));
		// Accepting a withdrawn request must not create a friendship, and the friend count stays
		// at zero.
		assertEquals("Contacts(0)", text(screen, R.id.friendListText));
	}

	@Test
	public void theRequestAdaptersAnswerInTheRowTapped() throws Exception {
		String me = register("frAd", "pw", "4914000021");
		ArrayList<FriendRequest> requests = new ArrayList<>();
		for (String name : new String[] {"frAdA", "frAdB", "frAdC"}) {
			// The phone numbers grow with the list, ending in 22, 23 and 24, so each user gets its
			// own number.
			String id = register(name, "pw", "49140000" + (22 + requests.size()));
			post("addFriend", "userID", id, "friend_id", me, "request", "1");
			requests.add(new FriendRequest(id, name, "", "0", me, name + " Test", false, ""));
		}
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// Each adapter needs a listener when it is built, but the adapter is itself that listener.
		// The array lets each lambda forward to an adapter that is assigned only after
		// construction.
		AsynctaskListner[] self = new AsynctaskListner[2];
		FriendtRequestReceiveAdapter received = new FriendtRequestReceiveAdapter(host, requests, (r, a) -> self[0].AsynctaskResult(r, a));
		ContactRequestSentAdapter sent = new ContactRequestSentAdapter(host, requests, (r, a) -> self[1].AsynctaskResult(r, a));
		self[0] = received;
		self[1] = sent;

		// Accepting the first row's request shows it added and leaves the second row's buttons; rejecting one closes its dialog.
		View a = received.getView(0, null, null), b = received.getView(1, null, null);
		// a and b are separate row views, so the change shown in row a must not spill into row b.
		click(a.findViewById(R.id.check));
		Dialog progress = ShadowDialog.getLatestDialog();
		waitFor(() -> !progress.isShowing());
		assertEquals("2", relation(me, "frAdA"));
		assertEquals(View.GONE, a.findViewById(R.id.linLay).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.success_text).getVisibility());
		assertEquals(View.VISIBLE, b.findViewById(R.id.linLay).getVisibility());

		b = sent.getView(1, null, null);
		View c = sent.getView(2, null, null);
		// Rejecting in row 1 of the sent adapter asks first. OK has to close that dialog before
		// the progress dialog appears, and row 2 must keep its buttons.
		click(b.findViewById(R.id.cross));
		Dialog ask = ShadowDialog.getLatestDialog();
		click(ask.findViewById(R.id.ok_btn));
		assertFalse(ask.isShowing());
		Dialog progress2 = ShadowDialog.getLatestDialog();
		waitFor(() -> !progress2.isShowing());
		assertEquals("0", relation(me, "frAdB"));
		assertEquals(View.GONE, b.findViewById(R.id.linLay).getVisibility());
		assertEquals(View.VISIBLE, c.findViewById(R.id.linLay).getVisibility());

		// A recycled row that showed a photo shows the default picture for a request without one.
		ImageView photo = a.findViewById(R.id.request_profileImage);
		// The bitmap marks the row as having shown a photo, so the next getView must replace it
		// rather than keep it.
		photo.setImageBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
		received.getView(2, a, null);
		assertEquals(R.drawable.user, shadowOf(photo.getDrawable()).getCreatedFromResId());
	}

	/** Logs in through the login screen, then goes Me -> Friends. */
	private static Friend friendScreen(String userName) {
		// home logs in with "pw", the password every register call in these tests uses.
		HomeScreen home = home(userName, "pw");
		click(home, R.id.account_btn);
		click(home, R.id.setting_friends);
		return next(home, Friend.class);
	}
}
