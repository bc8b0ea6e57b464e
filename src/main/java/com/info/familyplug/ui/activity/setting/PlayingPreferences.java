/*
 * Shows and edits two user settings kept on a server: the minimum gap between messages, stored in
 * seconds, and up to four daily time slots for receiving messages. Every server call goes through
 * AsyncTaskApp with an action name, and AsynctaskResult branches on that name, so loading, adding,
 * editing and deleting slots all end in that one callback. The fields startTime, endTime,
 * start_Time and end_Time are shared by whichever slot dialog is open, and the overlap checks read
 * the msgReceivingTime list that the last fetch filled. Slot times travel to and from the server
 * as "HH:mm:ss" strings and are shown as 12-hour "hh:mm aa" text.
 */
package com.info.familyplug.ui.activity.setting;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.NumberPicker.OnValueChangeListener;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import com.info.familyplug.Model.ReceivingTimeModel;
import com.info.familyplug.R;
import com.info.familyplug.constants.Constants;
import com.info.familyplug.constants.Utils;
import com.info.familyplug.core.AsyncTaskApp;
import com.info.familyplug.core.BaseActivity;
import com.info.familyplug.custom_view.CircleImageView;

import java.sql.Time;
import java.text.Format;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlayingPreferences extends BaseActivity {
	ImageView back_btn;
	TextView saveBtn;
	CircleImageView profile_photo;
	RelativeLayout time_lay;
	Switch playTwiceSwitch;
	/**
	 * start_Time and end_Time point at the labels of whichever slot dialog opened last, since the
	 * add and edit dialogs both reassign them.
	 */
	TextView receive_time, minimum_time, start_Time, end_Time;
	LinearLayout account_btn, friends_btn, language_btn, about_btn,
			support_btn;
	TextView startTimePlayingPrefButtonID;
	TextView endTimePlayingPrefButtonID;
	/**
	 * Split of the stored gap made in initVariable; the duration dialog's listeners overwrite
	 * minutes and seconds, and its OK button turns them back into a total in seconds.
	 */
	int hours, minutes, seconds;
	int hr = 00;
	int min = 01;
	int sec = 00;
	NumberPicker minuetPicker, secPicker;
	/**
	 * 12-hour display format shared by every slot label and picker callback. It is built when the
	 * activity object is constructed, so it takes the default locale in force then, before
	 * onCreate replaces it.
	 */
	Format formatter = new SimpleDateFormat("hh:mm aa");
	ListView timeList;
	/**
	 * Slots from the last successful fetch. A list index is also the adapter position and the pos
	 * given to the edit dialog, so overlap checks and the ids sent for update or delete rely on it
	 * matching the rows on screen. Its size gates adding a fifth slot.
	 */
	ArrayList<ReceivingTimeModel> msgReceivingTime;
	/**
	 * Shared by both slot dialogs. The add dialog rereads the labels into them on OK, so they hold
	 * "hh:mm aa" text there; the pickers and the edit dialog store "HH:mm:ss" in them.
	 */
	String startTime;
	String endTime;
	/**
	 * Gap in whole seconds as a decimal string; null until the duration dialog's OK is pressed,
	 * and Save then falls back to the stored preference.
	 */
	String totalDuration;
	Vibrator vibe;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The default locale and resource configuration are replaced before setContentView, so the
		// inflated layout and later getString calls use Constants.languageToLoad; SimpleDateFormat
		// instances created after this also take their AM/PM markers from it.
		Locale locale = new Locale(Constants.languageToLoad);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getBaseContext().getResources().updateConfiguration(config,
				getBaseContext().getResources().getDisplayMetrics());

		setContentView(R.layout.playing_preferences);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		initVariable();

	}

	/**
	 * Binds views and listeners, shows the stored gap and starts the slot fetch; it must run after
	 * setContentView because every findViewById here reads that layout.
	 */
	public void initVariable() {
		// These BaseActivity fields are what AsyncTaskApp and the dialogs receive, so they are set
		// before any request below is started.
		context = this;
		AsynctaskCallBackListner = this;
		vibe = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		
		timeList = (ListView) findViewById(R.id.timeList);
		minimum_time = (TextView) findViewById(R.id.minimum_time);
		// The preference must hold a decimal integer; Integer.parseInt throws
		// NumberFormatException otherwise, and nothing here catches it.
		int duartion = Integer.parseInt(getPrefrenceString("timeBetweenMsg"));
		
		Utils.write("minimum_time= text=duartion timeBetweenMsg====="+getPrefrenceString("timeBetweenMsg"));
		Utils.write("minimum_time= text=duartion====="+duartion);

		Utils.write("duration " + duartion);

		// Splits seconds into hours, minutes and seconds. For 3725: hours 3725/3600 = 1, minutes
		// 3725/60 - 60 = 62 - 60 = 2, seconds 3725 - 3600 - 120 = 5.
		hours = duartion / 3600;
		minutes = duartion / 60 - hours * 60;
		seconds = duartion - hours * 60 * 60 - minutes * 60;

		msgReceivingTime = new ArrayList<ReceivingTimeModel>();
		
		Utils.write("hours " + hours);
		Utils.write("minutes " + minutes);
		Utils.write("seconds " + seconds);

		// Zero parts are left out, so 150 seconds reads "2 min 30 sec" with the localized unit
		// strings, and a stored 0 leaves the label empty.
		String text = "";
		if (hours != 0)
			text = hours + " " + getString(R.string.hr) + " ";
		if (minutes != 0)
			text = text + minutes + " " + getString(R.string.min) + " ";
		if (seconds != 0)
			text = text + seconds + " " + getString(R.string.sec);
		Utils.write("minimum_time= text======" + text);
		minimum_time.setText(text);

		back_btn = (ImageView) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(this);
		minimum_time.setOnClickListener(this);
		saveBtn = (TextView) findViewById(R.id.saveBtn);
		saveBtn.setOnClickListener(this);
		receive_time = (TextView) findViewById(R.id.receive_time);
		receive_time.setOnClickListener(this);

		// Loaded once here; after an update AsynctaskResult calls this again to refetch the list.
		getAllData();

		playTwiceSwitch = (Switch) findViewById(R.id.playTwiceSwitch);
		playTwiceSwitch
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (playTwiceSwitch.isChecked()) {

						} else {

						}

					}
				});

	}

	/**
	 * Requests the user's slots; the reply arrives in AsynctaskResult under the action
	 * "getUserMessageRecievingTime", which rebuilds msgReceivingTime and the list adapter. Without
	 * a connection only an error dialog shows and the list keeps what it had.
	 */
	private void getAllData() {
		Bundle params = new Bundle();
		params.putString("userID", getPrefrenceString("userID"));

		if (Utils.checkNetworkConnection(context)) {
			new AsyncTaskApp(true, AsynctaskCallBackListner, context,
					Constants.rootURL + Constants.getUserMessageRecievingTime,
					"getUserMessageRecievingTime").execute(params);
		} else {
			Utils.createSimpleDialog(context, Constants.error, Constants.noInternet, "OK");
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn: {
			finishActivity();
		}
			;
			break;
		case R.id.saveBtn: {
			// Sends the gap to update_user. The preference itself changes only in AsynctaskResult
			// after the server answers success, so a failed request leaves the stored value as it
			// was.
			Bundle params = new Bundle();
			// If the duration dialog was never confirmed, the stored value is sent back unchanged.
			if (totalDuration == null)
				totalDuration = getPrefrenceString("timeBetweenMsg");
			params.putString("timeBetweenMsg", totalDuration);
			params.putString("userID", getPrefrenceString("userID"));

			if (Utils.checkNetworkConnection(context)) {
				new AsyncTaskApp(true, AsynctaskCallBackListner, context,
						Constants.rootURL + Constants.update_user, "update_user")
						.execute(params);
			} else {
				Utils.createSimpleDialog(context, Constants.error, Constants.noInternet, "OK");
			}

		}
			;
			break;
		case R.id.minimum_time: {
			openTimeDialog();
			; 
		}
			break;
		case R.id.receive_time: {
			
			// Counts the list from the last fetch, so the four-slot cap is measured against the
			// server's list as last loaded.
			if(msgReceivingTime.size()<4){
				openReceiveTimeDialog();
			}else{
				showToastL("You can add maximum 4 Time-Slots.");
			}
			
			
		}
			;
			break;

		default:
			break;
		}

	}

	/**
	 * Opens the gap picker seeded from the minutes and seconds fields. Minutes run 0 to 9 and
	 * seconds 10 to 59, and any nonzero minute hides the seconds wheel and zeroes seconds, so a
	 * nonzero minute always yields whole minutes.
	 */
	public void openTimeDialog() {
		
		

		hr = 00;
		min = 00;
		sec = 00;
		final Dialog durationPicker = Utils.createCustomDialog(context,
				R.layout.time_dialog);
		final TextView secondsTextView = (TextView) durationPicker
				.findViewById(R.id.secondsTextView);

		minuetPicker = (NumberPicker) durationPicker
				.findViewById(R.id.minuetPicker);

		minuetPicker.setMinValue(00);
		minuetPicker.setMaxValue(9);
		// The listeners below write the fields as the wheels move, so values picked before Cancel
		// remain in them for the next open; only OK rebuilds the label and totalDuration.
		minuetPicker.setValue(minutes);
		secPicker = (NumberPicker) durationPicker
				.findViewById(R.id.secondPicker);
		secPicker.setMinValue(10);
		secPicker.setMaxValue(59);
		secPicker.setValue(seconds);

		secPicker.setOnValueChangedListener(new OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker picker, int oldVal,
					int newVal) {
				sec = oldVal;
				sec = newVal;
				seconds = newVal;
			}
		});

		// Initial visibility follows the minute wheel: with a stored gap of 2 min 30 s the seconds
		// wheel is hidden and seconds becomes 0 as soon as the dialog opens.
		if (minutes > 0) {
			secondsTextView.setVisibility(View.GONE);
			secPicker.setVisibility(View.GONE);
			seconds = 0;
		} else {
			secondsTextView.setVisibility(View.VISIBLE);
			secPicker.setVisibility(View.VISIBLE);
		}

		minuetPicker.setOnValueChangedListener(new OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker picker, int oldVal,
					int newVal) {
				min = oldVal;
				min = newVal;
				minutes = newVal;
				// Same rule on every minute change, so moving back to 0 shows the seconds wheel
				// again with its range set to 10 to 59.
				if (minutes > 0) {
					secondsTextView.setVisibility(View.GONE);
					secPicker.setVisibility(View.GONE);

					seconds = 0;
				} else {
					secondsTextView.setVisibility(View.VISIBLE);
					secPicker.setVisibility(View.VISIBLE);
					secPicker.setMinValue(10);
					secPicker.setMaxValue(59);
				}

			}
		});

		TextView okBtn = (TextView) durationPicker.findViewById(R.id.okBtn);
		TextView cancelBtn = (TextView) durationPicker
				.findViewById(R.id.cancelBtn);

		okBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String text = "";
				if (minutes != 0)
					text = text + minutes + " " + getString(R.string.min) + " ";
				if (seconds != 0)
					text = text + seconds + " " + getString(R.string.sec);

				totalDuration = ""+((minutes * 60) );

				// Example: 3 on the minute wheel forces seconds to 0 and gives dur 180; 0 minutes
				// with 45 seconds gives 45.
				int dur = (minutes * 60) + seconds;
                totalDuration = ""+dur;
            	
				
				Utils.write("totalDuration   " + totalDuration);
				Utils.write("totalDuration text  " + text);

				// The label shows the new gap at once, but nothing is sent until Save is pressed.
				minimum_time.setText(text);
				durationPicker.dismiss();
			}
		});

		cancelBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				durationPicker.dismiss();
			}
		});

	}

	/**
	 * Opens the add-slot dialog with start at the current time and end ten minutes later. OK
	 * checks the length, then both endpoints and the whole span against every fetched slot, and
	 * only then converts the labels to "HH:mm:ss" and posts them to setUserMessageRecievingTime.
	 */
	public void openReceiveTimeDialog() {
	
		final Dialog ReceiveTimeDialog = Utils.createCustomDialog(context,
				R.layout.time_to_receive_dialog);
		end_Time = (TextView) ReceiveTimeDialog.findViewById(R.id.endTime);
		start_Time = (TextView) ReceiveTimeDialog.findViewById(R.id.startTime);
		startTimePlayingPrefButtonID = (TextView) ReceiveTimeDialog
				.findViewById(R.id.startTimePlayingPrefButtonID);
		endTimePlayingPrefButtonID = (TextView) ReceiveTimeDialog
				.findViewById(R.id.endTimePlayingPrefButtonID);

		Calendar mcurrentTime = Calendar.getInstance();
		int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
		int minute = mcurrentTime.get(Calendar.MINUTE);
		
		// java.sql.Time goes through the deprecated Date constructor, which rolls overflowing
		// fields over, so at 10:55 the minute 65 becomes 11:05.
		startTime=new SimpleDateFormat("hh:mm aa").format(new Time(hour, minute, 0));	
		endTime=new SimpleDateFormat("hh:mm aa").format(new Time(hour, minute+10, 0));

		start_Time.setText(formatter.format(new Time(hour, minute, 0)));
		end_Time.setText(formatter.format(new Time(hour, minute+10, 0)));

		// The strings are replaced by the label text, so at this point both fields hold "hh:mm aa"
		// text.
		startTime=start_Time.getText().toString();
		endTime=end_Time.getText().toString();

		Utils.write(" time startTime openReceiveTimeDialog  above==" + startTime);
		Utils.write(" time startTime openReceiveTimeDialog endTime above==" + endTime);
		
		// The time label and its companion button open the same picker for that end of the slot.
		end_Time.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				openTimepicker(end_Time, false);
			}
		});
		start_Time.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				openTimepicker(start_Time, true);
			}
		});
		startTimePlayingPrefButtonID.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				openTimepicker(start_Time, true);
			}
		});
		endTimePlayingPrefButtonID.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				openTimepicker(end_Time, false);

			}
		});

		TextView cancel_btn = (TextView) ReceiveTimeDialog
				.findViewById(R.id.cancel_btn);
		cancel_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ReceiveTimeDialog.dismiss();
			}
		});
		TextView okBtn = (TextView) ReceiveTimeDialog.findViewById(R.id.okBtn);
		okBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
              
				// getDifference shows its own alert when it fails, so the dialog stays open with
				// no second message.
				if (getDifference(start_Time.getText().toString(), end_Time
						.getText().toString())) {
					// Labels are reread here because openTimepicker, when the start changes, moves
					// only the end label.
					startTime=start_Time.getText().toString();
					endTime=end_Time.getText().toString();
                   boolean check=checkForValidTime(startTime, -1);
                   boolean check1=checkForValidTime(endTime, -1);
                   
					// Position -1 matches no index, so every fetched slot is checked.
					if (checkForValidTime(startTime, -1) && checkForValidTime(endTime, -1)&& checkForTime(startTime, endTime)) {
						Bundle params = new Bundle();
						
						startTime=start_Time.getText().toString();
						endTime=end_Time.getText().toString();
						
						Utils.write(" time startTime  openReceiveTimeDialog before format=="
								+ startTime);
						Utils.write(" time endTime openReceiveTimeDialog before format == "
								+ endTime);

						// Converts "02:30 PM" to "14:30:00" for the server; on a ParseException
						// the trace is printed and whatever was not yet converted is sent as it
						// stands.
						SimpleDateFormat inputFormat = new SimpleDateFormat(
								"HH:mm:ss");
						SimpleDateFormat readFormat = new SimpleDateFormat(
								"hh:mm aa");
						try {
							startTime = inputFormat.format(readFormat
									.parse(startTime));
							endTime = inputFormat.format(readFormat
									.parse(endTime));
						} catch (ParseException e) {
							e.printStackTrace();
						}

						Utils.write(" time startTime  openReceiveTimeDialog receive service=="
								+ startTime);
						Utils.write(" time endTime openReceiveTimeDialog receive service== "
								+ endTime);

						params.putString("userID",
								getPrefrenceString("userID"));
						params.putString("fromRecievingTime", startTime);
						params.putString("toRecievingTime", endTime);
						
						Utils.write(" time endTime openReceiveTimeDialog receive service==params   "+params.toString());

						if (Utils.checkNetworkConnection(context)) {
							new AsyncTaskApp(true, AsynctaskCallBackListner,
									context,
									Constants.rootURL + Constants.setUserMessageRecievingTime,
									"setUserMessageRecievingTime")
									.execute(params);

						} else {
							Utils.createSimpleDialog(context, Constants.error, Constants.noInternet, "OK");
						}
						// Dismissed right after the request is queued, and also after the offline
						// dialog.
						ReceiveTimeDialog.dismiss();
					} else {
						// The same message covers both an endpoint inside a slot and an
						// overlapping span.
						Utils.createSimpleDialog(context, getString(R.string.alert_text), getString(R.string.time_overlapping_msg), "OK");
					}
				}
			}
		});

	}

	/**
	 * Opens the slot layout to change or delete the slot at pos, with givenStartTime and
	 * givenEndTime in server "HH:mm:ss" form. Here startTime and endTime hold "HH:mm:ss", which is
	 * why the update check uses the three-argument checkForTime that parses that form.
	 */
	public void editReceiveTimeDialog(final String givenStartTime,
			final String givenEndTime, final int pos) {

		Utils.write("givenStartTime   " + givenStartTime);
		Utils.write("givenEndTime   " + givenEndTime);

		Utils.write("pos   " + pos);

		final Dialog editTimeDialog = Utils.createCustomDialog(context,
				R.layout.time_to_receive_dialog);
		end_Time = (TextView) editTimeDialog.findViewById(R.id.endTime);
		start_Time = (TextView) editTimeDialog.findViewById(R.id.startTime);
		Utils.write(" time startTime editReceiveTimeDialog givenStartTime =="
				+ givenStartTime);
		Utils.write(" time endTime editReceiveTimeDialog givenEndTime== "
				+ givenEndTime);
		SimpleDateFormat inputFormat = new SimpleDateFormat("HH:mm:ss");
		SimpleDateFormat readFormat = new SimpleDateFormat("hh:mm aa");
		try {
			// The fields are set before parsing, so they keep the server strings even if the
			// labels cannot be filled.
			startTime = givenStartTime;
			endTime = givenEndTime;
			start_Time.setText(readFormat.format(inputFormat
					.parse(givenStartTime)));
			end_Time.setText(readFormat.format(inputFormat.parse(givenEndTime)));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Utils.write("startTime   " + startTime);
		Utils.write("endTime   " + endTime);
		// This picker is seeded from givenEndTime on every tap, not from the last picked value, so
		// reopening it shows the slot's original end.
		end_Time.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				Date date = null;
				SimpleDateFormat inputFormat = new SimpleDateFormat("HH:mm:ss");
				
				try {
					date = inputFormat.parse(givenEndTime);
				} catch (ParseException e) {
					e.printStackTrace();
				}
		        int hour = date.getHours();
		        int minute = date.getMinutes();
				
				TimePickerDialog mTimePicker;
				mTimePicker = new TimePickerDialog(PlayingPreferences.this,
						new TimePickerDialog.OnTimeSetListener() {
							@Override
							public void onTimeSet(TimePicker timePicker,
									int selectedHour, int selectedMinute) {
								Time tme=new Time(selectedHour, selectedMinute, 0);
								Utils.write("formatter time "
										+ formatter
												.format(tme));
								end_Time.setText(formatter.format(tme));
								// Stored in server form: picking 17:05 gives "17:05:00" while the
								// label shows "05:05 PM".
								endTime=new SimpleDateFormat("HH:mm:ss").format(tme);
								Utils.write("startTime in update    " + startTime);
								Utils.write("endTime in update    " + endTime);
							}
						}, hour, minute, false);
				mTimePicker.setTitle(getString(R.string.selectTime));
				mTimePicker.show();
			}
		});
		start_Time.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Date date = null;
				SimpleDateFormat inputFormat = new SimpleDateFormat("HH:mm:ss");
				
				try {
					date = inputFormat.parse(givenStartTime);
				} catch (ParseException e) {
					e.printStackTrace();
				}
		        int hour = date.getHours();
		        int minute = date.getMinutes();
				
				TimePickerDialog mTimePicker;
				mTimePicker = new TimePickerDialog(PlayingPreferences.this,
						new TimePickerDialog.OnTimeSetListener() {
							@Override
							public void onTimeSet(TimePicker timePicker,
									int selectedHour, int selectedMinute) {
								
								Time tme=new Time(selectedHour, selectedMinute, 0);
								Utils.write("formatter time "
										+ formatter
												.format(tme));
								start_Time.setText(formatter.format(tme));
								startTime=new SimpleDateFormat("HH:mm:ss").format(tme);
								
								
								Utils.write("startTime in update    " + startTime);
								Utils.write("endTime in update    " + endTime);
							}
						}, hour, minute, false);
				mTimePicker.setTitle(getString(R.string.selectTime));
				mTimePicker.show();
			}
		});

		TextView cancel_btn = (TextView) editTimeDialog
				.findViewById(R.id.cancel_btn);
		// In this dialog the cancel button becomes Delete and the OK button becomes Update.
		cancel_btn.setText(getString(R.string.delete));
		cancel_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Deleting needs a confirmation; the edit dialog closes right away while the
				// confirm dialog stays.
				final Dialog cancelDialog = Utils.createCustomDialog(context,
						R.layout.dialog_cancel_request);
				TextView messageText = (TextView) cancelDialog
						.findViewById(R.id.messageText);
				messageText.setText(context.getResources().getString(
						R.string.time_delete_msg));
				TextView ok_btn = (TextView) cancelDialog
						.findViewById(R.id.ok_btn);
				TextView cancel_btn = (TextView) cancelDialog
						.findViewById(R.id.cancel_btn);
				ok_btn.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						Bundle params = new Bundle();
						params.putString("userID",
								getPrefrenceString("userID"));
						// The id is taken from the list entry at pos, so pos must still index the
						// same slot when OK is pressed.
						params.putString("userRecievingMessageID",
								msgReceivingTime.get(pos).receivingTimeId);

						if (Utils.checkNetworkConnection(context)) {
							new AsyncTaskApp(
									true,
									AsynctaskCallBackListner,
									context,
									Constants.rootURL + Constants.deleteUserMessageRecievingTime,
									"deleteUserMessageRecievingTime")
									.execute(params);
						} else {
							Utils.createSimpleDialog(context, Constants.error, Constants.noInternet, "OK");
						}

						cancelDialog.dismiss();
					}
				});

				cancel_btn.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						cancelDialog.dismiss();
					}
				});

				editTimeDialog.dismiss();
			}
		});

		TextView okBtn = (TextView) editTimeDialog.findViewById(R.id.okBtn);
		okBtn.setText(getString(R.string.update));
		okBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
                // The same five-minute length check as the add dialog, on the label text.
                if (getDifference(start_Time.getText().toString(), end_Time
						.getText().toString())) {
                	
                	// pos is skipped in all three checks so the slot is not compared with itself;
                	// the 12-hour label text goes to checkForValidTime and the "HH:mm:ss" fields
                	// go to checkForTime.
                	if (checkForValidTime(start_Time.getText().toString(), pos )&& checkForValidTime(end_Time.getText().toString(), pos) && checkForTime(startTime, endTime,pos)) {
            			Bundle params = new Bundle();

            			Utils.write(" time startTime editReceiveTimeDialog service=="
            					+ startTime);
            			Utils.write(" time endTime editReceiveTimeDialog service== "
            					+ endTime);

            			// The reply for this action reaches AsynctaskResult, which refetches the
            			// whole list.
            			params.putString("userRecievingMessage_id",
            					msgReceivingTime.get(pos).receivingTimeId);
            			params.putString("fromRecievingTime", startTime);
            			params.putString("toRecievingTime", endTime);
            			if (Utils.checkNetworkConnection(context)) {
            				new AsyncTaskApp(
            						true,
            						AsynctaskCallBackListner,
            						context,
            						Constants.rootURL + Constants.updateUserMessageRecievingTime,
            						"updateUserMessageRecievingTime").execute(params);
            			} else {
            				Utils.createSimpleDialog(context, Constants.error, Constants.noInternet, "OK");
            			}

            			editTimeDialog.dismiss();

                		
            		} else {
            			Utils.createSimpleDialog(context, getString(R.string.alert_text), getString(R.string.time_overlapping_msg), "OK");

            		}
                    	
                    	}
					}
		});

	}

	/**
	 * Picker for the add dialog; it always opens at the current time, not at the label's value.
	 * The chosen time goes to tview in 12-hour form and, for the start, to startTime in
	 * "HH:mm:ss".
	 */
	private void openTimepicker(final TextView tview, final boolean isStart) {
		Calendar mcurrentTime = Calendar.getInstance();
	
		
		int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
		int minute = mcurrentTime.get(Calendar.MINUTE);
		
		TimePickerDialog mTimePicker;
		mTimePicker = new TimePickerDialog(PlayingPreferences.this,
				TimePickerDialog.THEME_DEVICE_DEFAULT_LIGHT,new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker timePicker,
							int selectedHour, int selectedMinute) {
						
						// One Time built from the picker's hour and minute feeds both the 12-hour
						// label and the 24-hour field.
						Time tme=new Time(selectedHour, selectedMinute, 0);
						
						Utils.write("openTimepicker tme=== "+tme);
						Utils.write("formatter time "
								+ formatter
										.format(tme));
						tview.setText(formatter.format(tme));
						
						if (isStart) {
							startTime=new SimpleDateFormat("HH:mm:ss").format(tme);
							
							Utils.write("openTimepicker startTime=== "+startTime);
							
							// Moving the start also moves the end to ten minutes later
							Time tme1=new Time(selectedHour, selectedMinute+10, 0);
							// The add dialog's OK rereads both labels, so this label is what
							// counts there; a start of 11:55 PM rolls the end over to 12:05 AM.
							end_Time.setText(formatter.format(tme1));
							
						}else{
							endTime=new SimpleDateFormat("HH:mm:ss").format(tme);
							
							
						}
					}
				}, hour, minute, false);
		mTimePicker.setTitle(getString(R.string.selectTime));
		mTimePicker.show();
		
	}

	/**
	 * Opens a picker at a given "HH:mm:ss" time and writes the choice to tview in 12-hour form
	 * and, by isStart, to startTime or endTime in 24-hour form. The time must parse, since date is
	 * used right after the try.
	 */
	private void editTimepicker(final TextView tview, final boolean isStart, String time) {
		
		Date date = null;
		SimpleDateFormat inputFormat = new SimpleDateFormat("HH:mm:ss");
		
		try {
			date = inputFormat.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
        int hour = date.getHours();
        int minute = date.getMinutes();

		TimePickerDialog mTimePicker;
		mTimePicker = new TimePickerDialog(PlayingPreferences.this,
				new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker timePicker,
							int selectedHour, int selectedMinute) {
						
						Time tme=new Time(selectedHour, selectedMinute, 0);
						
						Utils.write("formatter time "
								+ formatter
										.format(tme));
						tview.setText(formatter.format(tme));
						
						if (isStart)
							startTime=new SimpleDateFormat("HH:mm:ss").format(tme);
						else
							endTime=new SimpleDateFormat("HH:mm:ss").format(tme);
						Utils.write("startTime in update    " + startTime);
						Utils.write("endTime in update    " + endTime);
					}
				}, hour, minute, false);
		mTimePicker.setTitle(getString(R.string.selectTime));
		mTimePicker.show();
		
	}

	/**
	 * Returns false, after showing an alert, when end minus start in the 12-hour format is under
	 * five minutes. Days and hours are split off first and hours made non-negative, but min keeps
	 * its sign.
	 */
	private boolean getDifference(String startTime, String endTime) {

		boolean isValid = true;
		try {

			final String OLD_FORMAT = "hh:mm aa";

			// parsing input
			SimpleDateFormat sdf = new SimpleDateFormat(OLD_FORMAT);
			Date date1 = sdf.parse(endTime);
			Date date2 = sdf.parse(startTime);

			// Examples: 10:00 AM to 10:03 AM gives 180000 ms, 0 h and 3 min, rejected; 10:30 AM to
			// 10:20 AM gives 0 h and -10 min, also rejected; 11:00 PM to 01:00 AM gives -22 h,
			// made 22, accepted.
			long difference = date1.getTime() - date2.getTime();
			int days = (int) (difference / (1000 * 60 * 60 * 24));
			int hours = (int) ((difference - (1000 * 60 * 60 * 24 * days)) / (1000 * 60 * 60));
			int min = (int) (difference - (1000 * 60 * 60 * 24 * days) - (1000 * 60 * 60 * hours)) / (1000 * 60);
			
		    if(hours < 0) {
		        hours = -hours;
		    }
			Log.i("======= Hours", " :: " + hours);
			Log.i("======= min", " :: " + min);

			// A slot must span at least five minutes
			if (hours == 0 && min < 5) {
				isValid = false;
				Utils.createSimpleDialog(context, getString(R.string.alert_text), getString(R.string.minimum_time_alert), "OK");
				
			}

		} catch (Exception e) {

		}

		// Stays true if either string fails to parse, since the catch does nothing.
		return isValid;
	}

	@Override
	public void AsynctaskResult(String response, String action) {
		Utils.write("action=======  " + action);

		Utils.write(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>  response  "
				+ response);
		if (action.equals("update_user")) {

			try {
				JSONObject jobj = new JSONObject(response);
				// Only on success is the preference written and the activity closed; otherwise the
				// server's message is shown. JSON errors are printed and leave the screen as it
				// is.
				if (jobj.getString("status").equalsIgnoreCase("success")) {
					Utils.write("totalDuration====="+totalDuration);
					setPrefrenceString("timeBetweenMsg", totalDuration);
					finishActivity();
				} else {
					showToastS(jobj.getString("message"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		} 
		else if(action.equals("updateUserMessageRecievingTime")){
			
			Utils.write("time response updateUserMessageRecievingTime=");
			// After an update the whole list is fetched again rather than patched locally.
			getAllData();
		}
		else {
			Utils.write("time response getUserMessageRecievingTime  elseeeeeeee=");
			try {
				JSONObject jobj = new JSONObject(response);
				if (jobj.getString("status").equalsIgnoreCase("success")) {
					// The list is cleared only after a success status, so a failed fetch keeps the
					// old slots for the overlap checks.
					msgReceivingTime.clear();
					JSONArray jarr = jobj.getJSONArray("data");
					for (int i = 0; i < jarr.length(); i++) {
						JSONObject jaobj = jarr.getJSONObject(i);

						Utils.write("time response toRecievingTime="
								+ jaobj.getString("toRecievingTime"));

						Utils.write("time response fromRecievingTime="
								+ jaobj.getString("fromRecievingTime"));

						// The model is built from the id, then the "to" time, then the "from"
						// time, in that order.
						msgReceivingTime.add(new ReceivingTimeModel(jaobj
								.getString("userRecievingMessage_id"), jaobj
								.getString("toRecievingTime"), jaobj
								.getString("fromRecievingTime")));

					}

					// A new adapter each time, so the ListView rebinds to the rebuilt list.
					timeList.setAdapter(new ReceivingTimeAdapter());
				} else {
					showToastS(jobj.getString("message"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * True when time, given as 12-hour text, lies inside no fetched slot except the one at
	 * position. Slot times are read with "HH:mm", which takes the leading hours and minutes of the
	 * "HH:mm:ss" server strings and ignores the rest.
	 */
	private boolean checkForValidTime(String time, int position) {
		Utils.write("msgReceivingTime= size=========="+msgReceivingTime.size());
		for(int i =0 ; i < msgReceivingTime.size();i++){
			String startTime = msgReceivingTime.get(i).receiveFrom;
			String endTime = msgReceivingTime.get(i).receiveTo;
			if (i != position) {
				try {
					Date time1 = new SimpleDateFormat("HH:mm")
							.parse(startTime);
					Calendar calendar1 = Calendar.getInstance();
					calendar1.setTime(time1);

					Date time2 = new SimpleDateFormat("HH:mm").parse(endTime);
					Calendar calendar2 = Calendar.getInstance();
					calendar2.setTime(time2);
					calendar2.add(Calendar.DATE, 1);

					// The candidate goes from 12-hour text to Date, to "HH:mm", and back to Date,
					// so it sits on the same base date as the slot times. Example: "02:30 PM"
					// becomes "14:30", and against a slot from 14:00:00 to 15:00:00 the method
					// returns false.
					Date dd = new SimpleDateFormat("hh:mm a").parse(time);

					String dString = new SimpleDateFormat("HH:mm")
							.format(dd);
					Date d = new SimpleDateFormat("HH:mm").parse(dString);
					Calendar calendar3 = Calendar.getInstance();
					calendar3.setTime(d);
					calendar3.add(Calendar.DATE, 1);

					calendar3.getTime();
					// time lies within an existing slot, boundaries included
					if (time1.compareTo(d) <= 0 && time2.compareTo(d) >= 0) {
						return false;
					}

				} catch (Exception e) {
					// A slot that fails to parse is passed over and never blocks the time.
					e.printStackTrace();
				}
			}
		}
	 
		return true;
	}
	
	/**
	 * Overlap test for the edit dialog: startTime and endTime arrive in 24-hour "HH:mm" form and
	 * the slot at position is skipped. Returns false if the new start or end lies strictly inside
	 * another slot, or that slot's start lies strictly inside the new span.
	 */
	private boolean checkForTime(String startTime, String endTime, int position) {
		Utils.write("msgReceivingTime= size=========="+msgReceivingTime.size());
		for(int i =0 ; i < msgReceivingTime.size();i++){
			if (i==position) {
				continue;
			}
			else{
				String startTimee = msgReceivingTime.get(i).receiveFrom;
				String endTimee = msgReceivingTime.get(i).receiveTo;
			try {
				// Parsed and re-formatted to "HH:mm" so seconds are dropped and both sides share
				// one base date.
				Date startTimedd = new SimpleDateFormat("HH:mm").parse(startTime);
				String startTimeString = new SimpleDateFormat("HH:mm").format(startTimedd);

				Date endTimedd = new SimpleDateFormat("HH:mm").parse(endTime);
				String endTimeString = new SimpleDateFormat("HH:mm").format(endTimedd);
				
				Date time1 = new SimpleDateFormat("HH:mm")
						.parse(startTimeString);
				Calendar calendar1 = Calendar.getInstance();
				calendar1.setTime(time1);

				Date time2 = new SimpleDateFormat("HH:mm").parse(endTimeString);
				Calendar calendar2 = Calendar.getInstance();
				calendar2.setTime(time2);
				calendar2.add(Calendar.DATE, 1);

				Date d = new SimpleDateFormat("HH:mm").parse(startTimee);
				Calendar calendar3 = Calendar.getInstance();
				calendar3.setTime(d);
				calendar3.add(Calendar.DATE, 1);
				
				Date d1 = new SimpleDateFormat("HH:mm").parse(endTimee);
				Calendar calendar4 = Calendar.getInstance();
				calendar4.setTime(d1);
				calendar4.add(Calendar.DATE, 1);
                
				// Reject if either the start or the end falls inside an existing slot, or the slot encloses one
				if(time1.after(d)&&time1.before(d1))
					return false;
				// The tests are strict, so a span equal to an existing slot passes all three; the
				// inclusive endpoint test in checkForValidTime is what rejects it.
				if(time2.after(d)&&time2.before(d1))
					return false;
				// Example: a new 09:30 to 11:00 against 09:00 to 10:00 fails the first test; a new
				// 08:00 to 12:00 passes the first two but fails this one, since 09:00 lies
				// between.
				if(d.after(time1)&&d.before(time2))
					return false;
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	 }
		return true;	
}	
/**
 * The same overlap test for the add dialog, skipping no slot; here startTime and endTime are
 * 12-hour label text, parsed with "hh:mm a" before the same conversion to "HH:mm".
 */
private boolean checkForTime(String startTime, String endTime) {
	Utils.write("msgReceivingTime= size=========="+msgReceivingTime.size());
	for(int i =0 ; i < msgReceivingTime.size();i++){
		
			String startTimee = msgReceivingTime.get(i).receiveFrom;
			String endTimee = msgReceivingTime.get(i).receiveTo;
		try {
			Date startTimedd = new SimpleDateFormat("hh:mm a").parse(startTime);
			String startTimeString = new SimpleDateFormat("HH:mm").format(startTimedd);

			Date endTimedd = new SimpleDateFormat("hh:mm a").parse(endTime);
			String endTimeString = new SimpleDateFormat("HH:mm").format(endTimedd);
			
			Date time1 = new SimpleDateFormat("HH:mm")
					.parse(startTimeString);
			Calendar calendar1 = Calendar.getInstance();
			calendar1.setTime(time1);

			Date time2 = new SimpleDateFormat("HH:mm").parse(endTimeString);
			Calendar calendar2 = Calendar.getInstance();
			calendar2.setTime(time2);
			calendar2.add(Calendar.DATE, 1);

			Date d = new SimpleDateFormat("HH:mm").parse(startTimee);
			Calendar calendar3 = Calendar.getInstance();
			calendar3.setTime(d);
			calendar3.add(Calendar.DATE, 1);
			
			Date d1 = new SimpleDateFormat("HH:mm").parse(endTimee);
			Calendar calendar4 = Calendar.getInstance();
			calendar4.setTime(d1);
			calendar4.add(Calendar.DATE, 1);
            
			// Reject if either the start or the end falls inside an existing slot, or the slot encloses one
			if(time1.after(d)&&time1.before(d1))
				return false;
			if(time2.after(d)&&time2.before(d1))
				return false;
			if(d.after(time1)&&d.before(time2))
				return false;
			
		} catch (Exception e) {
			// A slot or input that fails to parse is passed over, so it never causes a rejection.
			e.printStackTrace();
		}
		
	 }
	return true;	
}	

	/**
	 * Adapter over msgReceivingTime; position doubles as the list index handed to edit and delete,
	 * and getCount follows the list size, so a changed list needs a new adapter, as
	 * AsynctaskResult sets after each fetch.
	 */
	public class ReceivingTimeAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return msgReceivingTime.size();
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
			ViewHolder holder;
			// The holder is reused on recycled rows, but its text views are looked up again on
			// every bind.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(context, R.layout.receive_time_item,
						null);

				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.timeFrom = (TextView) convertView
					.findViewById(R.id.timeFrom);
			holder.timeTo = (TextView) convertView.findViewById(R.id.timeTo);
			SimpleDateFormat inputFormat = new SimpleDateFormat("HH:mm:ss");
			SimpleDateFormat readFormat = new SimpleDateFormat("hh:mm aa");
			try {
				Utils.write("time msgReceivingTime.get(position).receiveTo==== "
						+ msgReceivingTime.get(position).receiveTo);
				Utils.write("time msgReceivingTime.get(position).receiveFrom==== "
						+ msgReceivingTime.get(position).receiveFrom);

				// Server "HH:mm:ss" is shown in 12-hour form, so "18:00:00" appears as "06:00 PM".
				holder.timeTo.setText(readFormat.format(inputFormat.parse(msgReceivingTime.get(position).receiveTo)));
				holder.timeFrom.setText(readFormat.format(inputFormat.parse(msgReceivingTime.get(position).receiveFrom)));
			} catch (ParseException e) {
				e.printStackTrace();
			}

			

			// The listeners are set again on every bind, so a recycled row always acts on its
			// current position.
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					editReceiveTimeDialog(
							msgReceivingTime.get(position).receiveFrom,
							msgReceivingTime.get(position).receiveTo,
							position);

				}
			});
			
			convertView.setOnLongClickListener(new OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					// Vibrates for 50 ms and asks for confirmation before sending the same delete
					// request the edit dialog's Delete button sends.
					vibe.vibrate(50);
					final Dialog cancelDialog = Utils.createCustomDialog(context,
							R.layout.dialog_cancel_request);
					TextView messageText = (TextView) cancelDialog
							.findViewById(R.id.messageText);
					messageText.setText(context.getResources().getString(
							R.string.time_delete_msg));
					TextView ok_btn = (TextView) cancelDialog
							.findViewById(R.id.ok_btn);
					TextView cancel_btn = (TextView) cancelDialog
							.findViewById(R.id.cancel_btn);
					ok_btn.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

							Bundle params = new Bundle();
							params.putString("userID",
									getPrefrenceString("userID"));
							params.putString("userRecievingMessageID",
									msgReceivingTime.get(position).receivingTimeId);

							if (Utils.checkNetworkConnection(context)) {
								new AsyncTaskApp(
										true,
										AsynctaskCallBackListner,
										context,
										Constants.rootURL + Constants.deleteUserMessageRecievingTime,
										"deleteUserMessageRecievingTime")
										.execute(params);
							} else {
								Utils.createSimpleDialog(context, Constants.error, Constants.noInternet, "OK");
							}

							cancelDialog.dismiss();
						}
					});

					cancel_btn.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							cancelDialog.dismiss();
						}
					});

					
					// Returning true consumes the long press, so the tap listener does not also
					// fire.
					return true;
				}
			});

			return convertView;
		}

		class ViewHolder {
			TextView timeFrom, timeTo;

		}

	}

}
