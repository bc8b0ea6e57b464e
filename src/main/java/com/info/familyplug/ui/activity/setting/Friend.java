/*
 * Shows the signed-in user's friends as a grid and, on a second tab, the friend requests received
 * and sent. Startup selects the friends tab and calls getFriend, which posts the user ID to the
 * yourFriend endpoint. AsynctaskResult then rebuilds the three lists and their adapters from the
 * reply. The inner adapter's accept and decline buttons post to the addFriend endpoint through the
 * activity's callback listener. A successful addFriend reply calls refreshContactList, which
 * fetches and rebuilds everything again. The lists, the listener and the static act reference are
 * shared between the activity and the adapter, so initVariable must run before any request is
 * made.
 */
package com.info.familyplug.ui.activity.setting;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.info.familyplug.Model.FriendModel;
import com.info.familyplug.Model.FriendRequest;
import com.info.familyplug.R;
import com.info.familyplug.constants.Constants;
import com.info.familyplug.constants.Utils;
import com.info.familyplug.core.AsyncTaskApp;
import com.info.familyplug.core.BaseActivity;
import com.info.familyplug.core.WebImageLoader;
import com.info.familyplug.custom_view.CircleImageView;
import com.info.familyplug.ui.activity.setting.adapter.FriendAdapter;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class Friend extends BaseActivity {
	TextView friendRequest, allfriend;
	ImageView back_btn;

	LinearLayout requestListLayout,friendListLayout;
	GridView friendGrid;
	
	TextView friendListText;

	ArrayList<FriendModel> friendList;
	ArrayList<FriendRequest> friendSentList;
	ArrayList<FriendRequest> friendReceiveList;

	/**
	 * Points to the most recently created instance, because initVariable sets it; other classes
	 * can reach the activity through it.
	 */
	public static Friend act;
	/**
	 * Image width passed to both adapters, set to 27% of the screen width; for example, a
	 * 1080-pixel screen gives (int) 291.6 = 291.
	 */
	int target_width;

	ListView request_receive_list,request_sent_list;

	/**
	 * Static, and replaced by a new instance on every yourFriend reply rather than updated.
	 */
	static FriendAdapter friendAdapter;
	static FriendtRequestReceiveAdapter friendRequestSentAdapter;
	FriendtRequestReceiveAdapter requestListAdapter;

	TextView request_receive_text,request_sent_text;
	LinearLayout request_sent_layout,request_receive_layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Applies the language code held in Constants before setContentView, so the inflated
		// layout and getString use that locale.
		Locale locale = new Locale(Constants.languageToLoad);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		setContentView(R.layout.friend_list);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		initVariable();
	}

	public void initVariable() {
		// The context and listener are assigned first, because getFriend and the adapters' network
		// calls pass them to AsyncTaskApp, and replies arrive through AsynctaskCallBackListner.
		context = this;
		act = this;
		AsynctaskCallBackListner = this;

		Utils.setupUI(findViewById(R.id.friend_rootLayout), context);

		target_width = (int) (screenWidth * 0.270);

		request_receive_list = (ListView) findViewById(R.id.request_receive_list);
		request_sent_list = (ListView) findViewById(R.id.request_sent_list);

		friendRequest = (TextView) findViewById(R.id.friendRequest);
		friendRequest.setOnClickListener(this);

		friendListText = (TextView) findViewById(R.id.friendListText);

		allfriend = (TextView) findViewById(R.id.allfriend);
		allfriend.setOnClickListener(this);

		back_btn = (ImageView) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(this);

		requestListLayout = (LinearLayout) findViewById(R.id.requestListLayout);
		friendListLayout = (LinearLayout) findViewById(R.id.friendListLayout);
		friendGrid = (GridView) findViewById(R.id.friendGrid);
		request_receive_text = (TextView) findViewById(R.id.request_receive_text);
		request_sent_text = (TextView) findViewById(R.id.request_sent_text);
		request_sent_layout = (LinearLayout) findViewById(R.id.request_sent_layout);
		request_receive_layout = (LinearLayout) findViewById(R.id.request_receive_layout);

		// Each list is created once here; later replies clear and refill these same instances,
		// which the adapters hold by reference.
		friendList = new ArrayList<FriendModel>();
		friendSentList = new ArrayList<FriendRequest>();
		friendReceiveList = new ArrayList<FriendRequest>();

		// Starts on the friends tab, with the request tab hidden, before any data arrives.
		allfriendClick();
		getFriend();
	}



	@Override
	public void AsynctaskResult(String response, String action) {
		Utils.write("response "+response);
		// Matched case-sensitively, while addFriend below is matched ignoring case.
		if (action.equals("yourFriend")) {
			try {
				JSONObject jobj = new JSONObject(response);
				// All three lists are cleared before parsing, so a refresh replaces entries
				// instead of appending them; this happens even when status is not success.
				friendList.clear();
				friendSentList.clear();
				friendReceiveList.clear();
				if(jobj.getString("status").equalsIgnoreCase("success")){
					JSONArray jarr = jobj.getJSONArray("data");
					for (int i = 0; i < jarr.length(); i++) {
						JSONObject jsonObj = jarr.getJSONObject(i);
						String country=jsonObj.getString("country");
						// A country value of "0" is shown as "Region" instead.
						if(jsonObj.getString("country").equalsIgnoreCase("0")){
							country="Region";
						}
						// userID is passed in both the first and the ninth position and the last
						// argument is empty; the display name is first_name, a space, and
						// last_name.
						FriendModel fm = new FriendModel(jsonObj.getString("userID"), jsonObj.getString("userName"),
								jsonObj.getString("profile_photo"), jsonObj.getString("first_name") + " " + jsonObj.getString("last_name"),
								country, jsonObj.getString("age"), jsonObj.getString("gender"), jsonObj.getString("dob"),jsonObj.getString("userID"),"");

						friendList.add(fm);
					}

					friendAdapter = new FriendAdapter(context,friendList,target_width);
					friendGrid.setAdapter(friendAdapter);
					// The heading shows the count, for example the contact_list2 text followed by
					// "(3)" for three friends.
					friendListText.setText(getString(R.string.contact_list2)+"("+friendList.size()+")");
				}

				// The integer count gates reading the array; when it is 0, friend_requests_list is
				// never read. A missing key throws and lands in the catch below, leaving whatever
				// was parsed up to that point.
				if (jobj.getInt("friend_requests") != 0) {
					JSONArray request_jarr = jobj.getJSONArray("friend_requests_list");
					for (int i = 0; i < request_jarr.length(); i++) {
						JSONObject jsonObj = request_jarr.getJSONObject(i);
						// Received requests carry "0", the signed-in user's ID from preferences,
						// and false in the same positions as sent requests; only the adapter's
						// flag differs between the two lists.
						FriendRequest fm = new FriendRequest(jsonObj.getString("userID"), jsonObj.getString("userName"),
								jsonObj.getString("profile_photo"), "0", getPrefrenceString("userID"), jsonObj.getString("first_name") + " " + jsonObj.getString("last_name"),
								false, "");
						friendReceiveList.add(fm);
					}
					// The adapter is attached only when rows exist; an empty section is hidden
					// further down instead.
					if(friendReceiveList.size()!=0){
						request_receive_text.setText(getString(R.string.contact_request)+" ("+friendReceiveList.size()+")");
						requestListAdapter = new FriendtRequestReceiveAdapter(context, friendReceiveList,target_width,false);
						request_receive_list.setAdapter(requestListAdapter);
					}
				}

				if (jobj.getInt("count_sent_requests") != 0) {
					JSONArray request_jarr = jobj.getJSONArray("sent_requests_list");
					for (int i = 0; i < request_jarr.length(); i++) {
						JSONObject jsonObj = request_jarr.getJSONObject(i);
						FriendRequest fm = new FriendRequest(jsonObj.getString("userID"), jsonObj.getString("userName"),
								jsonObj.getString("profile_photo"), "0", getPrefrenceString("userID"), jsonObj.getString("first_name") + " " + jsonObj.getString("last_name"),
								false, "");
						friendSentList.add(fm);
					}
					if(friendSentList.size()!=0){
						request_sent_text.setText(getString(R.string.request_sent)+" ("+friendSentList.size()+")");
						// Passing true makes the adapter hide right_layout in every row of the
						// sent list.
						friendRequestSentAdapter = new FriendtRequestReceiveAdapter(context,friendSentList,target_width,true);
						request_sent_list.setAdapter(friendRequestSentAdapter);
					}
				}

				// Sections that ended up empty are removed from the layout with GONE, so they take
				// no space.
				if(friendSentList.size()==0){
					request_sent_layout.setVisibility(View.GONE);
				}
				if(friendReceiveList.size()==0){
					request_receive_layout.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				// Any parse or lookup error is shown to the user as its exception message.
				e.printStackTrace();
				Utils.showToastShort(e.getMessage(), context);
			}
		}
		if(action.equalsIgnoreCase("addFriend")){
			try {
				JSONObject jobj = new JSONObject(response);
				// On success, a non-empty server message is shown, and the whole contact data set
				// is fetched again so that lists and counts match the server.
				if(jobj.getString("status").equalsIgnoreCase("success")){
					if(!jobj.getString("message").equalsIgnoreCase("")){
						Utils.showToastShort(jobj.getString("message"), context);
					}
					refreshContactList();
				}
			} catch (Exception e) {
				// A failed addFriend reply is only printed; no refresh happens.
				e.printStackTrace();
			}
		}
	}

	public void refreshContactList() {
		Utils.write("call to refreshContactList");
		getFriend();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finishActivity();
			break;
		case R.id.allfriend:
			allfriendClick();
			break;
		case R.id.friendRequest:
			friendRequestClick();
			break;
		default:
			break;
		}
	}

	private void friendRequestClick() {
		// The selected tab is drawn white on black and the other black on white; allfriendClick
		// applies the same styling the other way round.
		allfriend.setBackgroundColor(Color.parseColor("#FFFFFF"));
		allfriend.setTextColor(Color.parseColor("#000000"));

		friendRequest.setBackgroundColor(Color.parseColor("#000000"));
		friendRequest.setTextColor(Color.parseColor("#FFFFFF"));

		requestListLayout.setVisibility(View.VISIBLE);
		friendListLayout.setVisibility(View.GONE);
	}

	private void allfriendClick() {
		allfriend.setBackgroundColor(Color.parseColor("#000000"));
		allfriend.setTextColor(Color.parseColor("#FFFFFF"));

		friendRequest.setBackgroundColor(Color.parseColor("#FFFFFF"));
		friendRequest.setTextColor(Color.parseColor("#000000"));

		requestListLayout.setVisibility(View.GONE);
		friendListLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Sends the stored userID; with no network it only shows an error dialog, and the current
	 * lists stay as they are.
	 */
	private void getFriend() {
		Bundle params = new Bundle();
		Utils.write("loginuserId  "+getPrefrenceString("userID"));
		params.putString("userID",getPrefrenceString("userID"));
		if (Utils.checkNetworkConnection(context)) {
			new AsyncTaskApp(true, AsynctaskCallBackListner, context,
					Constants.rootURL + Constants.yourFriend,"yourFriend").execute(params);
		} else {
			Utils.createSimpleDialog(context, Constants.error,
					Constants.noInternet, getString(R.string.ok_text));
		}
	}


	/**
	 * Serves both request lists; the isRequestSent flag decides whether a row shows right_layout.
	 */
	public class FriendtRequestReceiveAdapter extends BaseAdapter{
		/**
		 * One holder field shared across calls; each getView call reassigns it before use.
		 */
		ViewHolder holder;

		Context context;
		ArrayList<FriendRequest> friendRequestList;

		WebImageLoader imageLoder;
		AQuery setImage;

		/**
		 * Row whose decline button was last tapped, read later by the dialog's OK handler; -1
		 * until the first tap.
		 */
		int requestPosition = -1;
		Dialog cancelDialog;
		int width;
		boolean isRequestSent;

		public FriendtRequestReceiveAdapter(Context context, ArrayList<FriendRequest> friendRequestList,int width, boolean isRequestSent) {
			this.context = context;
			// Keeps the caller's list reference, so clearing it in the activity empties this
			// adapter as well.
			this.friendRequestList = friendRequestList;

			imageLoder = new WebImageLoader(context);
			setImage = new AQuery(context);

			this.width=width;

			this.isRequestSent = isRequestSent;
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
		public View getView(final int position, View convertView, ViewGroup parent) {

			// Inflates a row only when none is recycled, and stores the holder in the view's tag
			// for reuse.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(context, R.layout.contact_request_list_item, null);
				convertView.setTag(holder);

			} else
				holder = (ViewHolder) convertView.getTag();

			try {

				// The views are looked up again on every bind, including for recycled rows.
				holder.name = (TextView) convertView.findViewById(R.id.request_name);
				holder.nickname = (TextView) convertView.findViewById(R.id.request_nick_name);
				holder.profileImage = (CircleImageView) convertView.findViewById(R.id.request_profileImage);

				holder.name.setText(friendRequestList.get(position).getName());
				holder.nickname.setText(friendRequestList.get(position).getUserName());

				// An empty photo value falls back to the default user drawable. Otherwise the
				// stored value is URL-decoded and loaded by AQuery with memory and file caching,
				// this adapter's width as the target width, and the same drawable as fallback.
				if(!friendRequestList.get(position).getProfile_photo().equalsIgnoreCase("")){
					String photo = URLDecoder.decode(friendRequestList.get(position).getProfile_photo(), "UTF-8");
					setImage.id(holder.profileImage).image(photo, true, true,width, R.drawable.user);
				}else{
					holder.profileImage.setImageResource(R.drawable.user);
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			holder.add_confirm_btn = (ImageView) convertView.findViewById(R.id.check);
			holder.add_cancel_btn = (ImageView) convertView.findViewById(R.id.cross);
			holder.add_cancel_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The position is stored before the dialog opens, because the dialog's handler
					// reads it later rather than receiving it.
					requestPosition = position;
					cancelRequest();
				}
			});
			holder.linLay = (LinearLayout) convertView.findViewById(R.id.linLay);
			holder.add_confirm_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Accepting posts request "2" with the row's user and friend IDs; the reply
					// goes to the activity's listener and is handled as addFriend.
					Bundle params = new Bundle();
					params.putString("userID", friendRequestList.get(position).getLoginUserId());
					params.putString("friend_id", friendRequestList.get(position).getFriendID());
					params.putString("request", "2");
					if (Utils.checkNetworkConnection(context)) {
						new AsyncTaskApp(true, AsynctaskCallBackListner, context,
								Constants.rootURL + Constants.addFriend,"addFriend").execute(params);
					} else {
						Utils.createSimpleDialog(context, Constants.error,
								Constants.noInternet, "OK");
					}
				}
			});

			// Visibility is set in both branches because a recycled row keeps the visibility it
			// had.
			if(isRequestSent){
				Utils.write("isRequestSent");
				((RelativeLayout) convertView.findViewById(R.id.right_layout)).setVisibility(View.GONE);
			}else{
				Utils.write("not isRequestSent");
				((RelativeLayout) convertView.findViewById(R.id.right_layout)).setVisibility(View.VISIBLE);
			}

			return convertView;
		}

		class ViewHolder {
			TextView name, nickname, success_text;
			CircleImageView profileImage;
			ImageView add_confirm_btn, add_cancel_btn;
			LinearLayout linLay;
		}

		/**
		 * Builds the confirmation dialog from its layout. OK posts request "3" for the row at
		 * requestPosition and then dismisses the dialog, even when the offline dialog was shown
		 * instead. Cancel only dismisses it.
		 */
		private void cancelRequest() {
			cancelDialog = Utils.createCustomDialog(context, R.layout.dialog_cancel_request);

			TextView ok_btn = (TextView) cancelDialog.findViewById(R.id.ok_btn);
			TextView cancel_btn = (TextView) cancelDialog.findViewById(R.id.cancel_btn);

			ok_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle params = new Bundle();
					params.putString("userID", friendRequestList.get(requestPosition).getLoginUserId());
					params.putString("friend_id", friendRequestList.get(requestPosition).getFriendID());
					params.putString("request", "3");
					if (Utils.checkNetworkConnection(context)) {
						new AsyncTaskApp(true, AsynctaskCallBackListner, context,
								Constants.rootURL + Constants.addFriend,"addFriend").execute(params);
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
	}
}
