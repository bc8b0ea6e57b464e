/*
 * Fragment that lists the logged-in user's contacts in a grid and their pending friend requests in
 * a list below it, and lets the user search, open, message, accept, cancel or remove them. On
 * resume, getFriend reads friend, received-request and sent-request rows from the local database
 * for the "userID" preference and builds a fresh adapter for each view. The two inner adapters
 * send their actions to the server through AsyncTaskApp with this fragment as listener, and
 * AsynctaskResult routes each reply by its action string, usually back into getFriend or
 * refreshFriendRemoveList. friendList, friendRequestList and the parallel id list arr are shared
 * by the fragment and both adapters, so a request row's position indexes both lists. initVariable
 * must open the Entity before any reload, and onDetach closes it.
 */
package com.info.familyplug.ui.activity.contact;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.info.familyplug.Model.FriendModel;
import com.info.familyplug.Model.FriendRequest;
import com.info.familyplug.R;
import com.info.familyplug.constants.Constants;
import com.info.familyplug.constants.Entity;
import com.info.familyplug.constants.Utils;
import com.info.familyplug.core.AsyncTaskApp;
import com.info.familyplug.core.BaseFragments;
import com.info.familyplug.core.WebImageLoader;
import com.info.familyplug.custom_view.CircleImageView;
import com.info.familyplug.ui.activity.home.CameraActivity;
import com.info.familyplug.ui.activity.home.fragment.HomeFragment;
import com.info.familyplug.ui.activity.setting.Setting;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Passes itself as the AsyncTaskApp callback, so server replies for all actions end up in
 * AsynctaskResult, and as the click listener for its own buttons, handled in onClick.
 */
public class ContactList extends BaseFragments implements AsyncTaskApp.AsynctaskListner {
	View rootView;
	ProgressDialog dialog;
	EditText searchEditText;
	ContactList context;
	/**
	 * Static, so each new instance overwrites them in initVariable and they always point at the
	 * views of the fragment inflated last.
	 */
	static TextView contact_request_list_text, contactListText;
	static ListView contact_request_list;
	GridView contactGrid;
	TextView home_btn, history_btn, contact_btn, account_btn;
	ImageView add_btn;
	private ImageView lightBluImage;

	/**
	 * Set to this in initVariable, so it holds the last instance whose view was created.
	 */
	public static ContactList act;

	/**
	 * Set to 150 in initVariable and given to each adapter as the width AQuery loads profile
	 * photos at.
	 */
	int target_width;

	/**
	 * Holds the grid rows while a search is active; getFriend and the "yourFriend" reply reset it
	 * to a copy of the full friendList.
	 */
	ArrayList<FriendModel> matchFriendList = new ArrayList<FriendModel>();
	ContactGridAdapter contactGridAdapter;
	ContactRequestListAdapter requestListAdapter;
	ArrayList<FriendModel> friendList;
	ArrayList<FriendRequest> friendRequestList;
	// local row ids of the request entries, in the same order as friendRequestList
	ArrayList<String> arr = new ArrayList<String>();

	int deleteRequest = 0, sentReqDelete = 1, receivedRequestDelete = 2;
	/**
	 * Always this fragment; the adapters pass it to every AsyncTaskApp they create, so replies
	 * come back to AsynctaskResult.
	 */
	public AsyncTaskApp.AsynctaskListner AsynctaskCallBackListner;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Dynamic Language Loader
		String languageToLoad = Constants.languageToLoad;
		Locale locale = new Locale(languageToLoad);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getActivity()
				.getResources()
				.updateConfiguration(config,
						getActivity().getResources().getDisplayMetrics());

		rootView = inflater.inflate(R.layout.contact_list, container, false);

		// Needs rootView, so it must run after the inflate above.
		initVariable();
		return rootView;
	}

	@Override
	public void onDetach() {
		super.onDetach();

		// Undoes the flag set in initVariable and closes the Entity opened there; e must not be
		// used after this.
		Constants.isFriendActivity = false;
		Constants.is_service = true;
		e.close();
	}

	public void initVariable() {
		activity = getActivity();
		act = this;
		// Held false while this fragment is attached; onDetach sets it back to true.
		Constants.is_service = false;

		AsynctaskCallBackListner = this;

		target_width = 150;

		contact_request_list = (ListView) rootView
				.findViewById(R.id.contact_request_list);
		contact_request_list_text = (TextView) rootView
				.findViewById(R.id.contact_request_list_text);
		contactListText = (TextView) rootView.findViewById(R.id.contactListText);

		
		add_btn = (ImageView) rootView.findViewById(R.id.add_btn);
		lightBluImage = (ImageView) rootView.findViewById(R.id.lightBluImageID);

		// Both buttons open SearchForContact in onClick below, passing the current search text.
		add_btn.setOnClickListener(this);
		lightBluImage.setOnClickListener(this);

		contactGrid = (GridView) rootView.findViewById(R.id.contactGrid);

		// If open throws, the failure is only logged and later reads through e still run.
		e = new Entity(activity);
		try {
			e.open();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// Created once here; every reload clears and refills these same lists rather than
		// replacing them.
		friendList = new ArrayList<FriendModel>();
		friendRequestList = new ArrayList<FriendRequest>();
		searchEditText = (EditText) rootView.findViewById(R.id.searchEditText);
		searchEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int start,
					int before, int count) {
				// Non-empty text narrows the grid through filter; clearing the field brings back
				// all friends and resets the counter as label then "(n)", e.g. three friends give
				// "<contact_list2>(3)".
				if (charSequence.length() != 0) {
					System.out.println("<<<<<<<<<<<<<<<<<<  filter call");
					filter(charSequence.toString());
				} else {
					System.out.println("<<<<<<<<<<<<<<<<<<  adapter call");
					contactGridAdapter = new ContactGridAdapter(activity,
							friendList, target_width);
					contactGrid.setAdapter(contactGridAdapter);
					contactListText.setText(getString(R.string.contact_list2)
							+ "(" + friendList.size() + ")");
				}
			}

		});

	}

	// Shows only the friends whose name contains the search text
	public void filter(String charText) {
		matchFriendList.clear();
		// The parameter is replaced by the field's current text, lowercased in the default locale,
		// so typing "AN" matches "Anna Lee" and "Dan Ray".
		charText = searchEditText.getText().toString().toLowerCase(Locale.getDefault());
		// Text made only of spaces counts as empty, so every friend is shown.
		if (searchEditText.getText().toString().trim().length() == 0) {
			matchFriendList.addAll(friendList);
		} else {
			System.out.println("<<<<<<<<<<<<<<<<<<  charText11 "+charText);
			for (FriendModel friendInfo : friendList) {
				if (friendInfo.getName().toLowerCase(Locale.getDefault())
						.contains(charText.toLowerCase(Locale.getDefault()))) {
					// Each match is added as a new FriendModel carrying all ten fields of the
					// original.
					matchFriendList.add(new FriendModel(friendInfo.getUserID(),
							friendInfo.getUserName(),
							friendInfo.getProfile_photo(),
							friendInfo.getName(), friendInfo.getRegion(),
							friendInfo.getAge(), friendInfo.getGender(),
							friendInfo.getDob(), friendInfo.getFriendId(), friendInfo.getFriendLocalId()));
				}
			}
		}
		// Always a new adapter on the matches; the counter text is left as it was.
		contactGridAdapter = new ContactGridAdapter(activity, matchFriendList,
				target_width);
		contactGrid.setAdapter(contactGridAdapter);
	}

	/**
	 * Rebuilds both lists from the database: friends first, then received requests, then sent
	 * requests, so received rows come before sent rows in the request list and in arr.
	 */
	private void getFriend() {
				context = this;
				Cursor cursor = e.getFriend(getPrefrenceString("userID"));
				friendList.clear();
				friendRequestList.clear();
				arr.clear();
				// moveToFirst is false when the cursor has no rows, so the loop is skipped and the
				// list stays empty.
				if (cursor.moveToFirst()) {
					do {

						// The display name is first_name + " " + last_name; friend_id fills both
						// the user id and friend id fields, and the row's local "id" becomes
						// friendLocalId, which removeFriendContact later deletes by.
						friendList.add(new FriendModel(cursor.getString(cursor.getColumnIndex("friend_id")), cursor.getString(cursor.getColumnIndex("user_name")), cursor.getString(cursor.getColumnIndex("profile_photo")),
								cursor.getString(cursor.getColumnIndex("first_name")) + " " + cursor.getString(cursor.getColumnIndex("last_name")), cursor.getString(cursor.getColumnIndex("country")), cursor.getString(cursor.getColumnIndex("age")), cursor.getString(cursor.getColumnIndex("gender")),
								cursor.getString(cursor.getColumnIndex("dob")),cursor.getString(cursor.getColumnIndex("friend_id")), cursor.getString(cursor.getColumnIndex("id"))));
					} while (cursor.moveToNext());
				}

				// With no friends no new adapter is set, so the grid keeps its previous adapter
				// and only the count text changes.
				if (friendList.size() > 0) {

					contactGridAdapter = new ContactGridAdapter(getActivity(), friendList, target_width);
					contactGrid.setAdapter(contactGridAdapter);
				}
				// Counter format here is "n <contact_list2>", e.g. "4 <contact_list2>".
				contactListText.setText(friendList.size() + " " + getString(R.string.contact_list2));
				Utils.write("friendList  " + friendList.size());

				Cursor FRcursor = e.getReceivedRequest(getPrefrenceString("userID"));
				Utils.write("FRcursor getReceivedRequest " + FRcursor);
				Utils.write("FRcursor  getReceivedRequest" + FRcursor.getCount());
				if (FRcursor.moveToFirst()) {
					do {
						arr.add(FRcursor.getString(cursor.getColumnIndex("id")) + "");
						// Received requests are built with isRequestSent false, "0" as the fourth
						// argument and the logged-in user id as the fifth; the adapter shows these
						// rows with the confirm and cancel buttons.
						friendRequestList.add(new FriendRequest(FRcursor.getString(FRcursor.getColumnIndex("friend_id")), FRcursor.getString(FRcursor.getColumnIndex("user_name")), FRcursor.getString(FRcursor.getColumnIndex("profile_photo")),
								"0", getPrefrenceString("userID"), FRcursor.getString(FRcursor.getColumnIndex("first_name")) + " " + FRcursor.getString(FRcursor.getColumnIndex("last_name")), false,
								FRcursor.getString(FRcursor.getColumnIndex("sent_request_date"))));
					} while (FRcursor.moveToNext());
				}

				Utils.write("friendRequestList  " + friendRequestList.size());

				Cursor FRScursor = e.getSentRequest(getPrefrenceString("userID"));
				Utils.write("FRScursor  " + FRScursor);
				Utils.write("FRScursor  " + FRScursor.getCount());
				if (FRScursor.moveToFirst()) {
					do {

						arr.add(FRScursor.getString(cursor.getColumnIndex("id")) + "");
						// Sent requests get isRequestSent true, so the adapter shows their "Sent
						// on" date row instead.
						friendRequestList.add(new FriendRequest(FRScursor.getString(FRScursor.getColumnIndex("friend_id")), FRScursor.getString(FRScursor.getColumnIndex("user_name")), FRScursor.getString(FRScursor.getColumnIndex("profile_photo")),
								"0", getPrefrenceString("userID"), FRScursor.getString(FRScursor.getColumnIndex("first_name")) + " " + FRScursor.getString(FRScursor.getColumnIndex("last_name")), true,
								FRScursor.getString(FRScursor.getColumnIndex("sent_request_date"))));
					} while (FRScursor.moveToNext());
				}
				// All three cursors are closed only after every read from them is done.
				cursor.close();
				FRcursor.close();
				FRScursor.close();

				Utils.write("friendRequestList  " + friendRequestList.size());

				// The request header and list appear only when at least one request exists, with
				// text "n <contact_request>".
				if (friendRequestList.size() != 0) {

					contact_request_list_text.setText(friendRequestList.size()
							+ " " + getString(R.string.contact_request));

					requestListAdapter = new ContactRequestListAdapter(
							getActivity(), friendRequestList, target_width);
					contact_request_list.setAdapter(requestListAdapter);

					contact_request_list_text.setVisibility(View.VISIBLE);
					contact_request_list.setVisibility(View.VISIBLE);

				} else {
					contact_request_list.setVisibility(View.GONE);
					contact_request_list_text.setVisibility(View.GONE);

				}
				if (friendRequestList.size() == 0) {

					contact_request_list.setVisibility(View.GONE);
					contact_request_list_text.setVisibility(View.GONE);

				}

				// Leaves the search copy equal to the full friend list after each reload.
				matchFriendList.clear();
				matchFriendList.addAll(friendList);

	}
	
	/**
	 * Reloads only the friend grid after a successful "remove_friend" reply; the request list and
	 * arr are left as they are, and the removed row is already gone because removeFriendContact
	 * deleted it locally before posting.
	 */
	private void refreshFriendRemoveList(){
		
		context = this;
		
		Cursor cursor = e.getFriend(getPrefrenceString("userID"));
		friendList.clear();
		if (cursor.moveToFirst()) {
			do {
				friendList.add(new FriendModel(cursor.getString(cursor.getColumnIndex("friend_id")),
						cursor.getString(cursor.getColumnIndex("user_name")), cursor
								.getString(cursor.getColumnIndex("profile_photo")),
						cursor.getString(cursor.getColumnIndex("first_name")) + " "
								+ cursor.getString(cursor.getColumnIndex("last_name")),
						cursor.getString(cursor.getColumnIndex("country")),cursor.getString(cursor.getColumnIndex("age")),
						cursor.getString(cursor.getColumnIndex("gender")), cursor.getString(cursor.getColumnIndex("dob")),
						cursor.getString(cursor.getColumnIndex("friend_id")), cursor.getString(cursor.getColumnIndex("id"))));
			} while (cursor.moveToNext());
		}
		cursor.close();

		contactListText.setText(friendList.size() + " "+getString(R.string.contacts));

		// set even when no friend is left, so that the removed one leaves the grid
		contactGridAdapter = new ContactGridAdapter(getActivity(),
				friendList, target_width);
		contactGrid.setAdapter(contactGridAdapter);
		
	}

	@Override
	public void AsynctaskResult(String response, String action) {
		Utils.write("response " + response);

		// Builds both lists from the server's JSON instead of the database; friendLocalId is set
		// to "" for these friends, and arr is not refilled.
		if (action.equals("yourFriend")) {

			try {
				JSONObject jobj = new JSONObject(response);
				friendList.clear();
				friendRequestList.clear();

				// Friends are rebuilt only on status "success", but the request parts below are
				// read either way.
				if (jobj.getString("status")
						.equalsIgnoreCase("success")) {
					JSONArray jarr = jobj.getJSONArray("data");

					for (int i = 0; i < jarr.length(); i++) {
						JSONObject jsonObj = jarr.getJSONObject(i);
						FriendModel fm;
						String country = "";
						// A country of "0" becomes "Region"; any other value leaves the region as
						// an empty string.
						if (jsonObj.getString("country").equalsIgnoreCase("0")) {
							country = "Region";
						}
						fm = new FriendModel(
								jsonObj.getString("userID"), jsonObj
										.getString("userName"), jsonObj.getString("profile_photo"),
										jsonObj.getString("first_name") + " "
												+ jsonObj.getString("last_name"), country,
												jsonObj.getString("age"),
												jsonObj.getString("gender"),
												jsonObj.getString("dob"),
												jsonObj.getString("userID"), "");
								friendList.add(fm);
					}

					contactGridAdapter = new ContactGridAdapter(getActivity(),
							friendList, target_width);
					contactGrid.setAdapter(contactGridAdapter);
					contactListText.setText(friendList.size() + " "+getString(R.string.contacts));
				}
				// getInt throws if the key is absent, which lands in the catch below and hides the
				// request section.
				if (jobj.getInt("friend_requests") != 0) {
					JSONArray request_jarr = jobj
							.getJSONArray("friend_requests_list");
					for (int i = 0; i < request_jarr.length(); i++) {

						JSONObject jsonObj = request_jarr.getJSONObject(i);
						FriendRequest fm = new FriendRequest(
								jsonObj.getString("userID"),
								jsonObj.getString("userName"),
								jsonObj.getString("profile_photo"), "0",
								getPrefrenceString("userID"),
								jsonObj.getString("first_name") + " "
										+ jsonObj.getString("last_name"),
								false, jsonObj.getString("sentRequestDate"));
						friendRequestList.add(fm);
					}
				}

				if (jobj.getInt("count_sent_requests") != 0) {

					JSONArray request_jarr = jobj
							.getJSONArray("sent_requests_list");
					for (int i = 0; i < request_jarr.length(); i++) {
						JSONObject jsonObj = request_jarr.getJSONObject(i);
						String date = jsonObj.getString("sentRequestDate");
						FriendRequest fm = new FriendRequest(
								jsonObj.getString("userID"),
								jsonObj.getString("userName"),
								jsonObj.getString("profile_photo"), "0",
								getPrefrenceString("userID"),
								jsonObj.getString("first_name") + " "
										+ jsonObj.getString("last_name"), true,
								date);
						friendRequestList.add(fm);
					}
				}

				// Counter format here is "<contact_request> (n)", e.g. "<contact_request> (2)".
				if (friendRequestList.size() != 0) {
					contact_request_list_text.setText(getString(R.string.contact_request) + " ("
									+ friendRequestList.size() + ")");
					requestListAdapter = new ContactRequestListAdapter(
							getActivity(), friendRequestList, target_width);
					contact_request_list.setAdapter(requestListAdapter);
					contact_request_list_text.setVisibility(View.VISIBLE);
					contact_request_list.setVisibility(View.VISIBLE);

				} else {
					contact_request_list.setVisibility(View.GONE);
					contact_request_list_text.setVisibility(View.GONE);

				}
				if (friendRequestList.size() == 0) {
					contact_request_list.setVisibility(View.GONE);
					contact_request_list_text.setVisibility(View.GONE);
				}

			} catch (Exception e) {
				// Any JSON failure hides the request section while the grid keeps whatever was set
				// before the failure.
				contact_request_list.setVisibility(View.GONE);
				contact_request_list_text.setVisibility(View.GONE);
				e.printStackTrace();
			}

			// Runs even after a failure, so the search copy always matches friendList.
			matchFriendList.clear();
			matchFriendList.addAll(friendList);
		}
		// Reply to accepting a request ("request" 2) or cancelling one ("request" 3); on success
		// the server message is toasted only if non-empty and the lists are reloaded from the
		// database.
		if (action.equalsIgnoreCase("addFriend")) {
			try {
				JSONObject jobj = new JSONObject(response);
				if (jobj.getString("status").equalsIgnoreCase("success")) {
					if (!jobj.getString("message").equalsIgnoreCase(("")))
						Utils.showToastShort(jobj.getString("message"),
								getActivity());
					getFriend();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Reply to deleting a sent request ("request" 1) from deleteSentRequest; handled like
		// "addFriend".
		if (action.equalsIgnoreCase("deleteFriend")) {
			try {
				JSONObject jobj = new JSONObject(response);
				if (jobj.getString("status").equalsIgnoreCase("success")) {
					if (!jobj.getString("message").equalsIgnoreCase(("")))
						Utils.showToastShort(jobj.getString("message"),
								getActivity());
					getFriend();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		
		// Reply to removing a contact from the grid; on success only the friend grid is reloaded.
		if (action.equalsIgnoreCase("remove_friend")){
			
			try {
				JSONObject jobj = new JSONObject(response);
				if (jobj.getString("status").equalsIgnoreCase("success")) {
					if (!jobj.getString("message").equalsIgnoreCase(("")))
						Utils.showToastShort(jobj.getString("message"),
								getActivity());
					refreshFriendRemoveList();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	}

	/**
	 * Dismisses the progress dialog if one is held, then reloads both lists from the database.
	 */
	public void updateFriends() {
		Utils.write("kkkkkkkkkkkkkkkkkkkkkkkkkkkkkkkkkkkkk444444444444444444444444444444444444444444444444");
		if (dialog != null) {
			dialog.dismiss();
		}

		getFriend();
	}

	/**
	 * Reloads from the database on every resume unless Constants.isUpdate is set, in which case
	 * only a connection toast is shown.
	 */
	@Override
	public void onResume() {
		super.onResume();
		context = this;
		Utils.write("kkkkkkkkkkkkkkkkkkkkkkkkkkkkkkkkkkkkk111111111    Constants.isUpdate  "
				+ Constants.isUpdate);
		if (Constants.isUpdate) {
			Toast.makeText(activity, "Connection Problem...", Toast.LENGTH_SHORT)
					.show();
		} else {
			getFriend();
		}

	}

	/**
	 * Grid adapter that keeps the list it is given as a reference, so its row count is that list's
	 * current size.
	 */
	public class ContactGridAdapter extends BaseAdapter {
		Context context;
		ArrayList<FriendModel> friendList;
		String[] bgColor = { "#bbb5b4", "#bbb5b4", "#bbb5b4" };
		int index = 0;
		AQuery setImage;
		int width;

		WebImageLoader imageLoder;
		Dialog removeDialog;

		public ContactGridAdapter(Context context,
				ArrayList<FriendModel> friendList, int width) {
			this.context = context;
			this.friendList = friendList;

			setImage = new AQuery(context);
			imageLoder = new WebImageLoader(context);
			this.width = width;
		}

		@Override
		public int getCount() {
			return friendList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null for every position; row data is read straight from friendList by
			// position instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses row views through the ViewHolder tag, but looks the views up again on every call
		 * and rebinds all of them.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(context, R.layout.contact_grid_item,
						null);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			try {
				holder.name = (TextView) convertView
						.findViewById(R.id.contact_name);
				holder.nickname = (TextView) convertView
						.findViewById(R.id.contact_nick_name);
				holder.profileImage = (CircleImageView) convertView
						.findViewById(R.id.contact_profileImage);

				holder.name.setText(friendList.get(position).getName());
				holder.gridItemRoot = (LinearLayout) convertView
						.findViewById(R.id.gridItemRoot);
				holder.removeFriend = (ImageView)convertView
						.findViewById(R.id.removeFriend);
				holder.removeFriend.setImageResource(R.drawable.close_ligh_2x);
				

				holder.nickname.setText(friendList.get(position).getUserName());

				// An empty photo value shows the placeholder without a network load; otherwise the
				// value is URL-decoded as UTF-8 and loaded by AQuery at the adapter width with the
				// same placeholder as fallback.
				if (!friendList.get(position).getProfile_photo()
						.equalsIgnoreCase("")) {
					String photo = URLDecoder.decode(friendList.get(position)
							.getProfile_photo(), "UTF-8");
					setImage.id(holder.profileImage).image(photo, true, true,
							width, R.drawable.user);
				} else {
					holder.profileImage.setImageResource(R.drawable.user);

				}

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			// Listeners are set again on every bind so that a recycled row reports its current
			// position, not the one it was first created for.
			holder.removeFriend.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					removeFriendContact(position);
				}
			});
			
			
			// Tapping a row hides the keyboard and opens a detail dialog with photo, name, region
			// and a gender/age line.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						Utils.hideSoftKeyboard((Activity) context);

						final Dialog friendInfo = Utils.createCustomDialog(
								context, R.layout.friend_detail_dialog);

						CircleImageView image = (CircleImageView) friendInfo
								.findViewById(R.id.friend_profile_photo);
						String photo = URLDecoder.decode(friendList
								.get(position).getProfile_photo(), "UTF-8");
						setImage.id(image).image(photo, true, true, width,
								R.drawable.user);

						TextView cancel_btn = (TextView) friendInfo
								.findViewById(R.id.friend_cancel_btn);
						TextView msg_btn = (TextView) friendInfo
								.findViewById(R.id.friend_msg_btn);
						((TextView) friendInfo.findViewById(R.id.friend_Name))
								.setText(friendList.get(position).getName());
						((TextView) friendInfo.findViewById(R.id.friend_region))
								.setText(friendList.get(position).getRegion());

						// Gender "1" shows the male text, "2" the female text, each followed by
						// getAge; anything else shows only the age, e.g. age "30" gives "30
						// <years_old>".
						if (friendList.get(position).getGender()
								.equalsIgnoreCase("1")) {
							((TextView) friendInfo
									.findViewById(R.id.friend_gender))
									.setText(getString(R.string.male_text)
											+ getAge(position));
						} else if (friendList.get(position).getGender()
								.equalsIgnoreCase("2")) {
							((TextView) friendInfo
									.findViewById(R.id.friend_gender))
									.setText(getString(R.string.female_text)
											+ getAge(position));
						} else {
							((TextView) friendInfo
									.findViewById(R.id.friend_gender))
									.setText(friendList.get(position).getAge()
											+ " " + getString(R.string.years_old));
						}

						cancel_btn.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								friendInfo.dismiss();
							}
						});

						// Stores the friend's user id as "senderId" in preferences, then starts
						// CameraActivity with a bundle holding isVideo true under EXTRA_INTENT.
						msg_btn.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								friendInfo.dismiss();

								Intent intent = new Intent(context,
										CameraActivity.class);
								Bundle b = new Bundle();
								b.putBoolean("isVideo", true);
								setPrefrenceString("senderId", friendList
										.get(position).getUserID());
								intent.putExtra(Intent.EXTRA_INTENT, b);
								context.startActivity(intent);

							}
						});

					} catch (Exception e) {
						// Any failure while building the dialog, including decoding the photo, is
						// only logged.
						e.printStackTrace();
					}
				}
			});

			return convertView;
		}

		/**
		 * Age "0" gives an empty string; age "25" gives ", 25 <years_old>", which is appended
		 * straight after the gender text.
		 */
		private String getAge(int position) {
			if (friendList.get(position).getAge().equalsIgnoreCase("0")) {
				return "";
			} else {
				return ", " + friendList.get(position).getAge() + " "
						+ getString(R.string.years_old);
			}
		}

		/**
		 * Writes into the private preferences file named in the call; commit writes synchronously
		 * before returning.
		 */
		public void setPrefrenceString(String _key, String value) {

			SharedPreferences preferences = context.getSharedPreferences(
					"FamilyPlugMessenger", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString(_key, value);
			editor.commit();

		}

		class ViewHolder {
			TextView name, nickname;
			LinearLayout gridItemRoot;
			CircleImageView profileImage;
			ImageView removeFriend;
		}

		/**
		 * Asks for confirmation; on OK with a network connection the local row is deleted by its
		 * friendLocalId before the "remove_friend" request is sent, so the reload after the reply
		 * no longer shows it.
		 */
		private void removeFriendContact(final int position) {
			removeDialog = Utils.createCustomDialog(context, R.layout.dialog_cancel_request);
			TextView ok_btn = (TextView) removeDialog
					.findViewById(R.id.ok_btn);
			TextView cancel_btn = (TextView) removeDialog
					.findViewById(R.id.cancel_btn);
			TextView messageText = (TextView) removeDialog
					.findViewById(R.id.messageText);
			messageText.setText(getResources().getString(R.string.delete_contact));

			
			ok_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Bundle params = new Bundle();
					params.putString("userID", Utils.getPrefrenceString(context, "userID"));
					params.putString("friend_id", friendList.get(position).getFriendId());

					if (Utils.checkNetworkConnection(context)) {
						e.deleteFriendByLocalId(friendList.get(position).getFriendLocalId());
						new AsyncTaskApp(true, AsynctaskCallBackListner, context,
								Constants.rootURL + Constants.remove_friend,"remove_friend").execute(params);
						
					} else {
						// Without a connection only an error dialog is shown and the local row
						// stays.
						Utils.createSimpleDialog(context, Constants.error, Constants.noInternet, "OK");
					}
					// The confirm dialog is dismissed whether or not the request was sent.
					removeDialog.dismiss();

				}

			});

			cancel_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					removeDialog.dismiss();

				}

			});
		}

	}

	/**
	 * List adapter for requests; its position indexes both friendRequestList and the fragment's
	 * arr, which getFriend fills in the same order.
	 */
	public class ContactRequestListAdapter extends BaseAdapter {
		Context context;
		ArrayList<FriendRequest> friendRequestList;
		/**
		 * One holder field for the whole adapter, overwritten on each getView call; the listeners
		 * below read it while that call runs.
		 */
		ViewHolder holder;
		Dialog cancelDialog, deleteDialog;
		AQuery setImage;
		/**
		 * Stays -1 until a cancel button is tapped; cancelRequest and its OK handler read it, so
		 * it must be set first.
		 */
		int requestPosition = -1;
		int width;

		WebImageLoader imageLoder;

		public ContactRequestListAdapter(Context context,
				ArrayList<FriendRequest> friendRequestList, int width) {
			this.context = context;
			this.friendRequestList = friendRequestList;

			imageLoder = new WebImageLoader(context);
			setImage = new AQuery(context);
			this.width = width;
		}

		@Override
		public int getCount() {
			return friendRequestList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(context,
						R.layout.contact_request_list_item, null);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			try {

				holder.name = (TextView) convertView
						.findViewById(R.id.request_name);
				holder.nickname = (TextView) convertView
						.findViewById(R.id.request_nick_name);
				holder.profileImage = (CircleImageView) convertView
						.findViewById(R.id.request_profileImage);
				holder.name.setText(friendRequestList.get(position).getName());

				holder.linLayReqReceiv = (LinearLayout) convertView
						.findViewById(R.id.linLayReqReceiv);
				holder.checkRec = (ImageView) convertView
						.findViewById(R.id.checkRec);
				holder.crossRec = (ImageView) convertView
						.findViewById(R.id.crossRec);

				holder.add_confirm_btn = (ImageView) convertView
						.findViewById(R.id.check);
				holder.add_cancel_btn = (ImageView) convertView
						.findViewById(R.id.cross);
				holder.linLay = (LinearLayout) convertView
						.findViewById(R.id.linLay);
				holder.nickname.setText(friendRequestList.get(position)
						.getUserName());

				if (!friendRequestList.get(position).getProfile_photo()
						.equalsIgnoreCase("")) {
					String photo = URLDecoder.decode(friendRequestList.get(
							position).getProfile_photo(), "UTF-8");
					setImage.id(holder.profileImage).image(photo, true, true,
							width, R.drawable.user);
				} else {
					holder.profileImage.setImageResource(R.drawable.user);
				}

				// Sent requests hide linLay and show linLayReqReceiv with the sent date; received
				// requests show the user name with linLay visible and linLayReqReceiv hidden.
				if (friendRequestList.get(position).getIs_requestSent() == true) {
					holder.linLay.setVisibility(View.GONE);
					holder.linLayReqReceiv.setVisibility(View.VISIBLE);
					holder.nickname.setText("Sent on  \n "
							+ friendRequestList.get(position).getDate());

				} else {

					holder.nickname.setText(friendRequestList.get(position)
							.getUserName());
					holder.linLay.setVisibility(View.VISIBLE);
					holder.linLayReqReceiv.setVisibility(View.GONE);
				}

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			// Records the tapped row before cancelRequest, which takes no position and reads
			// requestPosition instead.
			holder.add_cancel_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					requestPosition = position;
					cancelRequest();
				}
			});

			// Returns false so the touch still reaches click handling after the keyboard is
			// hidden.
			convertView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					Utils.hideSoftKeyboard(getActivity());
					return false;
				}
			});

			// Sends "request" 2 under action "addFriend", deletes the local request row found
			// through arr, and inserts a local friend row with today's date in "MMM dd, yyyy"
			// format and "2" as the last value.
			holder.checkRec.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Bundle params = new Bundle();
					params.putString("userID",
							friendRequestList.get(position).getLoginUserId());
					params.putString("friend_id",
							friendRequestList.get(position).getFriendID());
					params.putString("request", "2");

					if (Utils.checkNetworkConnection(context)) {
						// Here arr is still the fragment's list; the local array declared below
						// shadows it only from that line on.
						e.deleteFriendByLocalId(arr.get(position));

						new AsyncTaskApp(true, AsynctaskCallBackListner,
								context, Constants.rootURL + Constants.addFriend, "addFriend")
								.execute(params);
						// Splits the display name at spaces: the first piece becomes the first
						// name and the second the last name, so "Mary Ann Lee" gives "Mary" and
						// "Ann"; "John " splits to just "John", so the else branch stores an empty
						// last name.
						String[] arr = friendRequestList.get(position)
								.getName().split(" ");
						if (arr.length > 1) {
							e.insertFriend(getPrefrenceString("userID"),
									friendRequestList.get(position)
											.getFriendID(), friendRequestList
											.get(position).getUserName(),
									arr[0], arr[1], "Region", "", "", "",
									new SimpleDateFormat("MMM dd, yyyy")
											.format(new Date()), "",
									friendRequestList.get(position)
											.getProfile_photo(),"2");

						} else {

							e.insertFriend(getPrefrenceString("userID"),
									friendRequestList.get(position)
											.getFriendID(), friendRequestList
											.get(position).getUserName(),
									arr[0], "", "Region", "", "", "",
									new SimpleDateFormat("MMM dd, yyyy")
											.format(new Date()), "",
									friendRequestList.get(position)
											.getProfile_photo(),"2");

						}

					} else {
						Utils.createSimpleDialog(context, Constants.error,
								Constants.noInternet, "OK");
					}
				}
			});

			// This button on the sent-date row leads to the delete confirmation for the same
			// position.
			holder.crossRec.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					deleteSentRequest(position);

				}
			});

			// Same accept flow as checkRec above, with the one- or two-piece name case handled
			// inline by the conditional.
			holder.add_confirm_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Bundle params = new Bundle();
					params.putString("userID",
							friendRequestList.get(position).getLoginUserId());
					params.putString("friend_id",
							friendRequestList.get(position).getFriendID());
					params.putString("request", "2");

					if (Utils.checkNetworkConnection(context)) {
						e.deleteFriendByLocalId(arr.get(position));

						new AsyncTaskApp(true, AsynctaskCallBackListner,
								context, Constants.rootURL + Constants.addFriend, "addFriend")
								.execute(params);
						String[] arr = friendRequestList.get(position)
								.getName().split(" ");
						e.insertFriend(
								getPrefrenceString("userID"),
								friendRequestList.get(position).getFriendID(),
								friendRequestList.get(position).getUserName(),
								arr[0], arr.length > 1 ? arr[1] : "", "Region", "", "", "",
								new SimpleDateFormat("MMM dd, yyyy")
										.format(new Date()), "",
								friendRequestList.get(position)
										.getProfile_photo(),"2");

					} else {
						Utils.createSimpleDialog(context, Constants.error,
								Constants.noInternet, "OK");
					}
				}
			});

			return convertView;
		}

		/**
		 * Builds its message from two string resources around the user name followed by " 's ",
		 * and on OK sends "request" 3 under action "addFriend".
		 */
		private void cancelRequest() {
			cancelDialog = Utils.createCustomDialog(context,
					R.layout.dialog_cancel_request);
			TextView ok_btn = (TextView) cancelDialog
					.findViewById(R.id.ok_btn);
			TextView cancel_btn = (TextView) cancelDialog
					.findViewById(R.id.cancel_btn);
			TextView messageText = (TextView) cancelDialog
					.findViewById(R.id.messageText);
			TextView headText = (TextView) cancelDialog
					.findViewById(R.id.headText);
			
			
			
			String message=getResources().getString(
					R.string.request_cancel_alert_msg1)
					+ " "
					+ friendRequestList.get(requestPosition).getUserName()
					+ " 's "
					+ getResources().getString(
							R.string.request_cancel_alert_msg2);
			messageText.setText(message);
			
			ok_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Bundle params = new Bundle();
					params.putString("userID",
							friendRequestList.get(requestPosition)
									.getLoginUserId());
					params.putString("friend_id",
							friendRequestList.get(requestPosition)
									.getFriendID());
					params.putString("request", "3");

					if (Utils.checkNetworkConnection(context)) {
						// The local request row is deleted before the server answers; without a
						// connection nothing is deleted and only an error dialog appears.
						e.deleteFriendByLocalId(arr.get(requestPosition));

						new AsyncTaskApp(true, AsynctaskCallBackListner,
								context, Constants.rootURL + Constants.addFriend, "addFriend")
								.execute(params);
					} else {
						Utils.createSimpleDialog(context, Constants.error,
								Constants.noInternet, "OK");
					}

					cancelDialog.dismiss();

				}

			});

			cancel_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					cancelDialog.dismiss();

				}

			});
		}

		/**
		 * Confirmation relabelled yes/no; on OK with a connection it deletes the local row through
		 * arr and posts "request" 1 under action "deleteFriend".
		 */
		private void deleteSentRequest(final int position) {

			deleteDialog = Utils.createCustomDialog(context,
					R.layout.dialog_cancel_request);
			TextView ok_btn = (TextView) deleteDialog
					.findViewById(R.id.ok_btn);
			TextView cancel_btn = (TextView) deleteDialog
					.findViewById(R.id.cancel_btn);
			TextView messageText = (TextView) deleteDialog
					.findViewById(R.id.messageText);
			ok_btn.setText(getString(R.string.yes));
			cancel_btn.setText(getString(R.string.no));
			messageText.setText(getString(R.string.delete_contact_request));

			ok_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Bundle params = new Bundle();
					params.putString("userID",
							friendRequestList.get(position).getLoginUserId());
					params.putString("friend_id",
							friendRequestList.get(position).getFriendID());
					params.putString("request", "1");

					if (Utils.checkNetworkConnection(context)) {
						e.deleteFriendByLocalId(arr.get(position));

						new AsyncTaskApp(true, AsynctaskCallBackListner,
								context, Constants.rootURL + Constants.deleteFriend,
								"deleteFriend").execute(params);
					} else {
						Utils.createSimpleDialog(context, Constants.error,
								Constants.noInternet, "OK");
					}

					// Dismissed on OK whether or not a connection was found.
					deleteDialog.dismiss();

				}

			});

			cancel_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					deleteDialog.dismiss();

				}

			});

		}

		class ViewHolder {
			TextView name, nickname;
			CircleImageView profileImage;
			ImageView checkRec, crossRec, add_confirm_btn, add_cancel_btn;
			LinearLayout linLay, linLayReqReceiv;

		}

	}

	/**
	 * The add button and the light blue image both open SearchForContact with the current search
	 * text under "SearchText"; each tab case marks one tab active with its active icon and color
	 * #0153AC, greying the other three.
	 */
	@Override
	public void onClick(View view) {

		switch (view.getId()) {

		case R.id.add_btn:
			Bundle b = new Bundle();
			b.putString("SearchText", searchEditText.getText().toString());
			goToActivity(SearchForContact.class, b);
			break;

			
		case R.id.lightBluImageID:
			Bundle bundle = new Bundle();
			bundle.putString("SearchText", searchEditText.getText().toString());
			goToActivity(SearchForContact.class, bundle);
			break;

		case R.id.home_btn:
			Fragment f;
			f = getActivity().getSupportFragmentManager().findFragmentById(
					R.id.container);
			// Replaces the container only when it does not already hold a HomeFragment, so tapping
			// home twice does nothing the second time.
			if (!(f instanceof HomeFragment)) {
				home_btn.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.newhome_active, 0, 0);
				history_btn.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.newhistory, 0, 0);
				contact_btn.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.newcontacts, 0, 0);
				account_btn.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.newme, 0, 0);

				home_btn.setTextColor(Color.parseColor("#0153AC"));
				history_btn.setTextColor(Color.parseColor("#aaaaaa"));
				contact_btn.setTextColor(Color.parseColor("#aaaaaa"));
				account_btn.setTextColor(Color.parseColor("#aaaaaa"));

				HomeFragment homeFragment = new HomeFragment();
				replaceFragment(homeFragment);
			}

			break;

		case R.id.history_btn:
			home_btn.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.newhome, 0, 0);
			history_btn.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.newhistory_active, 0, 0);
			contact_btn.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.newcontacts, 0, 0);
			account_btn.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.newme, 0, 0);

			home_btn.setTextColor(Color.parseColor("#aaaaaa"));
			history_btn.setTextColor(Color.parseColor("#0153AC"));
			contact_btn.setTextColor(Color.parseColor("#aaaaaa"));
			account_btn.setTextColor(Color.parseColor("#aaaaaa"));
			break;

		case R.id.contact_btn:
			Utils.write("kkkkkkkkkkkkkkkkkkkkkkkkkkkkkkkkkkkkk111111111   contact_btn Constants.isFriendActivity  "
					+ Constants.isFriendActivity);
			home_btn.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.newhome, 0, 0);
			history_btn.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.newhistory, 0, 0);
			contact_btn.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.newcontacts_active, 0, 0);
			account_btn.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.newme, 0, 0);

			home_btn.setTextColor(Color.parseColor("#aaaaaa"));
			history_btn.setTextColor(Color.parseColor("#aaaaaa"));
			contact_btn.setTextColor(Color.parseColor("#0153AC"));
			account_btn.setTextColor(Color.parseColor("#aaaaaa"));

			// Flag is set before opening ContactList; onDetach clears it again.
			Constants.isFriendActivity = true;
			goToActivity(ContactList.class, null);
			break;

		case R.id.account_btn:

			home_btn.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.newhome, 0, 0);
			history_btn.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.newhistory, 0, 0);
			contact_btn.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.newcontacts, 0, 0);
			account_btn.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.newme_active, 0, 0);

			home_btn.setTextColor(Color.parseColor("#aaaaaa"));
			history_btn.setTextColor(Color.parseColor("#aaaaaa"));
			contact_btn.setTextColor(Color.parseColor("#aaaaaa"));
			account_btn.setTextColor(Color.parseColor("#0153AC"));

			goToActivity(Setting.class, null);
			break;
		}

	}

	/**
	 * Commits without adding to the back stack, so Back does not return to the replaced fragment.
	 */
	private void replaceFragment(Fragment fragment) {

		FragmentManager fragmentManager = getActivity()
				.getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		fragmentTransaction.replace(R.id.container, fragment);
		fragmentTransaction.commit();

	}

	/**
	 * Public way to reload both lists from the database, with a log line first.
	 */
	public void refreshContactList() {

		Utils.write("call to refreshContactList");

		getFriend();
	}

}
