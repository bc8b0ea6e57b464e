/*
 * Fills a grid with one cell per FriendModel, showing name, user name and a round profile photo
 * that AQuery loads after URL-decoding its address. Tapping a cell opens a detail dialog with
 * photo, name, region and a gender and age line. The dialog's message button saves the friend's
 * user id to shared preferences and starts VideoActivity. width is the target width handed to
 * AQuery for both the cell image and the dialog image.
 */
package com.info.familyplug.ui.activity.setting.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.info.familyplug.Model.FriendModel;
import com.info.familyplug.R;
import com.info.familyplug.constants.Utils;
import com.info.familyplug.core.WebImageLoader;
import com.info.familyplug.custom_view.CircleImageView;
import com.info.familyplug.ui.activity.home.VideoActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

public class FriendAdapter extends BaseAdapter
{
	Context context;
	ArrayList<FriendModel> friendList;
	WebImageLoader imageLoder;
	/**
	 * Cell background colours, picked by index; all three entries hold the same value.
	 */
	String bgColor[] =
	{ "#bbb5b4", "#bbb5b4", "#bbb5b4" };

	AQuery setImage;
	int width;
	/**
	 * index is not changed anywhere in this class, so every cell uses bgColor[0].
	 */
	int index = 0;

	public FriendAdapter(Context context, ArrayList<FriendModel> friendList,
			int width)
	{
		Utils.write("<<<<<<<<<<<<<<<<<<  ContactAdapter call");
		this.context = context;
		this.friendList = friendList;
		this.setImage = new AQuery(context);
		imageLoder = new WebImageLoader(context);
		this.width = width;
	}

	@Override
	public int getCount()
	{
		return friendList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		// A local holder is enough here, since no callback needs the row after getView returns.
		ViewHolder holder;
		if (convertView == null)
		{
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.contact_grid_item,
					null);
			convertView.setTag(holder);
		}
		else
		{
			holder = ((ViewHolder) convertView.getTag());
		}
		// The catch is needed only because URLDecoder.decode declares
		// UnsupportedEncodingException; UTF-8 is always available in Java, so it cannot be thrown
		// here.
		try
		{
			holder.name = ((TextView) convertView
					.findViewById(R.id.contact_name));
			holder.nickname = ((TextView) convertView
					.findViewById(R.id.contact_nick_name));
			holder.profileImage = ((CircleImageView) convertView
					.findViewById(R.id.contact_profileImage));

			holder.name.setText((friendList.get(position)).getName());
			holder.gridItemRoot = ((LinearLayout) convertView
					.findViewById(R.id.gridItemRoot));
			Utils.write("before index   " + index);

			holder.gridItemRoot.setBackgroundColor(Color
					.parseColor(bgColor[index]));
			Utils.write("index   " + index);

			holder.nickname.setText((friendList.get(position)).getUserName());
			if (!(friendList.get(position)).getProfile_photo().equalsIgnoreCase(
					""))
			{
				String img = (friendList.get(position)).getProfile_photo();
				// The address is URL-decoded before loading, so for example %2F in the stored
				// value becomes / in the requested URL.
				String newimg = URLDecoder.decode(img, "UTF-8");
				// AQuery arguments: memory cache and file cache on, width as the target width for
				// downsampling, and the user drawable as the fallback when loading fails.
				setImage.id(holder.profileImage).image(newimg, true, true, width,
						R.drawable.user);
			}
			else
			{
				holder.profileImage.setImageResource(R.drawable.user);
			}
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		// A new listener is set on every bind, replacing the one left from the view's previous
		// position.
		convertView.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				try
				{
					// A new dialog is built on each tap; only its cancel button dismisses it.
					final Dialog friendInfo = Utils.createCustomDialog(context,
							R.layout.friend_detail_dialog);
					CircleImageView image = ((CircleImageView) friendInfo
							.findViewById(R.id.friend_profile_photo));
					// Unlike the cell, the photo value is decoded and loaded here without an empty
					// check.
					setImage.id(image).image(
							URLDecoder.decode(
									friendList.get(position)
											.getProfile_photo(), "UTF-8"),
							true, true, width, R.drawable.user);
					TextView cancel_btn = (TextView) friendInfo
							.findViewById(R.id.friend_cancel_btn);
					TextView msg_btn = (TextView) friendInfo
							.findViewById(R.id.friend_msg_btn);

					((TextView) friendInfo.findViewById(R.id.friend_Name))
							.setText(friendList.get(position).getName());
					((TextView) friendInfo.findViewById(R.id.friend_region))
							.setText(friendList.get(position).getRegion());
					// Gender "1" gives "Male, ", "2" gives "Female, ", and anything else gives
					// only the age; for example gender "2" with age 34 reads "Female, 34 years
					// old".
					if (friendList.get(position).getGender()
							.equalsIgnoreCase("1"))
					{
						((TextView) friendInfo.findViewById(R.id.friend_gender))
								.setText("Male, "
										+ friendList.get(position).getAge()
										+ " years old");
					}
					else if (friendList.get(position).getGender()
							.equalsIgnoreCase("2"))
					{
						((TextView) friendInfo.findViewById(R.id.friend_gender))
								.setText("Female, "
										+ friendList.get(position).getAge()
										+ " years old");
					}
					else
					{
						((TextView) friendInfo.findViewById(R.id.friend_gender))
						.setText( friendList.get(position).getAge()
										+ " years old");
					}

					cancel_btn.setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							friendInfo.dismiss();
						}
					});
					msg_btn.setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							Intent intent = new Intent(context,
									VideoActivity.class);
							// commit writes synchronously, so the id is stored before
							// VideoActivity starts; the dialog is not dismissed here.
							context.getSharedPreferences("FamilyPlugMessenger", Context.MODE_PRIVATE).edit()
									.putString("senderId", friendList.get(position).getUserID()).commit();
							context.startActivity(intent);
						}
					});
				}
				catch (Exception e)
				{
					// Any exception while building or filling the dialog is printed and swallowed.
					e.printStackTrace();
				}
			}
		});
		return convertView;
	}

	class ViewHolder
	{
		CircleImageView profileImage;
		TextView name;
		TextView nickname;
		LinearLayout gridItemRoot;
	}

}
