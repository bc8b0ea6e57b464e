/*
 * Lists incoming friend requests with confirm and cancel controls. Confirm posts to the addFriend
 * endpoint with request 2, and cancel posts with request 3; both check the network first and show
 * an error dialog when offline. Cancel first opens a confirmation dialog and keeps the tapped
 * position in requestPosition for its OK button. Replies go to the listener passed to the
 * constructor. AsynctaskResult, which this class also implements, toasts the server message on
 * success and swaps the row's controls for success text.
 */
package com.info.familyplug.ui.activity.contact.adapter;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.info.familyplug.Model.FriendRequest;
import com.info.familyplug.R;
import com.info.familyplug.constants.Constants;
import com.info.familyplug.constants.Utils;
import com.info.familyplug.core.AsyncTaskApp;
import com.info.familyplug.core.WebImageLoader;
import com.info.familyplug.custom_view.CircleImageView;
import com.info.familyplug.ui.activity.contact.ContactList;

import java.util.ArrayList;

import org.json.JSONObject;

public class ContactRequestListAdapter extends BaseAdapter implements AsyncTaskApp.AsynctaskListner {
	Context context;
	ArrayList<FriendRequest> friendRequestList;
	WebImageLoader imageLoder;
	/**
	 * Receives the addFriend replies; it may be this adapter or another listener chosen by the
	 * caller.
	 */
	public AsyncTaskApp.AsynctaskListner callBackListner;
	Dialog cancelDialog;
	/**
	 * Stays -1 until a cancel tap stores the row whose request the dialog acts on.
	 */
	int requestPosition=-1;
	/**
	 * A field rather than a local, so each getView call replaces it; AsynctaskResult acts on the
	 * row built most recently.
	 */
	ViewHolder holder;
	public ContactRequestListAdapter(Context context,
			ArrayList<FriendRequest> friendRequestList,
			AsyncTaskApp.AsynctaskListner callBackListner
			) {
		this.context = context;
		this.friendRequestList = friendRequestList;
		imageLoder = new WebImageLoader(context);
		this.callBackListner = callBackListner;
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
		// get inflater layout
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context,
					R.layout.contact_request_list_item, null);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		
		// set contact name
		holder.name = (TextView) convertView.findViewById(R.id.request_name);

		// set nick name
		holder.nickname = (TextView) convertView
				.findViewById(R.id.request_nick_name);

		holder.profileImage = (CircleImageView) convertView
				.findViewById(R.id.request_profileImage);

		holder.name.setText(friendRequestList.get(position).getName());
		
		holder.nickname.setText(friendRequestList.get(position).getUserName());
		// An empty photo skips loading, and the view keeps whatever image it already shows.
		if (!friendRequestList.get(position).getProfile_photo()
				.equalsIgnoreCase("")) {
			// The stored value is passed to WebImageLoader as is, not URL-decoded as in the other
			// adapters.
			imageLoder.DisplayImage(friendRequestList.get(position)
					.getProfile_photo(), holder.profileImage);
		}
		holder.add_confirm_btn = (ImageView) convertView
				.findViewById(R.id.check);

		holder.add_cancel_btn = (ImageView) convertView
				.findViewById(R.id.cross);

		holder.add_cancel_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Recorded before the dialog opens, because the OK listener reads requestPosition
				// later.
				requestPosition=position;
				cancelRequest();
			}

		});

		holder.linLay = (LinearLayout) convertView.findViewById(R.id.linLay);
		holder.add_confirm_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle params = new Bundle();

				params.putString("userID",
						friendRequestList.get(position).getLoginUserId());
				params.putString("friend_id",
						friendRequestList.get(position).getFriendID());
				// Request value 2 is the confirm action; cancelRequest sends 3.
				params.putString("request", "2");

				if (Utils.checkNetworkConnection(context)) {
					new AsyncTaskApp(true, callBackListner, context,
							Constants.rootURL + Constants.addFriend, "addFriend")
							.execute(params);
				} else {
					Utils.createSimpleDialog(context, Constants.error,
							Constants.noInternet, "OK");
				}
			}
		});
		return convertView;
	}

	
	 class ViewHolder {
		// name of contact
		TextView name,nickname;
		// contact image
		CircleImageView profileImage;
		// accept request
		ImageView add_confirm_btn;
		// cancel request
		ImageView add_cancel_btn;

		LinearLayout linLay;

		TextView success_text;
	}


	@Override
	public void AsynctaskResult(String response, String action) {
		Utils.write("success");
		Utils.write("url  " + action);
		Utils.write("response  " + response);

		// Matched case-insensitively, so any casing of addFriend takes this branch.
		if (action.equalsIgnoreCase("addFriend")) {
			try {
				JSONObject jobj = new JSONObject(response);
				if (jobj.getString("status").equalsIgnoreCase(
						"success")) {
					// The toast shows the server's own message text.
					Utils.showToastShort(
							jobj.getString("message"), context);
					// Hides the confirm and cancel controls and shows the success text on the
					// holder from the latest getView call.
					holder.linLay.setVisibility(View.GONE);
					holder.success_text.setVisibility(View.VISIBLE);
					Utils.write("success_text    "+holder.success_text.isShown());
					Utils.write("linLay    "+holder.linLay.isShown());
					
					ContactList cl=new ContactList();
					cl.refreshContactList();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds the confirmation dialog each time cancel is tapped. Only OK sends the request, using
	 * requestPosition from the tap that opened the dialog.
	 */
	private void cancelRequest() {
		cancelDialog = Utils.createCustomDialog(context,
				R.layout.dialog_cancel_request);

		TextView ok_btn = (TextView) cancelDialog.findViewById(R.id.ok_btn);
		TextView cancel_btn = (TextView) cancelDialog
				.findViewById(R.id.cancel_btn);

		ok_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Bundle params = new Bundle();
				params.putString("userID",
						friendRequestList.get(requestPosition).getLoginUserId());
				params.putString("friend_id",
						friendRequestList.get(requestPosition).getFriendID());
				params.putString("request", "3");
				if (Utils.checkNetworkConnection(context)) {
					new AsyncTaskApp(true, callBackListner, context,
							Constants.rootURL + Constants.addFriend, "addFriend")
							.execute(params);
				} else {
					Utils.createSimpleDialog(context, Constants.error,
							Constants.noInternet, "OK");
				}

				// Dismissed on both branches, including after the offline error dialog is shown.
				cancelDialog.dismiss();
			}
		});
		cancel_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cancelDialog.dismiss();
			}
		});
	}
}
