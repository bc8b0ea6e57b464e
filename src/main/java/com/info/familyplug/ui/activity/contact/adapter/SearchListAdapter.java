/*
 * Shows search results for contacts as list rows, each with a name, a user name, a round photo and
 * either an add button or a status label. A tap on the add button posts a friend request through
 * AsyncTaskApp and at once changes that row's list entry and buttons to show the request as sent.
 * When the request's result reaches AsynctaskResult on this adapter, a success status makes it
 * show a dialog and save the friend to the local Entity store. The row saved is the one whose
 * position the click stored in a shared field.
 */
package com.info.familyplug.ui.activity.contact.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.info.familyplug.Model.FriendRequest;
import com.info.familyplug.R;
import com.info.familyplug.constants.Constants;
import com.info.familyplug.constants.Entity;
import com.info.familyplug.constants.Utils;
import com.info.familyplug.core.AsyncTaskApp;
import com.info.familyplug.core.AsyncTaskApp.AsynctaskListner;
import com.info.familyplug.core.WebImageLoader;
import com.info.familyplug.custom_view.CircleImageView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

public class SearchListAdapter extends BaseAdapter implements AsynctaskListner {
	Context context;
	ArrayList<FriendRequest> friendList;
	AQuery image;
	/**
	 * Receives the AsyncTaskApp result. It is passed in by the caller, so AsynctaskResult here
	 * runs only if the caller hands in this adapter.
	 */
	private AsynctaskListner callBackListner;
	int width;
	WebImageLoader imageLoder;
	protected Entity e;
	Activity activity;
	/**
	 * Position of the most recently clicked add button. AsynctaskResult reads it, so a second
	 * click before the first response arrives changes which row gets saved.
	 */
	int index;

	public SearchListAdapter(Context c, ArrayList<FriendRequest> list, AsynctaskListner listner, int mWidth) {
		context = c;
		friendList = list;
		callBackListner = listner;
		image = new AQuery(c);
		width = mWidth;
		imageLoder = new WebImageLoader(c);
		// The cast means the given Context must be an Activity, or construction throws
		// ClassCastException.
		activity = (Activity) context;
	}

	@Override
	public int getCount() {
		return friendList.size();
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
		// A fresh row is inflated on every call and convertView is never reused, so no state
		// carries over from an earlier row.
		final ViewHolder holder = new ViewHolder();
		convertView = View.inflate(context, R.layout.search_contact_list_item, null);
		convertView.setTag(holder);
		try {
			holder.add_confirm_btn = (TextView) convertView.findViewById(R.id.search_add_confirm_btn);
			holder.add_btn = (TextView) convertView.findViewById(R.id.search_add_btn);
			holder.name = (TextView) convertView.findViewById(R.id.search_name);
			holder.nickName = (TextView) convertView.findViewById(R.id.search_nick_name);
			holder.thumbnail = (CircleImageView) convertView.findViewById(R.id.search_profileImage);
			holder.name.setText(friendList.get(position).getName());
			holder.nickName.setText(friendList.get(position).getUserName());
			// An empty photo string skips loading, and the layout's default image stays in place.
			if (!friendList.get(position).getProfile_photo().equalsIgnoreCase("")) {
				String photo = URLDecoder.decode(friendList.get(position).getProfile_photo(), "UTF-8");
				image.id(holder.thumbnail).image(photo, true, true, width, R.drawable.user);
			}
			// If decoding throws, the catch below skips this block and both buttons keep their
			// layout visibility.
			if (friendList.get(position).getIs_requestSent()) {
				holder.add_confirm_btn.setVisibility(View.VISIBLE);
				holder.add_btn.setVisibility(View.GONE);
				// Among rows whose request is marked sent, an is_friend value of "2" shows the
				// friend label and any other value shows the added label.
				if (friendList.get(position).getIs_friend().equalsIgnoreCase("2")) {
					holder.add_confirm_btn.setText(context.getString(R.string.friend_text));
				} else {
					holder.add_confirm_btn.setText(context.getString(R.string.added_text));
				}

			} else {
				holder.add_confirm_btn.setVisibility(View.GONE);
				holder.add_btn.setVisibility(View.VISIBLE);

			}

		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		convertView.setOnTouchListener(new View.OnTouchListener() {// for hide
																	// keyboard

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						Utils.hideSoftKeyboard(activity);
						// Returning false leaves the touch unconsumed, so taps still reach the
						// button click listeners.
						return false;
					}
				});
		holder.add_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				index = position;
				Bundle para = new Bundle();
				FriendRequest mFriendRequestData = friendList.get(position);
				para.putString("userID", mFriendRequestData.getLoginUserId());
				para.putString("friend_id", mFriendRequestData.getFriendID());
				para.putString("request", "1");
				if (Utils.checkNetworkConnection(context)) {
					// The flag is set on the list entry before the request finishes, so rebuilt
					// rows also show the sent state.
					friendList.get(position).setIs_requestSent(true);
					AsyncTaskApp mAsyncTask = new AsyncTaskApp(true, callBackListner, context, Constants.rootURL + Constants.addFriend, "addFriend");
					mAsyncTask.execute(para);
					holder.add_confirm_btn.setVisibility(View.VISIBLE);
					holder.add_btn.setVisibility(View.GONE);
				} else {
					Utils.createSimpleDialog(context, Constants.error, Constants.noInternet, "OK");
				}
			}

		});
		return convertView;
	}

	class ViewHolder {

		TextView name, nickName;
		CircleImageView thumbnail;
		TextView add_confirm_btn;
		TextView add_btn;
	}

	@Override
	public void AsynctaskResult(String aResult, String aFlag) {
		Utils.write(">>>>>>>>>>>>>    bbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbb    response Adapter" + aResult);
		try {
			// A body that is not JSON, lacks a status or has a status other than "success" ends
			// the method silently, with no dialog and no save.
			if (!new JSONObject(aResult).getString("status").equalsIgnoreCase("success"))
				return;
		} catch (Exception e) {
			return;
		}
		Utils.createSimpleDialog(context, "SUCCESS", "Friend request has been sent.", "OK");
		e = new Entity(context);
		try {
			e.open();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The name is split on single spaces: "Ann Lee Smith" gives first name "Ann" and last name
		// "Lee", and "Ann" alone gives an empty last name.
		String arr[] = friendList.get(index).getName().split(" ");
		e.insertFriend(getPrefrenceString("userID"), friendList.get(index).getFriendID(), friendList.get(index).getUserName(), arr[0],
				arr.length > 1 ? arr[1] : "", "Region", "", "", "",
				new SimpleDateFormat("MMM dd, yyyy").format(new Date()), "",
				friendList.get(index).getProfile_photo(), "1");
		e.close();

	}

	public String getPrefrenceString(String data) {
		// A missing key yields an empty string.
		String result = context.getSharedPreferences("FamilyPlugMessenger", Context.MODE_PRIVATE).getString(data, "");
		return result;

	}
}
