/*
 * Lists friend requests, one row per FriendRequest, showing the name, user name and photo and
 * offering a check button and a cross button. The check button sends an addFriend call with
 * request code "2" straight away. The cross button saves the row index and opens a confirmation
 * dialog, and only its OK button sends code "3". Requests run through AsyncTaskApp and report to
 * the listener passed into the constructor. The holder and requestPosition fields are shared
 * between getView, the click handlers, cancelRequest and AsynctaskResult, which is why each
 * handler sets them first.
 */
package com.info.familyplug.ui.activity.setting.adapter;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.info.familyplug.core.AsyncTaskApp.AsynctaskListner;
import com.info.familyplug.core.WebImageLoader;
import com.info.familyplug.custom_view.CircleImageView;
import com.info.familyplug.ui.activity.contact.ContactList;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Acts as an AsyncTaskApp listener, but the requests built below hand their results to
 * callBackListner, not to this adapter.
 */
public class FriendtRequestReceiveAdapter extends BaseAdapter implements com.info.familyplug.core.AsyncTaskApp.AsynctaskListner

{
	Context context;
	ArrayList<FriendRequest> friendRequestList;
	WebImageLoader imageLoder;
	/**
	 * Overwritten by every getView call and reset to the clicked row by each click handler;
	 * AsynctaskResult changes the views of whatever row it holds.
	 */
	ViewHolder holder;

	public AsynctaskListner callBackListner;
	/**
	 * Field so the OK and cancel handlers can close the dialog that cancelRequest created.
	 */
	Dialog cancelDialog;
	/**
	 * Set by the cross handler and read by the OK handler; it stays -1 until a cross button is
	 * pressed.
	 */
	int requestPosition = -1;

	public FriendtRequestReceiveAdapter(Context context,
			ArrayList<FriendRequest> friendRequestList,
			AsynctaskListner callBackListner)
	{
		this.context = context;
		this.friendRequestList = friendRequestList;
		imageLoder = new WebImageLoader(context);
		this.callBackListner = callBackListner;
	}

	@Override
	public int getCount()
	{
		return friendRequestList.size();
	}

	@Override
	public Object getItem(int position)
	{
		// Returns no item; row data comes only from friendRequestList.
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		// The id is just the position, so it refers to a slot, not a particular request.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		// Only a missing convertView causes inflation; a recycled view returns its existing
		// ViewHolder through getTag.
		if (convertView == null)
		{
			this.holder = new ViewHolder();
			convertView = View.inflate(context,
					R.layout.contact_request_list_item, null);
			convertView.setTag(this.holder);
		}
		else
		{
			this.holder = ((ViewHolder) convertView.getTag());
		}
		// Final copy of this row's holder, used by the click handlers because the holder field
		// moves on as other rows are bound.
		final ViewHolder rowHolder = this.holder;
		this.holder.name = ((TextView) convertView
				.findViewById(R.id.request_name));
		this.holder.nickname = ((TextView) convertView
				.findViewById(R.id.request_nick_name));
		this.holder.profileImage = ((CircleImageView) convertView
				.findViewById(R.id.request_profileImage));
		this.holder.name.setText((friendRequestList.get(position)).getName());
		this.holder.nickname.setText((friendRequestList.get(position))
				.getUserName());
		// An empty photo value shows the user drawable; otherwise WebImageLoader loads the address
		// into the circle image.
		if (!(friendRequestList.get(position)).getProfile_photo()
				.equalsIgnoreCase(""))
		{
			imageLoder.DisplayImage((friendRequestList.get(position))
					.getProfile_photo(), this.holder.profileImage);
		}
		else
		{
			this.holder.profileImage.setImageResource(R.drawable.user);
		}
		this.holder.add_confirm_btn = (ImageView) convertView
				.findViewById(R.id.check);
		this.holder.add_cancel_btn = ((ImageView) convertView
				.findViewById(R.id.cross));
		this.holder.add_cancel_btn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Both fields are set before cancelRequest, since its OK handler later reads
				// requestPosition to pick the row.
				requestPosition = position;
				holder = rowHolder;
				cancelRequest();
			}
		});
		holder.linLay = ((LinearLayout) convertView.findViewById(R.id.linLay));
		holder.success_text = ((TextView) convertView.findViewById(R.id.success_text));
		this.holder.add_confirm_btn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				holder = rowHolder;
				Bundle params = new Bundle();
				params.putString("userID", (friendRequestList.get(position))
						.getLoginUserId());
				params.putString("friend_id", (friendRequestList.get(position))
						.getFriendID());
				// Code "2" is sent for the check button; the dialog's OK path sends "3" to the
				// same endpoint.
				params.putString("request", "2");
				if (Utils.checkNetworkConnection(context))
				{
					// Tagged "addFriend" and reported to callBackListner.
					AsyncTaskApp myAsync = new AsyncTaskApp(true,
							callBackListner, context,
							Constants.rootURL + Constants.addFriend,
							"addFriend");
					myAsync.execute(params);
				}
				else
				{
					// With no network the request is skipped and an error dialog appears instead.
					Utils.createSimpleDialog(context, Constants.error,
							Constants.noInternet, "OK");
				}
			}
		});
		return convertView;
	}

	@Override
	public void AsynctaskResult(String arr, String action)
	{
		Utils.write("success");
		Utils.write("url  " + action);
		Utils.write("response  " + arr);
		// Results for any other action are only logged.
		if (action.equalsIgnoreCase("addFriend"))
		{
			try
			{
				JSONObject jobj = new JSONObject(arr);
				// A success status hides linLay and shows success_text in the row held by holder,
				// shows the server message, and refreshes the contact list when it exists and is
				// added. Other statuses change nothing, and parse errors are printed and
				// swallowed.
				if (jobj.getString("status").equalsIgnoreCase("success"))
				{
					Utils.showToastShort(jobj.getString("message"), context);
					holder.linLay.setVisibility(View.GONE);
					holder.success_text.setVisibility(View.VISIBLE);
					Utils.write("success_text    "
							+ holder.success_text.isShown());
					Utils.write("linLay    " + holder.linLay.isShown());
					ContactList cl = ContactList.act;
					if (cl != null && cl.isAdded())
						cl.refreshContactList();
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Creates a new confirmation dialog for each cross press and sets up its OK and cancel
	 * buttons.
	 */
	private void cancelRequest()
	{
		cancelDialog = Utils.createCustomDialog(context,
				R.layout.dialog_cancel_request);
		TextView ok_btn = (TextView) cancelDialog.findViewById(R.id.ok_btn);
		TextView cancel_btn = ((TextView) cancelDialog
				.findViewById(R.id.cancel_btn));
		ok_btn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Uses requestPosition rather than a captured position, so it acts on the row
				// whose cross button opened this dialog.
				Bundle params = new Bundle();
				params.putString("userID",
						(friendRequestList.get(requestPosition))
								.getLoginUserId());
				params.putString("friend_id",
						(friendRequestList.get(requestPosition)).getFriendID());
				params.putString("request", "3");
				if (Utils.checkNetworkConnection(context))
				{
					AsyncTaskApp myAsync = new AsyncTaskApp(true,
							callBackListner, context,
							Constants.rootURL + Constants.addFriend,
							"addFriend");
					myAsync.execute(params);
				}
				else
				{
					Utils.createSimpleDialog(context, Constants.error,
							Constants.noInternet, "OK");
				}
				// Runs whether or not a request was sent, and before any server reply arrives.
				cancelDialog.dismiss();
				ContactList cl = ContactList.act;
				if (cl != null && cl.isAdded())
					cl.refreshContactList();
			}
		});
		cancel_btn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				cancelDialog.dismiss();
			}
		});
	}

	/**
	 * View references for one row, kept as the row view's tag and reused when the row is recycled.
	 */
	class ViewHolder
	{
		CircleImageView profileImage;
		TextView name;
		TextView nickname;

		ImageView add_confirm_btn;
		ImageView add_cancel_btn;
		TextView success_text;
		LinearLayout linLay;
	}

}
