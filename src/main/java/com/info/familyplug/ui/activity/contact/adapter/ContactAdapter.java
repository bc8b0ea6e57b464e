/*
 * Shows the user's friends as grid cells with name, user name and photo, and opens a detail dialog
 * when a cell is tapped. getView reuses cells through a ViewHolder kept as the view's tag. In the
 * dialog, the message button writes the friend's user id under senderId in the FamilyPlugMessenger
 * preferences. It then starts CameraActivity with isVideo true in a bundle under
 * Intent.EXTRA_INTENT. The list is held by reference, so the caller's changes to it show after
 * notifyDataSetChanged.
 */
package com.info.familyplug.ui.activity.contact.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.info.familyplug.Model.FriendModel;
import com.info.familyplug.R;
import com.info.familyplug.constants.Utils;
import com.info.familyplug.core.WebImageLoader;
import com.info.familyplug.custom_view.CircleImageView;
import com.info.familyplug.ui.activity.home.CameraActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

public class ContactAdapter extends BaseAdapter {
	int index = 0;
	AQuery setImage;
	Context context;
	 /**
	  * Target width, in pixels, passed to AQuery for photo downsampling.
	  */
	 int  width;
	WebImageLoader imageLoder;
	// Total Background colour
	String[] bgColor = { "#bbb5b4", "#bbb5b4", "#bbb5b4" };
	ArrayList<FriendModel> friendList;

	public ContactAdapter(Context context, ArrayList<FriendModel> friendList, int width) {
		Utils.write("<<<<<<<<<<<<<<<<<<  ContactAdapter call");
		this.context = context;
		this.friendList = friendList;
		setImage = new AQuery(context);
		imageLoder = new WebImageLoader(context);
		this.width=width;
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
		// get inflater layout
		ViewHolder holder;
		// A new cell is inflated only when none is recycled, but the child views are still looked
		// up on every call.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.contact_grid_item,
					null);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		try {

			// set contact name
			holder.name = (TextView) convertView.findViewById(R.id.contact_name);

			// set nick name
			holder.nickname = (TextView) convertView
					.findViewById(R.id.contact_nick_name);

			holder.profileImage = (CircleImageView) convertView
					.findViewById(R.id.contact_profileImage);

			holder.name.setText(friendList.get(position).getName());
			
			holder.gridItemRoot = (LinearLayout) convertView
					.findViewById(R.id.gridItemRoot);

			holder.deleteFriend = (ImageView) convertView
					.findViewById(R.id.removeFriend);
			Utils.write("before index   " + index);

			Utils.write("index   " + index);
			holder.nickname.setText(friendList.get(position)
					.getUserName());

			// An empty photo sets the default drawable explicitly, so a recycled cell does not
			// keep the previous friend's picture.
			if (!friendList.get(position).getProfile_photo()
					.equalsIgnoreCase("")) {
				String photo=URLDecoder.decode(friendList.get(position).getProfile_photo(), "UTF-8");
				
				setImage.id(holder.profileImage)
						.image(photo, true,true,width,R.drawable.user);
			} else {
				holder.profileImage.setImageResource(R.drawable.user);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		holder.deleteFriend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}

		});

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// context must be an Activity; otherwise the cast throws, the catch below logs
					// it, and no dialog opens.
					Utils.hideSoftKeyboard((Activity) context);
					final Dialog FriendInfo = Utils.createCustomDialog(
							context, R.layout.friend_detail_dialog);

					CircleImageView image=(CircleImageView) FriendInfo.findViewById(R.id.friend_profile_photo);
					setImage.id(image)
					.image(URLDecoder.decode(friendList
							.get(position).getProfile_photo(),"UTF-8"), true, true, width, R.drawable.user);
					
					TextView cancel_btn = (TextView) FriendInfo
							.findViewById(R.id.friend_cancel_btn);
					TextView msg_btn = (TextView) FriendInfo
							.findViewById(R.id.friend_msg_btn);
					TextView name = (TextView) FriendInfo
							.findViewById(R.id.friend_Name);
					
					name.setText(friendList.get(position).getName());
					// The same variable is reused to fill the region view and then the gender
					// view.
					name = (TextView) FriendInfo.findViewById(R.id.friend_region);
					name.setText(friendList.get(position).getRegion());
					name = (TextView) FriendInfo.findViewById(R.id.friend_gender);

					// Gender "1" shows Male and "2" shows Female, each followed by getAge. For
					// example, age "30" gives "Male, 30 years old", and age "0" gives just "Male".
					// Any other gender shows only the age, so "0" reads "0 years old".
					if (friendList.get(position).getGender()
							.equalsIgnoreCase("1")) {
						name.setText("Male" + getAge(position));
					} else if (friendList.get(position).getGender()
							.equalsIgnoreCase("2")) {
						name.setText("Female" + getAge(position));
					} else {
						name.setText(friendList.get(position).getAge()
								+ " years old");
					}

					cancel_btn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							FriendInfo.dismiss();
						}
					});
					msg_btn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							FriendInfo.dismiss();
							Intent intent = new Intent(context, CameraActivity.class);
							Bundle bundle = new Bundle();
							bundle.putBoolean("isVideo", true);
							// The friend's id is stored in preferences before CameraActivity
							// starts.
							setPrefrenceString("senderId", friendList.get(position).getUserID());
							intent.putExtra(Intent.EXTRA_INTENT, bundle);
							context.startActivity(intent);
							
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		});

		return convertView;
	}

	/**
	 * Returns "" when age is "0"; otherwise returns the age with a leading comma, ready to be
	 * appended to a gender label.
	 */
	private String getAge(int position) {
		if (friendList.get(position).getAge().equalsIgnoreCase("0"))
			return "";
		else
			return ", " + friendList.get(position).getAge() + " years old";
	}

	public void setPrefrenceString(String key, String value) {
		SharedPreferences prefrence = context.getSharedPreferences(
				"FamilyPlugMessenger", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefrence.edit();
		editor.putString(key, value);
		// commit writes synchronously, and its boolean result is not checked.
		editor.commit();
	}

	class ViewHolder {
		LinearLayout gridItemRoot;
		// name of contact
		TextView name, nickname;
		// contact image
		CircleImageView profileImage;
		
		// remove friend
		ImageView deleteFriend;

	}

}
