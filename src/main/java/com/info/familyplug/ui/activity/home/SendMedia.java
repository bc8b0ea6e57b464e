/*
 * Lets the user pick one friend from a grid and send them a photo, audio clip or video that was
 * captured elsewhere. onCreate applies the configured locale and inflates the layout. initVariable
 * then reads filePath and mediaType from the launching intent, shows a preview and fills the grid
 * from the local database through getFriend. Tapping a grid cell fills the receiver fields. The
 * send button checks for a selection and a positive token balance before sendMessage stores a
 * history row, hands the upload to UpdateService and opens SendConfirmation. The Entity database
 * opened in initVariable stays open until onDestroy.
 */
package com.info.familyplug.ui.activity.home;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.info.familyplug.Model.FriendModel;
import com.info.familyplug.R;
import com.info.familyplug.constants.Constants;
import com.info.familyplug.constants.Entity;
import com.info.familyplug.constants.Utils;
import com.info.familyplug.core.BaseActivity;
import com.info.familyplug.core.UpdateService;
import com.info.familyplug.ui.activity.home.adapter.ContactAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class SendMedia extends BaseActivity {

	/**
	 * Local database wrapper, opened in initVariable and closed in onDestroy; getFriend and
	 * sendMessage both depend on it being open.
	 */
	protected Entity				e;
	ContactAdapter					contactAdapter;
	/**
	 * Index into friendList of the chosen contact, or -1 for none; it is static, so a value set on
	 * one instance of this screen is still there when another instance starts in the same process.
	 */
	static int						selected_contact	= -1;
	ArrayList<FriendModel>			friendList;
	GridView						gridView;
	AQuery							setImage;
	ImageView						thumbnail;
	EditText						msg;
	int								previousIndex		= -1;
	View							previousView;
	ImageView						loadingImage;
	/**
	 * The four receiver fields are copied from the chosen FriendModel by a grid tap or by the
	 * senderId preselection; an empty receiverID blocks sending in onClick.
	 */
	String							receiverID			= "";
	String							receiverName		= "";
	String							receiverRegion		= "";
	String							recieverImage		= "";
	String							filePath, mediaType;
	LinearLayout					sendImage;
	/**
	 * Width passed to ContactAdapter each time it is built, derived from screenWidth in
	 * initVariable.
	 */
	int								target_width;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// locale setting
		try {
			Locale myLocale = new Locale(Constants.languageToLoad);
			Locale.setDefault(myLocale);
			Configuration config = new Configuration();
			config.locale = myLocale;
			getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		} catch (Exception e) {
			// initVariable has not run yet at this point, so context is set here for the error
			// mail.
			context = this;
			Utils.sendEmail("Bug is in onCreate method of SendMedia " + " " + e.getMessage(), context);
		}

		setContentView(R.layout.send_media_screen);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		initVariable();
	}

	public void initVariable() {

		context = this;
		AsynctaskCallBackListner = this;
		Utils.setupUI(findViewById(R.id.send_root), context);
		e = new Entity(context);
		try {
			e.open();
		} catch (Exception e2) {
			Utils.sendEmail("Bug is in initVariable method of SendMedia " + " " + e2.getMessage(), context);
			e2.printStackTrace();
		}

		// The caller must put a Bundle under Intent.EXTRA_INTENT carrying "filePath" and
		// "mediaType".
		Bundle b = getIntent().getBundleExtra(Intent.EXTRA_INTENT);
		filePath = b.getString("filePath");
		Utils.write("filePath  >>> " + filePath);
		thumbnail = (ImageView) findViewById(R.id.thumbnail);
		mediaType = b.getString("mediaType");
		ImageView play_video_icon = (ImageView) findViewById(R.id.play_video_icon);
		Utils.write("Audio recording mediaType=======   " + mediaType);
		ImageView back_btn = (ImageView) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(this);
		// The branches treat "1" as an image decoded and cropped to a 100x100 thumbnail, "3" as a
		// video with a mini thumbnail and play icon, and "2" as audio shown with a fixed wave
		// icon; any other value leaves the layout's own image.
		if (mediaType.equalsIgnoreCase("1")) {
			thumbnail.setImageBitmap(ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(filePath), 100, 100));
			Utils.write("thumbnail in camera==  " + ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(filePath), 100, 100));
			play_video_icon.setVisibility(View.GONE);
		} else if (mediaType.equalsIgnoreCase("3")) {
			thumbnail.setImageBitmap(ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Images.Thumbnails.MINI_KIND));
			play_video_icon.setVisibility(View.VISIBLE);
		} else if (mediaType.equalsIgnoreCase("2")) {
			Utils.write("Audio recording mediaType==" + mediaType);
			thumbnail.setImageResource(R.drawable.audio_icon_wave);
			play_video_icon.setVisibility(View.GONE);
		}
		msg = (EditText) findViewById(R.id.msg);
		friendList = new ArrayList<FriendModel>();
		sendImage = (LinearLayout) findViewById(R.id.sendImage);
		sendImage.setOnClickListener(this);
		gridView = (GridView) findViewById(R.id.sendPageGrid);
		loadingImage = (ImageView) findViewById(R.id.loadingImage);
		setImage = new AQuery(context);

		// For example, a screenWidth of 1080 gives (int) 291.6 = 291.
		target_width = (int) (screenWidth * 0.27);

		// A tap records the position, tints the cell, copies the receiver fields from friendList
		// at that position and then marks the item as selected in the adapter.
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressLint("UseValueOf")
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selected_contact = position;
				ImageView con_img = (ImageView) view.findViewById(R.id.contact_profileImage);
				TextView cont_text = (TextView) view.findViewById(R.id.contact_name);
				TextView nick_name = (TextView) view.findViewById(R.id.contact_nick_name);
				view.setBackgroundColor(Color.parseColor("#E7E2DC"));
				previousView = view;
				previousIndex = position;
				receiverID = friendList.get(position).getUserID();
				receiverName = friendList.get(position).getName();
				receiverRegion = friendList.get(position).getRegion();
				recieverImage = friendList.get(position).getProfile_photo();
				highlightListItem(position);
			}
		});

		// Runs last because the adapter it builds needs target_width, and the click listener must
		// already be in place.
		getFriend();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finishActivity();
			break;
		case R.id.sendImage:
			Utils.write("message selected_contact  " + selected_contact);
			Utils.write("message receiverID  " + receiverID);
			// Both conditions must hold: a grid index and a non-empty receiverID, since either one
			// alone can be left over from another source.
			if (selected_contact != -1 && !receiverID.equalsIgnoreCase("")) {
				loadingImage.setVisibility(View.VISIBLE);
				Utils.write("message selected_contact within if " + selected_contact);
				// The "tokens" preference acts as a credit balance; with zero or less the user
				// only sees the credits dialog.
				if (getPrefrenceInt("tokens") > 0) {
				sendMessage();
				}
				else {
					Utils.createSimpleDialog(context, getString(R.string.alert_text), getString(R.string.creditsAlert), getString(R.string.ok_text));
				}
			} else {
				showToastS("Please select a contact.");
			}
			break;

		default:
			break;
		}

	}

	/**
	 * Builds friendList from the current user's friend rows, joining first and last name into one
	 * string and passing friend_id for both ID slots. x counts rows so that it matches each row's
	 * position in friendList.
	 */
	private void getFriend()
	{	int x=0;
		Cursor cursor = e.getFriend(getPrefrenceString("userID"));
		friendList.clear();
			if (cursor.moveToFirst())
			{
				do {

					friendList.add(new FriendModel( cursor.getString(cursor.getColumnIndex("friend_id")),
									cursor.getString(cursor.getColumnIndex("user_name")),
									cursor.getString(cursor.getColumnIndex("profile_photo")),
											cursor.getString(cursor.getColumnIndex("first_name"))+" "+cursor.getString(cursor.getColumnIndex("last_name")),
													cursor.getString(cursor.getColumnIndex("country")),
															cursor.getString(cursor.getColumnIndex("age")),
																	cursor.getString(cursor.getColumnIndex("gender")),
																			cursor.getString(cursor.getColumnIndex("dob")),
																					cursor.getString(cursor.getColumnIndex("friend_id")),
																							cursor.getString(cursor.getColumnIndex("id"))));
					// If a row matches the stored senderId, it is preselected so the user can send
					// without tapping; sendMessage clears senderId after a send starts.
					if(getPrefrenceString("senderId").equalsIgnoreCase(cursor.getString(cursor.getColumnIndex("friend_id"))))
					{
						selected_contact=x;
						receiverID = friendList.get(selected_contact).getUserID();
						receiverName = friendList.get(selected_contact).getName();
						receiverRegion = friendList.get(selected_contact).getRegion();
						recieverImage = friendList.get(selected_contact).getProfile_photo();
						Utils.write(">>>>>>>>>>>>>>>>>>>>>>receiverID   " + getPrefrenceString("senderId"));
						Utils.write(">>>>>>>>>>>>>>>>>>>>>>receiverID   " + receiverID);
						
					}
					x++;
				} while (cursor.moveToNext());
				// The adapter is only created when the cursor had at least one row; with no
				// friends the grid keeps whatever adapter it had.
				contactAdapter = new ContactAdapter(context, friendList,target_width);
				gridView.setAdapter(contactAdapter);
			
		}
		cursor.close();
	}

	@Override
	public void AsynctaskResult(String response, String action) {
		Utils.write("response " + response);
		// This rebuilds the list from a server JSON reply instead of the database, with the same
		// senderId preselection.
		if (action.equals("yourFriend")) {

		
			try {
				JSONObject jobj = new JSONObject(response);
				 // The list is emptied before the status check, so a reply whose status is not
				 // "success" leaves friendList empty while the grid keeps its old adapter.
				 friendList.clear();
				if (jobj.getString("status").equalsIgnoreCase("success")) {
					JSONArray jarr = jobj.getJSONArray("data");
					for (int i = 0; i < jarr.length(); i++) {
						JSONObject jsonObj = jarr.getJSONObject(i);
						String country = "";
						// country stays an empty string unless the server sends "0", which becomes
						// "Region".
						if (jsonObj.getString("country").equalsIgnoreCase("0")) {
							country = "Region";
						}

						FriendModel fm = new FriendModel(jsonObj.getString("userID"), jsonObj.getString("userName"), jsonObj.getString("profile_photo"), jsonObj.getString("first_name") + " " + jsonObj.getString("last_name"), country,
								jsonObj.getString("age"), jsonObj.getString("gender"), jsonObj.getString("dob"), jsonObj.getString("userID"), "");
						friendList.add(fm);
						if(getPrefrenceString("senderId").equalsIgnoreCase(jsonObj.getString("userID")))
						{
							selected_contact=i;
							receiverID = friendList.get(selected_contact).getUserID();
							receiverName = friendList.get(selected_contact).getName();
							receiverRegion = friendList.get(selected_contact).getRegion();
							recieverImage = friendList.get(selected_contact).getProfile_photo();
							Utils.write(">>>>>>>>>>>>>>>>>>>>>>receiverID   " + getPrefrenceString("senderId"));
							Utils.write(">>>>>>>>>>>>>>>>>>>>>>receiverID   " + receiverID);
							
						}
					}

					contactAdapter = new ContactAdapter(context, friendList,target_width);
					gridView.setAdapter(contactAdapter);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		// A confirmation reply goes straight to SendConfirmation with no extras and closes this
		// screen.
		if (action.equals("sendUsersActivity")) {
			goToActivity(SendConfirmation.class, null);
			finish();
		}
	}

	/**
	 * Needs an adapter already set on the grid; setSelectedItem records the position, and
	 * notifyDataSetChanged makes the grid redraw with it.
	 */
	private void highlightListItem(int position) {
		ContactAdapter contactsAdapter = (ContactAdapter) gridView.getAdapter();
		contactsAdapter.setSelectedItem(position);
		contactsAdapter.notifyDataSetChanged();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closes the database opened in initVariable.
		e.close();
	}

	@SuppressLint("SimpleDateFormat")
	private void sendMessage() {

		Utils.write("message selected_contact within sendMessage method === " + mediaType);
		int totalSec=0;
		// Only video and audio get a duration. For example, 65400 ms becomes 65 seconds by integer
		// division, while images keep 0.
		if (mediaType.equalsIgnoreCase("3") || mediaType.equalsIgnoreCase("2")) {

			MediaPlayer mp = MediaPlayer.create(this, Uri.parse(filePath));
			 int duration = mp.getDuration();
		
			  mp.release();
			  totalSec=duration/1000;
			  
			Utils.write("message selected_contact within sendMessage method totalSec=== " + totalSec);
			
		}
		Utils.write("message loginUserSeconds   " + getPrefrenceInt("remainingSeconds"));
		Bundle params = new Bundle();
		// A 24-hour clock, as the service and BackService read the time.
		String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		Utils.write("message receiverID   " + receiverID);
		String path = "";
		
		// Next local message number, for example a stored 41 becomes 42. It is saved back straight
		// away so the following send uses 43.
		int local_index = getPrefrenceInt("loginlocalMessageId") + 1;
		// The history row stores the raw trimmed text, while the service params below carry the
		// utf8-encoded form.
		e.storeHistory(getPrefrenceString("userID"), "", receiverID, receiverName, receiverRegion, date, recieverImage, filePath, mediaType, msg.getText().toString().trim(), "1", path, "", local_index, totalSec);
		
		setPrefrenceInt("loginlocalMessageId", local_index);
		// The last history row for this user is taken as the one just inserted; its
		// local_server_id, not local_index, is the ID sent to the service.
		Cursor c = e.fetchHistory(getPrefrenceString("userID"));
		if (c != null) {
			c.moveToLast();
		}
		int id = c.getInt(c.getColumnIndex("local_server_id"));
		c.close();

		params.putString("message", Utils.utf8encoding(msg.getText().toString().trim()));
		params.putString("senderID", getPrefrenceString("userID"));
		params.putString("receiverID", receiverID);
		params.putString("receiverName", receiverName);
		params.putString("status", "1");
		params.putString("time", date);
		params.putString("mediaType", mediaType);
		params.putString("region", receiverRegion);
		params.putString("localMessageId", "" + id);
		params.putString("serverMessageId", "");
		    params.putInt("UseSeconds",totalSec );
		Utils.write("message send media params  " + params);
		// Without a network, the history row is already stored and the counter has already
		// advanced, but no upload starts and the screen stays open.
		if (Utils.checkNetworkConnection(context)){
			Intent i = new Intent(this, UpdateService.class);
			i.putExtra("params", params);
			i.putExtra("filePath", filePath);
			i.putExtra("mediaType", mediaType);
			i.putExtra("localMsgId", "" + id);
			startService(i);
			// Clears senderId so that a later visit does not preselect the same contact.
			setPrefrenceString("senderId", "");
			Bundle b = new Bundle();
			b.putString("receiverName",receiverName);
			goToActivity(SendConfirmation.class, b);
			finish();
		} else {
			Utils.createSimpleDialog(context, Constants.error, Constants.noInternet, getString(R.string.ok_text));
		}

	}

	@SuppressLint("SdCardPath")
	private String SaveImage(Bitmap finalBitmap) {
		String root = Environment.getExternalStorageDirectory().getAbsolutePath() + "/FamilyPlugMessenger/Thumb";
		File myDir = new File(root);
		if (!myDir.exists())
			myDir.mkdirs();

		Random generator = new Random();
		int n = 10000;
		n = generator.nextInt(n);
		String fname = root + "/Image-" + n + ".jpg";
		File file = new File(fname);
		if (file.exists())
			file.delete();

		try {
			FileOutputStream out = new FileOutputStream(file);
			finalBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
			out.close();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return fname;

	}

}
