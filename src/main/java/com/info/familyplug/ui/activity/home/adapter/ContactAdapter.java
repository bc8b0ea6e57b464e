/*
 * Supplies the rows of a grid of friends from a list of FriendModel, inflating contact_grid_item
 * and filling each row's full name, user name and round profile photo. One row is drawn
 * highlighted: the position given to setSelectedItem, or a row whose user ID matches, ignoring
 * case, the senderId string kept in the FamilyPlugMessenger shared preferences. getView writes
 * that match into selectedItem, so the next redraw can move a highlight a caller has set. Photos
 * load through AQuery from a URL-decoded address, with the user drawable as fallback.
 */
package com.info.familyplug.ui.activity.home.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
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

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

public class ContactAdapter extends BaseAdapter {
	Context context;
	ArrayList<FriendModel> friendList;
	WebImageLoader imageLoder;
	AQuery setImage;
	int width;
	String[] bgColor = { "#bbb5b4", "#bbb5b4", "#bbb5b4" };
	int index = 0;
	/**
	 * -1 matches no position, so no row is highlighted until setSelectedItem or a senderId match
	 * in getView sets it.
	 */
	private int selectedItem = -1;

	/**
	 * CONSTRUCTOR
	 */
	public ContactAdapter(Context context, ArrayList<FriendModel> friendList, int width) {
		this.context = context;
		// The list is kept by reference, not copied, and getCount reads its size on every call, so
		// rows follow changes the caller makes to it.
		this.friendList = friendList;
		setImage = new AQuery(context);
		imageLoder = new WebImageLoader(context);
		// Passed to AQuery as the target width when each profile photo is loaded.
		this.width = width;
	}

	@Override
	public int getCount() {
		return friendList.size();
	}

	@Override
	public Object getItem(int position) {
		// No item object is returned, so code that needs the friend for a row must index
		// friendList by position itself.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Only stores the position; rows already on screen change when the grid redraws them.
	 */
	public void setSelectedItem(int selectedItem) {
		this.selectedItem = selectedItem;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// A new row gets a fresh holder stored as its tag, and a recycled row gets its holder back
		// from that tag.
		if (convertView == null) {

			holder = new ViewHolder();

			convertView = View.inflate(context, R.layout.contact_grid_item, null);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}		
		try {
			// The views are looked up on every call, for new and recycled rows alike, so the
			// holder's fields always point at this row's views.
			holder.name = (TextView) convertView.findViewById(R.id.contact_name);

			holder.nickname = (TextView) convertView.findViewById(R.id.contact_nick_name);
			holder.profileImage = (CircleImageView) convertView.findViewById(R.id.contact_profileImage);
			holder.name.setText(friendList.get(position).getName());
			holder.gridItemRoot = (LinearLayout) convertView.findViewById(R.id.gridItemRoot);
			holder.removeFriend = (ImageView) convertView.findViewById(R.id.removeFriend);
			holder.removeFriend.setImageResource(R.drawable.selected_language);

			Utils.write("before index   " + index);
			Utils.write("index   " + index);

			// The preference default is an empty string, so with no senderId saved only a friend
			// with an empty user ID would match. Once a row matches, selectedItem keeps that
			// position for later calls until setSelectedItem changes it.
			if (getPrefrenceString("senderId").equalsIgnoreCase(friendList.get(position).getUserID())) {
				selectedItem = position;
			}
			holder.nickname.setText(friendList.get(position).getUserName());

			// A recycled view keeps the previous row's background and image, so both branches set
			// the background again, and the image is set again below them.
			if (position == selectedItem) {
				Utils.write("send media selected item");
				convertView.setBackgroundColor(Color.parseColor("#E7E2DC"));
				holder.gridItemRoot.setBackgroundColor(Color.parseColor("#E7E2DC"));
				holder.removeFriend.setImageResource(R.drawable.selected_language);

			} else {
				holder.removeFriend.setImageResource(0);
				holder.gridItemRoot.setBackgroundColor(Color.parseColor("#F8F8F6"));
	    		 
				// The stored photo address is URL-encoded. It is decoded as UTF-8 and given to
				// AQuery with memory and file caching on, the width as target and the user
				// drawable as fallback. An empty address shows the user drawable straight away.
				if (!friendList.get(position).getProfile_photo().equalsIgnoreCase("")) {
					String url = URLDecoder.decode(friendList.get(position).getProfile_photo(), "UTF-8");
					setImage.id(holder.profileImage).image(url, true, true, width, R.drawable.user);
				} else {
					holder.profileImage.setImageResource(R.drawable.user);
				}

				convertView.setBackgroundColor(Color.parseColor("#F8F8F6"));
			}
				
			// The selected row shows its friend's photo as well.
			if (!friendList.get(position).getProfile_photo().equalsIgnoreCase("")) {
    			
				String url = URLDecoder.decode(friendList.get(position).getProfile_photo(), "UTF-8");
				setImage.id(holder.profileImage).image(url, true, true, width, R.drawable.user);
			} else {
				holder.profileImage.setImageResource(R.drawable.user);
			}
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a charset every Java platform must support, so this checked exception from
			// URLDecoder.decode only satisfies the compiler.
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * 
	 * @ViewHolder Pattern implementation for listView
	 */
	class ViewHolder {
		/**
		 * Holds the row's view references, and getView refills every field on each call.
		 */
		TextView name, nickname;
		CircleImageView profileImage;
		ImageView removeFriend;
		LinearLayout gridItemRoot;
	}

	/**
	 * Reads a string from the private FamilyPlugMessenger preferences and returns an empty string
	 * when the key is absent. getView calls it once per row.
	 */
	public String getPrefrenceString(String TheName) {

		String data=null;
		SharedPreferences myPrefs = context.getSharedPreferences("FamilyPlugMessenger", Context.MODE_PRIVATE);
		data = myPrefs.getString(TheName, "");
		return data;
	}

}
