/*
 * Searches for other users by text and lists the matches, each with a button to send a friend
 * request. The first query comes from the launching intent's bundle under SearchText and is sent
 * at once. Later queries are sent when the keyboard's search action fires on non-blank text. Both
 * paths go through searchForContact, which posts to the findFriend endpoint; AsynctaskResult then
 * rebuilds searchList from the reply and sets a new adapter. Tapping add stores the row position
 * in index and posts addFriend, and a success reply makes AddSuccess save that row through the
 * Entity opened in initVariable and closed in onDestroy.
 */
package com.info.familyplug.ui.activity.contact;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.info.familyplug.Model.FriendRequest;
import com.info.familyplug.R;
import com.info.familyplug.constants.Constants;
import com.info.familyplug.constants.Entity;
import com.info.familyplug.constants.Utils;
import com.info.familyplug.core.AsyncTaskApp;
import com.info.familyplug.core.BaseActivity;
import com.info.familyplug.core.WebImageLoader;
import com.info.familyplug.custom_view.CircleImageView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchForContact extends BaseActivity {

	ImageView back_btn;
	ListView SearchList;
	SearchListAdapter searchAdapter;
	/**
	 * Rows shown by SearchListAdapter; cleared and refilled on each successful findFriend reply,
	 * so positions hold only until the next search succeeds.
	 */
	ArrayList<FriendRequest> searchList;
	EditText search_text;
	/**
	 * Query handed in by the launching activity; when it is empty, searchForContact sends nothing.
	 */
	String serchText = "";
	/**
	 * Position of the row whose add button was tapped last; AddSuccess reads it when the addFriend
	 * reply arrives, so it always names the latest tap.
	 */
	int index;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Change the default language for this activity
		Locale locale = new Locale(Constants.languageToLoad);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getBaseContext().getResources().updateConfiguration(config,
				getBaseContext().getResources().getDisplayMetrics());

		setContentView(R.layout.search_for_contact);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Must follow setContentView, because initVariable looks up views and also fires the first
		// search.
		initVariable();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the database handle opened in initVariable.
		e.close();
	}

	public void initVariable() {
		// context and AsynctaskCallBackListner must be set before any AsyncTaskApp is built, so
		// that replies reach AsynctaskResult in this activity.
		context = this;
		AsynctaskCallBackListner = this;
		e = new Entity(context);
		// A failed open is only logged; inside the catch, e names the exception and not the Entity
		// field.
		try {
			e.open();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The caller must put a Bundle under Intent.EXTRA_INTENT; getBundleExtra returns null when
		// it is absent, and this line then throws.
		serchText = getIntent().getBundleExtra(Intent.EXTRA_INTENT).getString(
				"SearchText");

		Utils.setupUI(findViewById(R.id.search_contact_root_layout), context);

		back_btn = (ImageView) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(this);
		SearchList = (ListView) findViewById(R.id.list);
		search_text = (EditText) findViewById(R.id.search_text);
		searchList = new ArrayList<>();
		// Makes the keyboard show a search key, which matches the actionId check below.
		search_text
				.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		if (!serchText.equalsIgnoreCase("")) {
			search_text.setText(serchText);
		}
		search_text
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// Blank or whitespace-only text is ignored. Every branch returns false, so
						// the editor's default action handling still runs.
						if (search_text.getText().toString().trim()
								.equalsIgnoreCase(""))
							return false;
						else if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							searchForContact(search_text.getText().toString()
									.trim());
						}
						return false;
					}
				});
		
		// Runs the passed-in query straight away; an empty string sends no request.
		searchForContact(serchText);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finishActivity();
			break;

		default:
			break;
		}
	}

	/**
	 * Sends the stored userID preference and the query, which is not trimmed here, to findFriend.
	 * The reply comes back to AsynctaskResult with action "findFriend".
	 */
	public void searchForContact(String serchText) {
		if (!serchText.equalsIgnoreCase("")) {
			Bundle params = new Bundle();
			Utils.hideSoftKeyboard(context);
			Utils.write("userID  " + getPrefrenceString("userID"));
			params.putString("user_id",
					getPrefrenceString("userID"));
			params.putString("search", serchText);
			new AsyncTaskApp(true, AsynctaskCallBackListner, context,
					Constants.rootURL + Constants.findFriend, "findFriend")
					.execute(params);
		}
	}

	@Override
	public void AsynctaskResult(String response, String action) {
		Utils.write(">>>>>>>>>>>>>    bbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbb    response  class "
				+ response);
		// Actions are compared case-sensitively, and a reply runs only its matching branch.
		if (action.equals("addFriend")) {
			try {
				if (new JSONObject(response).getString("status").equalsIgnoreCase("success"))
					AddSuccess();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (action.equals("findFriend")) {
			try {
				JSONObject jobj = new JSONObject(response);
				if (jobj.getString("status")
						.equalsIgnoreCase("success")) {
					// Runs only when status is success; any other reply leaves the previous
					// results and adapter in place.
					searchList.clear();
					JSONArray jarr = jobj.getJSONArray("data");
					for (int i = 0; i < jarr.length(); i++) {
						JSONObject jsonObj = jarr.getJSONObject(i);
						boolean isFriendRequestSent;
						// An is_friend value other than "0" or "3" counts as a request already
						// sent. For example, "1" or "2" gives true and shows the confirm label,
						// while "0" or "3" gives false and shows the add button.
						if (!jsonObj.getString("is_friend").equalsIgnoreCase("0")
								&& !jsonObj.getString("is_friend").equalsIgnoreCase("3")) {
							isFriendRequestSent = true;
						} else {
							isFriendRequestSent = false;
						}
						// The display name is first_name and last_name joined by one space, which
						// AddSuccess later splits apart again.
						FriendRequest fm = new FriendRequest(jsonObj
								.getString("friend_ids"), jsonObj
								.getString("userName"), jsonObj
								.getString("profile_photo"), jsonObj
								.getString("is_friend"),
								getPrefrenceString("userID"), jsonObj
										.getString("first_name")
										+ " "
										+ jsonObj
												.getString("last_name"),
								isFriendRequestSent, "");
						searchList.add(fm);
					}
					Utils.write("searchList   " + searchList.size());
					// Target width for photo loads is 27% of screenWidth, truncated; for example,
					// 1080 * .27 = 291.6, which gives 291.
					int target_width = (int) (screenWidth * .27);
					// A new adapter is set on every reply instead of notifying the old one.
					searchAdapter = new SearchListAdapter(target_width);
					SearchList.setAdapter(searchAdapter);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Splits the stored name on spaces: "Ann Lee" gives Ann and Lee, "Ann" gives Ann and "", and
	 * "Ann Marie Lee" gives Ann and Marie, dropping Lee. The date uses a month-abbreviation
	 * pattern in the default locale set in onCreate.
	 */
	public void AddSuccess() {
		Utils.write(">>>>>>>>>>>>>>>>>>>AddSuccess");
		String[] arr = searchList.get(index).getName().split(" ");
		// the last name may be missing when the name has no space
		String lastName = arr.length > 1 ? arr[1] : "";
		e.insertFriend(getPrefrenceString("userID"),
				searchList.get(index).getFriendID(), searchList.get(index)
						.getUserName(), arr[0], lastName, "Region", "", "", "",
				new SimpleDateFormat("MMM dd, yyyy").format(new Date()), "",
				searchList.get(index).getProfile_photo(), "1");
	}

	
	/**
	 * Reads searchList, context and index from the enclosing activity. getItem returns null, so
	 * rows are always found by position.
	 */
	class SearchListAdapter extends BaseAdapter {
		int width;
		WebImageLoader imageLoder;
		protected Entity e;
		Activity activity;
		/**
		 * Built with the outer context, which initVariable sets before any adapter exists.
		 */
		AQuery image = new AQuery(context);

		public SearchListAdapter(int width) {
			this.width = width;
			imageLoder = new WebImageLoader(context);
		
			activity = (Activity) context;
		}

		@Override
		public int getCount() {
			return searchList.size();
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
			// get inflater layout
			ViewHolder holder = new ViewHolder();
			convertView = View.inflate(context,
					R.layout.search_contact_list_item, null);

			convertView.setTag(holder);

			try {

				holder.add_confirm_btn = (TextView) convertView
						.findViewById(R.id.search_add_confirm_btn);

				holder.add_btn = (TextView) convertView
						.findViewById(R.id.search_add_btn);
				// set contact name
				holder.name = (TextView) convertView
						.findViewById(R.id.search_name);
				// set nick name
				holder.nickName = (TextView) convertView
						.findViewById(R.id.search_nick_name);
				// set image
				holder.thumbnail = (CircleImageView) convertView
						.findViewById(R.id.search_profileImage);
				holder.name.setText(searchList.get(position).getName());
				holder.nickName.setText(searchList.get(position).getUserName());
				if (!searchList.get(position).getProfile_photo()
						.equalsIgnoreCase("")) {
					// Photo URLs are stored URL-encoded and decoded before loading; an empty photo
					// leaves the layout's default image.
					String photo = URLDecoder
							.decode(searchList.get(position).getProfile_photo(),
									"UTF-8");
					// AQuery loads with memory and file caching, downsampled to width, and falls
					// back to the user drawable.
					image.id(holder.thumbnail)
							.image(photo,
									true,
									true,
									width,
									R.drawable.user);
					
				}

				// The request-sent flag decides whether the confirm label or the add button shows.
				if (searchList.get(position).getIs_requestSent()) {
					holder.add_confirm_btn.setVisibility(View.VISIBLE);
					holder.add_btn.setVisibility(View.GONE);
					if (searchList.get(position).getIs_friend()
							.equalsIgnoreCase("2")) {

					}
				} else {
					holder.add_confirm_btn.setVisibility(View.GONE);
					holder.add_btn.setVisibility(View.VISIBLE);
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			// Hides the keyboard on any touch of the row; returning false lets the touch carry on
			// to clicks.
			convertView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					Utils.hideSoftKeyboard(activity);
					return false;
				}
			});
			// set add Click listener
			holder.add_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Set before sending, so AddSuccess saves this row when the reply arrives.
					index = position;
					Bundle params = new Bundle();

					FriendRequest fr = searchList.get(position);

					params.putString("userID",
							fr.getLoginUserId());
					params.putString("friend_id",
							fr.getFriendID());
					// This screen sends 1; the request-list adapter sends 2 on confirm and 3 on
					// cancel.
					params.putString("request", "1");

					if (Utils.checkNetworkConnection(context)) {
						// The flag is set on the list item before the reply, so a rebuilt row
						// already shows the confirm label.
						searchList.get(position).setIs_requestSent(true);
						new AsyncTaskApp(true, AsynctaskCallBackListner,
								context, Constants.rootURL + Constants.addFriend,
								"addFriend").execute(params);
						holder.add_confirm_btn.setVisibility(View.VISIBLE);
						holder.add_btn.setVisibility(View.GONE);
					} else {
						Utils.createSimpleDialog(context, Constants.error,
								Constants.noInternet, "OK");
					}
				}
			});

			return convertView;
		}

		/**
		 * Reads the FamilyPlugMessenger preferences and returns "" for a missing key;
		 * ContactAdapter writes senderId into the same store.
		 */
		public String getPrefrenceString(String key) {
			String data = context.getSharedPreferences("FamilyPlugMessenger",
					Context.MODE_PRIVATE).getString(key, "");
			return data;
		}

		class ViewHolder {
			// name of contact
			TextView name, nickName;

			TextView add_btn, add_confirm_btn;
			// contact image
			CircleImageView thumbnail;

		}

	}

}
