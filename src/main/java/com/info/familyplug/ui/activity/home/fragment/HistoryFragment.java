/*
 * Shows the current user's stored message history as a list and lets the user play, forward,
 * retry, cancel or delete each entry, singly or all at once. getAllHistory replaces array_all_msg
 * and installs a new HistoryListAdapter, whose getView reads that field by position for every row
 * and wires that row's click handlers. Fields shared across rows (playingPosition, isAudioPlaying,
 * isVideoPlaying, the global view references) track the item last started, and stopPlayers resets
 * them. Select-all mode lives in selectall, selectedids and messageSelectedHashMap, which both the
 * buttons and row drawing read. Server cancel requests go out through AsyncTaskApp and return in
 * AsynctaskResult, with cancelledPosition pointing back at the row.
 */
package com.info.familyplug.ui.activity.home.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.androidquery.AQuery;
import com.info.familyplug.R;
import com.info.familyplug.constants.Constants;
import com.info.familyplug.constants.Utils;
import com.info.familyplug.core.AsyncTaskApp;
import com.info.familyplug.core.BaseFragments;
import com.info.familyplug.core.UpdateService;
import com.info.familyplug.custom_view.CircleImageView;
import com.info.familyplug.ui.activity.home.SendMedia;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import net.gotev.uploadservice.UploadService;

import org.json.JSONObject;

/**
 * Implements the AsyncTaskApp listener so that replies to cancel requests come back to this
 * fragment. onClick handles the select-all, undo and delete-all buttons registered in
 * initVariable.
 */
public class HistoryFragment extends BaseFragments implements AsyncTaskApp.AsynctaskListner {

	/**
	 * Set to this fragment in initVariable and handed to every AsyncTaskApp the rows start, so
	 * each reply reaches AsynctaskResult.
	 */
	public AsyncTaskApp.AsynctaskListner AsynctaskCallBackListner;
	ListView historyList;
	HistoryListAdapter historyAdapter;
	View rootView;

	Picasso picassoInstance;
	VideoRequestHandler videoRequestHandler;
	AQuery setImage;
	/**
	 * True while in select-all mode. In that mode getView draws tick states, and a row's delete
	 * tap unticks the row instead of asking to delete it.
	 */
	boolean selectall = false;
	TextView select_all, undo_selection, delete_all;
	VideoView thumbVideoViewGlobal;
	boolean isVideoPlaying = false;
	ImageView playImageGlobal;
	ImageView globalMedia_image;
	MediaPlayer audioMediaPlayer;
	boolean isAudioPlaying = false;
	String globalMediaType;
	/**
	 * Each map is one history row, keyed by column names such as "local_server_id", "media_type",
	 * "status" and "media_path". The field is replaced rather than refilled on reload, and the
	 * adapter reads the field on every call, so the adapter never holds a stale copy.
	 */
	ArrayList<HashMap<String, String>> array_all_msg = new ArrayList<HashMap<String, String>>();

	/**
	 * The local_server_id values queued for the bulk delete. select_all fills it with every row,
	 * and a row's delete tap in select-all mode removes that row's id.
	 */
	ArrayList<String> selectedids = new ArrayList<String>();

	boolean isplaying = false;
	long totalTime = 0;
	Handler mHandler;
	int intitialtime = 0;
	Runnable runnable;
	private int pos = 0;

	/**
	 * Tick state by list position: true means ticked. In select-all mode, getView treats a missing
	 * key as ticked and records true for it.
	 */
	HashMap<Integer, Boolean> messageSelectedHashMap = new HashMap<Integer, Boolean>();

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Forces the process default locale and the resource configuration to
		// Constants.languageToLoad before inflating, so the layout's strings resolve in that
		// language.
		Locale locale = new Locale(Constants.languageToLoad);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getActivity().getResources().updateConfiguration(
				config,
				getActivity().getResources().getDisplayMetrics());

		rootView = inflater.inflate(R.layout.history_fragment, container, false);

		initVariable();
		return rootView;
	}

	/**
	 * List position of the row whose play icon was tapped last. It starts at 0 before any tap.
	 */
	private int playingPosition;

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Releases the audio player only when the flag says it is playing. The completion listener
		// already releases and nulls it once a clip ends, so a finished player needs no work here.
		if (isAudioPlaying) {
			isAudioPlaying = false;
			audioMediaPlayer.stop();
			audioMediaPlayer.release();
			audioMediaPlayer = null;
		}
	}

	/**
	 * Must run after rootView is inflated, because every view lookup goes through it. It also
	 * builds a private Picasso with VideoRequestHandler added, so that "video:" URIs load as video
	 * thumbnails.
	 */
	private void initVariable() {
		activity = getActivity();
		AsynctaskCallBackListner = this;
		videoRequestHandler = new VideoRequestHandler();

		picassoInstance = new Picasso.Builder(
				activity.getApplicationContext()).addRequestHandler(
				videoRequestHandler).build();

		setImage = new AQuery(getContext().getApplicationContext());
		historyList = (ListView) rootView.findViewById(R.id.historyList);

		select_all = (TextView) rootView.findViewById(R.id.select_all);
		undo_selection = (TextView) rootView.findViewById(R.id.undo_selection);
		delete_all = (TextView) rootView.findViewById(R.id.delete_all);

		// Passing this routes the three button clicks to onClick below.
		select_all.setOnClickListener(this);
		undo_selection.setOnClickListener(this);
		delete_all.setOnClickListener(this);

	}

	@Override
	public void onResume() {
		super.onResume();
		// Each return to the fragment reloads the history and leaves select-all mode, with its
		// selection and its buttons.
		array_all_msg.clear();
		selectall = false;
		messageSelectedHashMap.clear();
		selectedids.clear();
		select_all.setVisibility(View.VISIBLE);
		undo_selection.setVisibility(View.GONE);
		delete_all.setVisibility(View.GONE);
		getAllHistory();
	}

	@Override
	public void onClick(View view) {
		// The buttons swap visibility as a pair of modes: select_all shows undo_selection and
		// delete_all, and leaving the mode restores select_all alone.
		switch (view.getId()) {
		case R.id.select_all:
			// With an empty history, select-all does nothing and the buttons stay as they are.
			if (array_all_msg.size() != 0) {
				try {
					selectedids.clear();
					select_all.setVisibility(View.GONE);
					undo_selection.setVisibility(View.VISIBLE);
					delete_all.setVisibility(View.VISIBLE);
					selectall = true;
					if (array_all_msg.size() <= 20) {
						for (int i = 0; i < array_all_msg.size(); i++) {
							if (selectall) {
								// Collects every row's local_server_id, so that selectedids covers
								// the whole history.
								selectedids.add(array_all_msg.get(i).get(
										"local_server_id"));
							}
						}
					} else {
						for (int i = 0; i < array_all_msg.size(); i++) {
							if (selectall) {
								selectedids.add(array_all_msg.get(i).get(
										"local_server_id"));
							}
						}
					}

					// A new adapter is set rather than only notified so that every row redraws
					// with the new selectall value. messageSelectedHashMap starts empty after
					// onResume or undo, so each row becomes ticked when first drawn.
					historyAdapter = null;
					historyAdapter = new HistoryListAdapter(activity);
					historyList.setAdapter(historyAdapter);
					historyList.setSelection(pos);
					historyAdapter.notifyDataSetChanged();
				}

				catch (Error e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			break;
		case R.id.undo_selection:
			try {
				System.out.println("SSSSSSS 2 : " + selectall);
				select_all.setVisibility(View.VISIBLE);
				undo_selection.setVisibility(View.GONE);
				delete_all.setVisibility(View.GONE);
				messageSelectedHashMap.clear();
				// Removes every current row's id from selectedids, so nothing stays queued for
				// deletion.
				if (selectall) {
					for (int i = 0; i < array_all_msg.size(); i++) {
						selectedids.remove(array_all_msg.get(i).get(
								"local_server_id"));
					}
				}
				selectall = false;
				historyAdapter = null;
				historyAdapter = new HistoryListAdapter(activity);
				historyList.setAdapter(historyAdapter);
				historyList.setSelection(pos);
				historyAdapter.notifyDataSetChanged();
			} catch (Error e) {
				e.printStackTrace();
			}

			catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.delete_all:
			// Builds a confirmation dialog. Its OK button deletes every id in selectedids, and its
			// cancel button only closes it.
			final Dialog cancelDialog = Utils.createCustomDialog(activity,
					R.layout.dialog_cancel_request);
			TextView messageText = (TextView) cancelDialog
					.findViewById(R.id.messageText);
			messageText.setText(activity.getResources().getString(
					R.string.delete));
			messageText.setText(activity.getResources().getString(
					R.string.file_delete_msg));
			TextView ok_btn = (TextView) cancelDialog.findViewById(R.id.ok_btn);
			TextView cancel_btn = (TextView) cancelDialog
					.findViewById(R.id.cancel_btn);

			ok_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						if (selectedids.size() <= 20) {
							for (int i = 0; i < selectedids.size(); i++) {
								// Deletes one selected id at a time. After the loop, array_all_msg
								// is refetched and the existing adapter is re-attached; because
								// the adapter reads the field, the list then shows the remaining
								// rows.
								e.deletemsg_by_msgid(selectedids.get(i));
							}
						} else {
							for (int i = 0; i < selectedids.size(); i++) {
								e.deletemsg_by_msgid(selectedids.get(i));
							}
						}
						array_all_msg = Utils.getArrayList(e
								.fetchHistory(getPrefrence("userID")));
						historyList.setAdapter(historyAdapter);
					} catch (Error e) {
						e.printStackTrace();
					}

					catch (Exception e) {
						e.printStackTrace();
					}
					// Runs after the try, so the UI leaves select-all mode and the selection is
					// dropped even when a delete threw.
					selectall = false;
					messageSelectedHashMap.clear();
					selectedids.clear();
					select_all.setVisibility(View.VISIBLE);
					undo_selection.setVisibility(View.GONE);
					delete_all.setVisibility(View.GONE);
					cancelDialog.dismiss();
				}
			});

			cancel_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					cancelDialog.dismiss();
				}
			});

			break;

		default:
			break;
		}
	}

	/**
	 * Replaces array_all_msg with the rows from e.fetchHistory for the "userID" preference,
	 * converted by Utils.getArrayList, and then installs a fresh adapter. The clear only empties
	 * the old list object before it is replaced.
	 */
	private void getAllHistory() {

		Utils.write("v vvvvvvvvvvvvvvvvvv getAllHistory");

		array_all_msg.clear();
		array_all_msg = Utils.getArrayList(e.fetchHistory(getPrefrence("userID")));

		historyAdapter = new HistoryListAdapter(activity);

		historyList.setAdapter(historyAdapter);

	}

	/**
	 * Only "cancelActivity" replies are handled. A "success" status refunds totalSec to the
	 * "remainingSeconds" preference and sets the row's status to "3". Any other status shows the
	 * server's message and sets the status to "2". For example, 120 remaining plus a 45-second
	 * clip stores 165. Either way the history then reloads. A JSON parse failure is caught, and
	 * the list is not reloaded.
	 */
	@Override
	public void AsynctaskResult(String result, String type) {

		Utils.write("v vvvvvvvvvvvvvvvvvv  action  " + type);
		Utils.write("v vvvvvvvvvvvvvvvvvv  response  " + result);
		Utils.write("mmmv vvvvvvvvvvvvvvvvvv  cancelledPosition  "
				+ cancelledPosition);
		if (type.equalsIgnoreCase("cancelActivity")) {

			try {
				JSONObject jobj = new JSONObject(result);
				if (jobj.getString("status").equalsIgnoreCase("success")) {

					int remainingSeconds = getPrefrenceInt("remainingSeconds");
					setPrefrenceInt("remainingSeconds", remainingSeconds
							+ totalSec);

					// cancelledPosition indexes the current array_all_msg. The cancel click
					// refetched that list just before sending, so the index matches unless the
					// list changed in between.
					e.updateHistory(
							array_all_msg.get(cancelledPosition).get(
									"local_server_id"), "3");

				} else {
					showToastS(jobj.getString("message"));
					Utils.write("ccccccc STATUS " + jobj.getString("data"));

					e.updateHistory(
							array_all_msg.get(cancelledPosition).get(
									"local_server_id"),
							"2");

				}
				getAllHistory();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Stops whichever player flag is set, restores the last-played row's media image and play
	 * icon, and then clears both flags. Before any play tap, the global view references are null,
	 * so the body throws and the empty catch swallows the exception. The flags are still cleared
	 * because they are set after the try.
	 */
	private void stopPlayers() {
		try {
			if (isVideoPlaying) {
				thumbVideoViewGlobal.stopPlayback();
				thumbVideoViewGlobal.setVisibility(View.GONE);

			}
			if (isAudioPlaying) {

				audioMediaPlayer.stop();
				audioMediaPlayer.release();
				audioMediaPlayer = null;
			}
			globalMedia_image.setVisibility(View.VISIBLE);
			if (globalMediaType.equalsIgnoreCase("2")) {
				globalMedia_image.setImageResource(R.drawable.audio_icon_wave);
			} else if (array_all_msg.get(pos).get("media_type")
					.equalsIgnoreCase("3")) {
				Uri imgUri = Uri.fromFile(new File(array_all_msg.get(pos).get(
						"media_path")));
				// Reloads the video thumbnail through picassoInstance, whose VideoRequestHandler
				// matches the "video:" prefix.
				picassoInstance.load(
						videoRequestHandler.SCHEME_VIEDEO
								+ ":"
								+ array_all_msg.get(playingPosition).get(
										"media_path")).into(globalMedia_image);

			}

			playImageGlobal.setImageResource(R.drawable.playwithcircle);
		} catch (Exception e) {
		}
		isAudioPlaying = false;
		isVideoPlaying = false;

	}

	/**
	 * Inserts the bitmap into the MediaStore images collection under the title "Title" and returns
	 * the content URI parsed from the string that insertImage returns.
	 */
	public Uri getImageUri(Context inContext, Bitmap inImage) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		inImage.compress(Bitmap.CompressFormat.JPEG, 20, bytes);
		String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(),
				inImage, "Title", null);
		return Uri.parse(path);
	}

	/**
	 * Reads the outer array_all_msg on every call, so reassigning that field and setting the
	 * adapter again is enough to show new rows.
	 */
	public class HistoryListAdapter extends BaseAdapter {
		Context context;
		Dialog cancelDialog;

		public HistoryListAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return array_all_msg.size();
		}

		@Override
		public Object getItem(int position) {
			return array_all_msg.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is just the position, so ids shift whenever rows are deleted.
			return position;
		}

		@Override
		public View getView(final int pos, View convertView, ViewGroup parent) {
			final ViewHolder holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.history_list_item, null);
			convertView.setTag(holder);

			convertView.setOnClickListener(historyListItemClickListener);

			holder.queue_text = (TextView) convertView
					.findViewById(R.id.queue_text);
			holder.delivered = (TextView) convertView
					.findViewById(R.id.delivered);
			holder.failed_txt = (TextView) convertView
					.findViewById(R.id.failed_txt);
			holder.retry = (ImageView) convertView.findViewById(R.id.retry);
			holder.cancelImgView = (ImageView) convertView
					.findViewById(R.id.cancel);
			holder.forwardImgView = (ImageView) convertView
					.findViewById(R.id.forward);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.region = (TextView) convertView.findViewById(R.id.region);
			holder.time_ago = (TextView) convertView.findViewById(R.id.time_ago);
			holder.message = (TextView) convertView.findViewById(R.id.message);
			holder.profileImage = (CircleImageView) convertView
					.findViewById(R.id.profileImage);

			holder.play_icon = (ImageView) convertView
					.findViewById(R.id.play_icon);

			holder.media_image = (ImageView) convertView
					.findViewById(R.id.media_image);
			holder.media_image_layout = (RelativeLayout) convertView
					.findViewById(R.id.media_image_layout);
			holder.thumb_layout = (RelativeLayout) convertView
					.findViewById(R.id.thumb_layout);
			holder.delete = (ImageView) convertView.findViewById(R.id.delete);
			// The tag becomes "radio_" plus pos when getView ticks the row on its first draw in
			// select-all mode.
			holder.delete.setTag("delete_" + pos);
			holder.thumbVideoView = (VideoView) convertView
					.findViewById(R.id.thumbVideoView);

			holder.delete.setBackgroundColor(getResources().getColor(
					R.color.transparent_color));
			holder.delete.setImageResource(R.drawable.delete_history);

			holder.delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {

					// In select-all mode, the tap unticks the row: it records false, drops the
					// row's id from selectedids, and restores the plain delete icon. Outside that
					// mode, it opens the single-delete confirmation.
					if (selectall) {
						messageSelectedHashMap.put(pos, false);
						Utils.write("selectedids= before======="
								+ selectedids.size());
						selectedids.remove(array_all_msg.get(pos).get(
								"local_server_id"));
						Utils.write("selectedids=after======="
								+ selectedids.size());
						holder.delete.setBackgroundColor(getResources()
								.getColor(R.color.transparent_color));
						holder.delete.setImageResource(R.drawable.delete_history);
					} else {
						cancelRequest(pos);
					}

				}
			});

			System.out.println("SSSSSSS  : " + selectall);
			// There are three cases: a stored false draws the row unticked, a stored true draws it
			// ticked, and a missing key is recorded as true and drawn ticked.
			if (selectall) {
				Utils.write("messageSelectedHashMap.get(pos)=========="
						+ messageSelectedHashMap.get(pos));

				if (messageSelectedHashMap.get(pos) != null) {
					if (!messageSelectedHashMap.get(pos)) {
						holder.delete.setBackgroundColor(getResources()
								.getColor(R.color.transparent_color));
						holder.delete.setImageResource(R.drawable.delete_history);
					} else {
						holder.delete
								.setImageResource(R.drawable.small_white_tick_msg_sent);
						holder.delete.setBackgroundColor(getResources()
								.getColor(R.color.color_gray));
					}

				} else {
					messageSelectedHashMap.put(pos, true);
					holder.delete
							.setImageResource(R.drawable.small_white_tick_msg_sent);
					holder.delete.setBackgroundColor(getResources().getColor(
							R.color.color_gray));
					holder.delete.setTag("radio_" + pos);
				}
			}

			holder.name.setText(array_all_msg.get(pos).get("name"));

			holder.region.setVisibility(View.GONE);
			// The result of gettimeMsg only goes to the log. time_ago shows the stored "time" text
			// unchanged.
			Utils.write("vvvvvvvvvv SERVER_MSG_ID     "
					+ gettimeMsg(array_all_msg.get(pos).get("time")));
			holder.time_ago.setText(array_all_msg.get(pos).get("time"));
			holder.message.setText(array_all_msg.get(pos).get("comment"));

			String photo = array_all_msg.get(pos).get("profile_photo");
			Utils.write("mmmv vvvvvvvvvvvvvvvvvv  SERVER_MSG_ID     "
					+ array_all_msg.get(pos).get("local_server_id"));
			// Loads the profile photo URL through AQuery with memory and file caching on, no
			// target width, and R.drawable.user as the fallback image.
			setImage.id(holder.profileImage).image(photo, true, true, 0,
					R.drawable.user);

			// Marks the row's delete icon as ticked, then opens SendMedia with the row's media
			// type and file path.
			holder.forwardImgView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					holder.delete
							.setImageResource(R.drawable.small_white_tick_msg_sent);
					holder.delete.setBackgroundColor(getResources().getColor(
							R.color.color_gray));

					Bundle b = new Bundle();
					b.putString("mediaType", array_all_msg.get(pos).get(
							"media_type"));
					b.putString("filePath", array_all_msg.get(pos).get(
							"media_path"));
					goToActivity(SendMedia.class, b);

				}
			});

			// Resends the row. Audio ("2") and video ("3") are measured in whole seconds first,
			// and photos send 0 for UseSeconds. The params copy the row's fields with status "1"
			// and the current time.
			holder.retry.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					int totalSec = 0;
					if (array_all_msg.get(pos).get("media_type")
							.equalsIgnoreCase("3")
							|| array_all_msg.get(pos).get("media_type")
									.equalsIgnoreCase("2")) {

						MediaPlayer mp = MediaPlayer.create(activity,
								Uri.parse(array_all_msg.get(pos).get(
										"media_path")));
						// getDuration is in milliseconds, and integer division truncates. For
						// example, 90500 ms becomes 90 seconds.
						// create gives null for a file that is gone; it then counts 0 seconds.
						int duration = mp == null ? 0 : mp.getDuration();
						if (mp != null) {
							mp.release();
						}
						totalSec = duration / 1000;
					}
					Bundle params = new Bundle();

					params.putString("message", array_all_msg.get(pos).get(
							"comment"));
					params.putString("senderID", getPrefrence("userID"));
					params.putString("receiverID", array_all_msg.get(pos).get(
							"reciever_id"));
					params.putString("receiverName",
							array_all_msg.get(pos).get("name"));

					params.putString("status", "1");

					// HH gives a 24-hour clock. The formatter uses the default locale that
					// onCreateView set.
					SimpleDateFormat sdf = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					String currentDateandTime = sdf.format(new Date());

					params.putString("time", currentDateandTime);
					params.putString("mediaType",
							array_all_msg.get(pos).get("media_type"));
					params.putString("region", array_all_msg.get(pos).get(
							"region"));

					params.putString("localMessageId",
							array_all_msg.get(pos).get("local_server_id"));
					params.putInt("UseSeconds", totalSec);
					params.putString("serverMessageId",
							array_all_msg.get(pos).get("server_msg_id"));

					Utils.write("send media params  " + params);
					// Only when a connection exists is the row marked status "1", UpdateService
					// started with the params, file path, media type and local id, and the list
					// reloaded. Offline, the user gets an error dialog and the row is unchanged.
					if (Utils.checkNetworkConnection(context)) {

						e.updateHistory(array_all_msg.get(pos).get("local_server_id"),
								"1");
						Intent i = new Intent(context, UpdateService.class);
						i.putExtra("params", params);
						i.putExtra("filePath",
								array_all_msg.get(pos).get("media_path"));
						i.putExtra("mediaType",
								array_all_msg.get(pos).get("media_type"));
						i.putExtra("localMsgId",
								array_all_msg.get(pos).get("local_server_id"));

						context.startService(i);
						getAllHistory();
					} else {
						Utils.createSimpleDialog(context, Constants.error,
								Constants.noInternet, getString(R.string.ok_text));
					}

				}
			});

			holder.cancelImgView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View clickedView) {
					Utils.write("v vvvvvvvvvvvvvvvvvv  cancel_text onClick  ");
					// Refetches the history first, so pos indexes fresh data. It then stops the
					// upload by the row's stored "upload_id" and adds 1 to the "tokens"
					// preference.
					array_all_msg = Utils.getArrayList(e
							.fetchHistory(getPrefrence("userID")));

					UploadService.stopUpload(array_all_msg.get(pos).get(
							"upload_id"));
					int tokens = getPrefrenceInt("tokens");
					tokens += 1;
					setPrefrenceInt("tokens", tokens);
					if (array_all_msg.get(pos).get("media_type")
							.equalsIgnoreCase("3")
							|| array_all_msg.get(pos).get("media_type")
									.equalsIgnoreCase("2")) {
						// Stores the clip length in the fragment's totalSec field, which
						// AsynctaskResult later refunds. "msg_duration" must be a decimal integer
						// string, or parseInt throws NumberFormatException out of this click.
						totalSec = Integer.parseInt(array_all_msg.get(pos)
								.get("msg_duration"));
					}

					// An empty server_msg_id means the server has no id for the message. The row
					// is then marked "3" and the seconds are refunded at once; for example, 300
					// remaining plus a duration of "30" stores 330. Otherwise a cancel request
					// goes to the server with cancelledPosition set to pos.
					if (array_all_msg.get(pos).get("server_msg_id")
							.equalsIgnoreCase("")) {
						Utils.write("v vvvvvvvvvvvvvvvvvv  SERVER_MSG_ID exists  ");

						e.updateHistory(array_all_msg.get(pos).get(
								"local_server_id"), "3");

						int remainingSeconds = getPrefrenceInt("remainingSeconds");
						setPrefrenceInt("remainingSeconds", remainingSeconds
								+ totalSec);
						getAllHistory();
					} else {
						Utils.write("v vvvvvvvvvvvvvvvvvv  SERVER_MSG_ID exists NNNNNNNNNNNNNNNNN ");

						Bundle params = new Bundle();
						params.putString("messageID",
								array_all_msg.get(pos).get("server_msg_id"));
						if (Utils.checkNetworkConnection(context)) {
							cancelledPosition = pos;
							new AsyncTaskApp(true, AsynctaskCallBackListner,
									context, Constants.rootURL + Constants.cancelActivity,
									"cancelActivity").execute(params);
						} else {
							Utils.createSimpleDialog(context, Constants.error,
									Constants.noInternet, "OK");
						}

					}

				}
			});

			Utils.write("audioMediaPlayer playingPosition    "
					+ playingPosition);
			Utils.write("audioMediaPlayer pos    " + pos);
			// Rebuilding the row at playingPosition, or a row exactly three positions away from
			// it, stops playback and restores the last-played row. Because playingPosition starts
			// at 0, drawing rows 0 and 3 before any tap also calls stopPlayers, which then only
			// clears the flags.
			if (playingPosition == pos || playingPosition == pos - 3
					|| playingPosition == pos || playingPosition == pos + 3) {
				stopPlayers();

			}

			holder.play_icon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View clickedView) {
					// For audio, tapping a different row first stops the current player, so the
					// flag is false and the tapped row always starts. Tapping the same row toggles
					// it: a playing player is stopped and released, and otherwise a new one is
					// built from the file's descriptor and prepared synchronously before it
					// starts.
					if (array_all_msg.get(pos).get("media_type")
							.equalsIgnoreCase("2")) {// audio

						if (pos != playingPosition) {
							stopPlayers();
						}

						if (isAudioPlaying) {

							isAudioPlaying = false;
							holder.play_icon
									.setImageResource(R.drawable.playwithcircle);
							audioMediaPlayer.stop();
							audioMediaPlayer.release();
							audioMediaPlayer = null;

						} else {
							isAudioPlaying = true;
							audioMediaPlayer = new MediaPlayer();
							FileInputStream fileInputStream = null;
							try {
								Utils.write("pos   " + pos);
								Utils.write("MEDIA_PATH    "
										+ array_all_msg.get(pos).get(
												"media_path"));
								fileInputStream = new FileInputStream(
										array_all_msg.get(pos)
												.get("media_path"));
								audioMediaPlayer.setDataSource(fileInputStream
										.getFD());
								audioMediaPlayer
										.setAudioStreamType(AudioManager.STREAM_MUSIC);
								audioMediaPlayer.prepare();
							}

							// shows the user a Toast if the media can't be
							// opened
							catch (Exception e) {
								showToastS(getString(R.string.media_not_found_error));
								e.printStackTrace();
								// nothing to play: the row stays stopped
								isAudioPlaying = false;
								audioMediaPlayer.release();
								audioMediaPlayer = null;
								return;
							} finally {
								// The stream is closed once prepare has run. The player does not
								// take ownership of the descriptor that setDataSource was given.
								try {
									if (fileInputStream != null) {
										fileInputStream.close();
									}
								} catch (IOException e) {
								}
							}

							// starts the MediaPlayer
							audioMediaPlayer.start();
							holder.play_icon
									.setImageResource(R.drawable.pausewithcircle);

							audioMediaPlayer
									.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

										@Override
										public void onCompletion(MediaPlayer completedPlayer) {
											// The player resets itself at the end of the clip, so
											// the next tap on this row starts it again from the
											// beginning.
											isAudioPlaying = false;
											holder.play_icon
													.setImageResource(R.drawable.playwithcircle);

											audioMediaPlayer.stop();
											audioMediaPlayer.release();
											audioMediaPlayer = null;
										}

									});

						}
					}
					// For video, the same toggle drives the row's VideoView inside thumb_layout.
					// Stopping hides the layout and calls stopPlayback, and the view is remembered
					// so that stopPlayers can stop it from another row.
					if (array_all_msg.get(pos).get("media_type")
							.equalsIgnoreCase("3")) {// video

						if (pos != playingPosition) {
							stopPlayers();
						}

						if (isVideoPlaying) {
							holder.thumb_layout.setVisibility(View.GONE);
							isVideoPlaying = false;
							holder.play_icon
									.setImageResource(R.drawable.playwithcircle);
							holder.thumbVideoView.stopPlayback();

						} else {
							holder.thumbVideoView.setVisibility(View.VISIBLE);
							holder.thumb_layout.setVisibility(View.VISIBLE);
							isVideoPlaying = true;
							holder.thumbVideoView.setVideoPath(array_all_msg
									.get(pos).get("media_path"));

							holder.play_icon
									.setImageResource(R.drawable.pausewithcircle);
							holder.thumbVideoView.start();
							holder.thumbVideoView
									.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

										@Override
										public void onCompletion(MediaPlayer mp) {
											holder.thumb_layout
													.setVisibility(View.GONE);
											isVideoPlaying = false;
											holder.play_icon
													.setImageResource(R.drawable.playwithcircle);
											holder.thumbVideoView
													.stopPlayback();
										}
									});

						}
						thumbVideoViewGlobal = holder.thumbVideoView;

					}

					// Runs after any play tap and records this row's views, position and media
					// type as the last played, which is what stopPlayers and the check in getView
					// act on.
					playImageGlobal = holder.play_icon;
					playingPosition = pos;
					globalMedia_image = holder.media_image;
					globalMediaType = array_all_msg.get(pos).get("media_type");
				}
			});

			Utils.write("vvvvvvvvvvvvvvvvvvv STATUS== "
					+ array_all_msg.get(pos).get("status"));
			Utils.write("vvvvvvvvvvvvvvvvvvv SERVER_MSG_ID== "
					+ array_all_msg.get(pos).get("server_msg_id"));
			Utils.write("vvvvvvvvvvvvvvvvvvv SERVER_MSG_ID_TO =="
					+ array_all_msg.get(pos).get("server_msg_id_to"));
			Utils.write("vvvvvvvvvvvvvvvvvvv LOCAL_MSG_ID =="
					+ array_all_msg.get(pos).get("local_msg_id"));
			Utils.write("vvvvvvvvvvvvvvvvvvv LOCAL_MSG_ID_TO== "
					+ array_all_msg.get(pos).get("local_msg_id_to"));

			// Status "1" shows queue_text and the cancel cross, "2" shows the delivered label, the
			// time and forward, and "3" shows failed_txt and retry. Any other value leaves every
			// one of these views as the layout defines it.
			if (array_all_msg.get(pos).get("status")
					.equalsIgnoreCase("1")) {
				holder.delivered.setVisibility(View.GONE);
				holder.failed_txt.setVisibility(View.GONE);
				holder.time_ago.setVisibility(View.GONE);
				holder.queue_text.setVisibility(View.VISIBLE);
				holder.cancelImgView.setImageResource(R.drawable.black_cross);
				holder.cancelImgView.setVisibility(View.VISIBLE);

				holder.forwardImgView.setVisibility(View.GONE);
				holder.retry.setVisibility(View.GONE);
			} else if (array_all_msg.get(pos).get("status")
					.equalsIgnoreCase("2")) {

				holder.queue_text.setVisibility(View.GONE);
				holder.failed_txt.setVisibility(View.GONE);
				holder.time_ago.setVisibility(View.VISIBLE);
				holder.delivered.setVisibility(View.VISIBLE);
				holder.forwardImgView.setImageResource(R.drawable.forward);
				holder.forwardImgView.setVisibility(View.VISIBLE);

				holder.cancelImgView.setVisibility(View.GONE);
				holder.retry.setVisibility(View.GONE);

				// In select-all mode, the tick drawn above is kept rather than reset to the plain
				// delete icon.
				if (!selectall) {
					holder.delete.setBackgroundColor(getResources().getColor(
							R.color.transparent_color));
					holder.delete.setImageResource(R.drawable.delete_history);
				}
			} else if (array_all_msg.get(pos).get("status")
					.equalsIgnoreCase("3")) {
				holder.delivered.setVisibility(View.GONE);
				holder.queue_text.setVisibility(View.GONE);
				holder.time_ago.setVisibility(View.GONE);
				holder.failed_txt.setVisibility(View.VISIBLE);
				holder.retry.setImageResource(R.drawable.switch_btn_gray);
				holder.retry.setVisibility(View.VISIBLE);

				holder.cancelImgView.setVisibility(View.GONE);
				holder.forwardImgView.setVisibility(View.GONE);
			}

			Uri mediaUri = Uri
					.fromFile(new File(
							array_all_msg.get(pos).get("media_path")));

			// Type "1" loads the file through the default Picasso and hides the play icon, "2"
			// shows the wave icon, and "3" loads a thumbnail through picassoInstance. For example,
			// the media path "/a/b.mp4" becomes "video:/a/b.mp4", whose scheme is "video" and
			// whose path is "/a/b.mp4".
			if (array_all_msg.get(pos).get("media_type")
					.equalsIgnoreCase("1")) {// photo
				holder.play_icon.setImageResource(0);
				holder.play_icon.setVisibility(View.GONE);
				Picasso.with(context).load(mediaUri).into(holder.media_image);
			} else if (array_all_msg.get(pos).get("media_type")
					.equalsIgnoreCase("2")) {
				holder.media_image.setImageResource(R.drawable.audio_icon_wave);
			} else if (array_all_msg.get(pos).get("media_type")
					.equalsIgnoreCase("3")) {// video

				holder.play_icon.setVisibility(View.VISIBLE);
				picassoInstance.load(
						videoRequestHandler.SCHEME_VIEDEO
								+ ":"
								+ array_all_msg.get(pos).get("media_path"))
						.into(holder.media_image);
			}
			return convertView;
		}

		/**
		 * After a yes, deletes the row at position by its local_server_id, refetches the history,
		 * re-attaches the adapter and shows a success dialog. No closes the dialog without
		 * changes.
		 */
		private void cancelRequest(final int position) {

			cancelDialog = Utils.createCustomDialog(context,
					R.layout.dialog_cancel_request);
			TextView messageText = (TextView) cancelDialog
					.findViewById(R.id.messageText);
			TextView headText = (TextView) cancelDialog
					.findViewById(R.id.headText);
			headText.setText(getResources().getString(R.string.alert));
			messageText.setText(context.getResources().getString(
					R.string.file_delete_single_msg));
			TextView ok_btn = (TextView) cancelDialog.findViewById(R.id.ok_btn);
			TextView cancel_btn = (TextView) cancelDialog
					.findViewById(R.id.cancel_btn);

			ok_btn.setText(getString(R.string.yes));
			cancel_btn.setText(R.string.no);

			ok_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					e.deletemsg_by_msgid(array_all_msg.get(position).get(
							"local_server_id"));
					array_all_msg = Utils.getArrayList(e.fetchHistory(getPrefrence("userID")));
					historyList.setAdapter(historyAdapter);
					Utils.createSimpleDialog(context, getString(R.string.success),
							getString(R.string.message_deleted), getString(R.string.ok_text));
					cancelDialog.dismiss();

				}
			});

			cancel_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					cancelDialog.dismiss();
				}
			});

		}

		/**
		 * Holds the views found for one row. The click listeners capture it, so that each handler
		 * changes only its own row's views.
		 */
		class ViewHolder {

			TextView name, region, time_ago, message, delivered;
			TextView forword, queue_text, failed_txt;
			ImageView delete;
			VideoView thumbVideoView;
			CircleImageView profileImage;
			ImageView retry, cancelImgView, forwardImgView, play_icon;
			ImageView media_image;
			RelativeLayout media_image_layout, thumb_layout;
		}

	}

	/**
	 * Set when a server cancel request is sent, and read in AsynctaskResult to find the row to
	 * update.
	 */
	int cancelledPosition;
	/**
	 * Seconds refunded to "remainingSeconds" on a cancel. It is set from msg_duration by the
	 * cancel click.
	 */
	int totalSec = 0;

	/**
	 * Parses the date with the pattern "yyyy-MM-dd hh:mm:ss" and takes the absolute difference
	 * from the current time, which is formatted and parsed back with the same pattern. Under 60
	 * minutes it gives "N Minutes ago", and over 1440 minutes it gives whole days. A parsed date
	 * between those limits returns the input unchanged; for example, 5400000 ms is 90 minutes,
	 * which matches neither branch.
	 */
	private String gettimeMsg(String date) {
		Utils.write("date  " + date);
		String dateStr = date;
		Date oldTime;
		long diff, minutes, hours;
		try {
			try {
				oldTime = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss").parse(date);
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");

				String currentDateandTime = sdf.format(new Date());

				Date currentTime = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss")
						.parse(currentDateandTime);

				diff = currentTime.getTime() - oldTime.getTime();
				Utils.write("date diff " + diff);
				if (diff < 0) {
					diff = -diff;
				}
				Utils.write("date currentDateandTime " + currentDateandTime);
				Utils.write("date diff " + diff);
				long timeInSeconds = diff / 1000;
				minutes = timeInSeconds / 60;
				hours = timeInSeconds / 60 / 24;
				Utils.write("date minutes  " + minutes);

				if (minutes < 60) {
					dateStr = minutes + " Minutes ago";
				} else if (minutes > 1440) {
					dateStr = (minutes / 1440) + " Days ago";
				}

				Utils.write("date dateStr  " + dateStr);
			} catch (Exception e) {
				// not a date: treat the value as a number of minutes
				minutes = Integer.parseInt(date);
				hours = minutes / 60;

				Utils.write("date minutes  " + minutes);

				// For example, "125" gives "2 Hours 5 Minutes ago", and "3000" gives "2 Days ago".
				if (minutes < 60) {
					dateStr = minutes + " Minutes ago";
				} else if (minutes > 1440) {
					dateStr = (minutes / 1440) + " Days ago";
				} else {
					dateStr = (minutes / 60) + " Hours " + (minutes % 60)
							+ " Minutes ago";
				}
			}
		} catch (Exception e) {
			// Reached when the text is neither a date nor an integer, because the
			// NumberFormatException from parseInt falls through to this catch.
			dateStr = "Few seconds ago";
		}
		return dateStr;
	}

	/**
	 * Every row gets this listener, so tapping a row outside its buttons does nothing.
	 */
	View.OnClickListener historyListItemClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

		}
	};

	/**
	 * Lets Picasso handle URIs with the "video" scheme. load builds a MINI_KIND thumbnail from the
	 * URI's path and reports it as coming from disk. createVideoThumbnail gives null when no frame
	 * can be decoded.
	 */
	public class VideoRequestHandler extends RequestHandler {
		public String SCHEME_VIEDEO = "video";

		@Override
		public boolean canHandleRequest(Request data) {
			String scheme = data.uri.getScheme();
			return (SCHEME_VIEDEO.equals(scheme));
		}

		@Override
		public Result load(Request data, int arg1) throws IOException {
			Bitmap bm = ThumbnailUtils.createVideoThumbnail(
					data.uri.getPath(), MediaStore.Images.Thumbnails.MINI_KIND);
			return new Result(bm, Picasso.LoadedFrom.DISK);
		}

	}

	/**
	 * Each call adds 500 to intitialtime and reposts itself after 500 ms until the total is
	 * reached, then resets the counter and the button. For example, with totalTime 1200 the
	 * progress goes 500, then 1000, and then 1500 reaches the limit, so it is set to 1200 and the
	 * counter returns to 0.
	 */
	private void updateSeekbar(final Button playbtn, final MediaPlayer m,
			final SeekBar audio_seekBar) {
		mHandler = new Handler();
		runnable = new Runnable() {

			@Override
			public void run() {
				updateSeekbar(playbtn, m, audio_seekBar);

			}
		};

		intitialtime = intitialtime + 500;
		if (intitialtime >= totalTime) {
			intitialtime = 0;
			isplaying = false;
			playbtn.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.play_black, 0, 0);
			audio_seekBar.setProgress((int) totalTime);
			mHandler.removeCallbacks(runnable);
			return;
		}
		try {
			audio_seekBar.setProgress(intitialtime);
			mHandler.postDelayed(runnable, 500);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same 500 ms stepping as updateSeekbar, for a video seek bar with no play button to reset.
	 */
	private void updateSeekbarVideo(final SeekBar videoSeekBar) {
		mHandler = new Handler();
		runnable = new Runnable() {

			@Override
			public void run() {
				updateSeekbarVideo(videoSeekBar);

			}
		};

		intitialtime = intitialtime + 500;
		if (intitialtime >= totalTime) {
			intitialtime = 0;
			isplaying = false;
			videoSeekBar.setProgress((int) totalTime);
			mHandler.removeCallbacks(runnable);
			return;
		}
		try {
			videoSeekBar.setProgress(intitialtime);
			mHandler.postDelayed(runnable, 500);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a MICRO_KIND video thumbnail off the main thread. The ImageView is held only weakly,
	 * so a pending task does not keep a discarded row alive.
	 */
	class ImageDownloaderTask extends AsyncTask<String, Void, Bitmap> {
		private final WeakReference<ImageView> imageViewReference;
		String path;
		Context context;

		public ImageDownloaderTask(ImageView imageView, String filpathOfVedio,
				Context context) {
			this.path = filpathOfVedio;
			this.context = context;
			imageViewReference = new WeakReference<ImageView>(imageView);
		}

		// Create the video thumbnail in background.
		@Override
		protected Bitmap doInBackground(String... params) {
			return ThumbnailUtils.createVideoThumbnail(path,
					MediaStore.Images.Thumbnails.MICRO_KIND);
		}

		// Once complete, see if ImageView is still around and set bitmap.
		@Override
		protected void onPostExecute(Bitmap bitmap) {
			if (isCancelled()) {
				bitmap = null;
			}
			try {
				if (imageViewReference != null) {
					ImageView imageView = imageViewReference.get();
					if (imageView != null) {

						// A bitmap is shown by first inserting it into MediaStore through
						// getImageUri. Picasso then loads that URI, centred inside 100 by 100,
						// with library1 as both the placeholder and the error image.
						if (bitmap != null) {

							Picasso.with(context)
									.load(getImageUri(context, bitmap))
									.centerInside().resize(100, 100)
									.placeholder(R.drawable.library1)
									.error(R.drawable.library1).into(imageView);
						}

					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
