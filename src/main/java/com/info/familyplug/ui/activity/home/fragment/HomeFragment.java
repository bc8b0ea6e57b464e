/*
 * Drives the home screen, which shows how many downloaded messages are waiting and counts down to
 * playing the next one. When the network is up, onResume rebuilds the shared
 * Constants.array_all_msg list for the saved userID and starts a one-second loop. On each pass
 * onTick redraws the counters and re-posts itself on a Handler. Once ten seconds have run down
 * with messages still queued, it stops the loop and opens MediaPlayOnreceivedActivity. onPause
 * removes the pending tick, so the loop restarts only through onResume. The screen also opens an
 * upgrade dialog with balance, installation and help links, slides a remaining-tokens panel in and
 * out, and starts video recording once storage permission is held.
 */
package com.info.familyplug.ui.activity.home.fragment;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.info.familyplug.R;
import com.info.familyplug.constants.Constants;
import com.info.familyplug.constants.Utils;
import com.info.familyplug.core.BaseActivity;
import com.info.familyplug.core.BaseFragments;
import com.info.familyplug.core.PermissionUtil;
import com.info.familyplug.custom_view.CircleImageView;
import com.info.familyplug.ui.activity.home.BackService;
import com.info.familyplug.ui.activity.home.CameraActivity;
import com.info.familyplug.ui.activity.home.MediaPlayOnreceivedActivity;
import com.info.familyplug.ui.activity.setting.Balance;
import com.info.familyplug.ui.activity.setting.Installation;

import java.util.Locale;

public class HomeFragment extends BaseFragments {
	MediaPlayer m;
	CircleImageView sender_photo;
	TextView sendername, sender_location, timer_txt, nextMsgText, leftTokensTextView, msgQueuingText, msgCount, msgCount1;
	ImageView recording_btn, account_btn, upgradeBtn, hideAndShowArrow;
	LinearLayout textLayout;
	public ProgressBar progressDownloading, downloadBar;
	RelativeLayout remainingTokensLinearLayout;
	AQuery setImage;
	Handler handler;
	Runnable runnable;
	/**
	 * Milliseconds left in the countdown. startTimer sets it to 10000, and each tick with messages
	 * queued shows it and then takes 1000 off.
	 */
	long time = 0;
	/**
	 * True until the first tick that finds messages; nothing here sets it back to true.
	 */
	boolean isnewmsg = true;
	/**
	 * Whether the remaining-tokens panel is slid into view; the arrow button toggles it.
	 */
	boolean isTokensShown = false;
	View rootView;
	boolean isAlive = true;
	public static boolean mStopHandlerforBTconnecttermination = false;
	private Handler mHandlerForBTtermination = new Handler();

	/**
	 * Permission request codes. onRequestPermissionsResult handles only WRITE_STORAGE itself and
	 * passes the others to the superclass.
	 */
	protected static final int READ_STORAGE = 101;
	protected static final int WRITE_STORAGE = 102;
	protected static final int RECORD_AUDIO = 103;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		try {
			// The locale from Constants.languageToLoad is applied before the layout is inflated
			// and before initVariable calls getString, so the screen's strings load in that
			// language. If applying it throws, the screen is built in the current locale.
			Locale myLocale = new Locale(Constants.languageToLoad);
			Locale.setDefault(myLocale);
			activity = getActivity();
			Configuration config = new Configuration();
			config.locale = myLocale;
			getActivity().getResources().updateConfiguration(config, getActivity().getResources().getDisplayMetrics());

		} catch (Exception e) {
			e.printStackTrace();
			activity = getActivity();
		}
		rootView = inflater.inflate(R.layout.home_fragment, container, false);
		initVariable();
		return rootView;
	}

	/**
	 * Binds the views and draws a first state from whatever Constants.array_all_msg already holds,
	 * before any fetch in onResume. With exactly one message, or none, home_screen_text3 is shown,
	 * and with more, home_screen_text1.
	 */
	private void initVariable() {
		activity = getActivity();
		textLayout = (LinearLayout) rootView.findViewById(R.id.textLayout);
		progressDownloading = (ProgressBar) rootView.findViewById(R.id.progressDownloading);
		timer_txt = (TextView) rootView.findViewById(R.id.timer_txt);
		msgCount1 = (TextView) rootView.findViewById(R.id.msgCount1);
		msgCount = (TextView) rootView.findViewById(R.id.msgCount);

		Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Lato-Regular.ttf");
		timer_txt.setTypeface(tf);

		nextMsgText = (TextView) rootView.findViewById(R.id.nextMsgText);
		msgQueuingText = (TextView) rootView.findViewById(R.id.msgQueuingText);
		sender_photo = (CircleImageView) rootView.findViewById(R.id.sender_photo);
		setImage = new AQuery(activity);
		sendername = (TextView) rootView.findViewById(R.id.sendername);
		sender_location = (TextView) rootView.findViewById(R.id.sender_location);

		recording_btn = (ImageView) rootView.findViewById(R.id.recording_btn);
		recording_btn.setOnClickListener(this);

		upgradeBtn = (ImageView) rootView.findViewById(R.id.upgradeBtn);
		upgradeBtn.setOnClickListener(this);

		hideAndShowArrow = (ImageView) rootView.findViewById(R.id.hideAndShowArrowID);
		hideAndShowArrow.setOnClickListener(this);

		leftTokensTextView = (TextView) rootView.findViewById(R.id.leftTokensID);

		remainingTokensLinearLayout = (RelativeLayout) rootView.findViewById(R.id.remainingTokens);

		if (Constants.array_all_msg.size() > 0) {
			Utils.write("msgCount=on create if===" + Constants.array_all_msg.size());

			msgCount1.setVisibility(View.GONE);
			msgCount.setVisibility(View.VISIBLE);

			msgCount.setText("" + Constants.array_all_msg.size());
			timer_txt.setVisibility(View.VISIBLE);
			nextMsgText.setVisibility(View.VISIBLE);

			nextMsgText.setText(getString(R.string.home_screen_text2));

			if (Constants.array_all_msg.size() == 1) {
				msgQueuingText.setText(getString(R.string.home_screen_text3));
			} else {
				msgQueuingText.setText(getString(R.string.home_screen_text1));
			}

		} else {
			msgCount.setText("0");
			msgCount.setVisibility(View.GONE);
			msgCount1.setVisibility(View.VISIBLE);
			nextMsgText.setVisibility(View.GONE);
			Utils.write("msgCount=create else===" + Constants.array_all_msg.size());

			timer_txt.setVisibility(View.VISIBLE);

			msgQueuingText.setText(getString(R.string.home_screen_text3));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The label is re-read from the tokens preference on every return to the screen.
		leftTokensTextView.setText(getPrefrenceInt("tokens") + " TOKENS LEFT");
		Utils.write("onResume");
		isAlive = true;
		// A new Handler is made on each resume. Because it is created on the main thread, every
		// tick runs there, so onTick can touch views directly.
		handler = new Handler();

		// Without a connection no fetch is made and no timer starts, so the screen shows the
		// zero-messages state until the next resume.
		if (Utils.checkNetworkConnection(getContext())) {
			Utils.write("msgCount1 in onResume if  network ");
			checkForNewMSG();
		} else {
			Utils.write("msgCount1 in onResume if no network ");

			msgCount.setText("0");
			msgCount.setVisibility(View.GONE);
			msgCount1.setVisibility(View.VISIBLE);

		}

		// The receiver is registered on every resume and unregistered in onStop.
		IntentFilter intentAllFeedsFilter = new IntentFilter("actionDownloadingProgress");
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastDownloadProgress,
				intentAllFeedsFilter);

	}

	@Override
	public void onStop() {
		super.onStop();
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastDownloadProgress);
	}

	public void checkForNewMSG() {

		// clear empties the old list object itself, so any other holder of that same reference
		// sees it empty too. The field then points at a new list built from the download sequence
		// for the saved userID.
		Constants.array_all_msg.clear();
		Constants.array_all_msg = Utils.getArrayList(e.fetchDownloadSequence(getPrefrence("userID")));
		Utils.write("msgCount checkForNewMSG     " + Constants.array_all_msg.size());

		Utils.write("msgcount Constants.msgInQueue in checkForNewMSG=if=above=====" + Constants.msgInQueue);
		startTimer();

	}

	/**
	 * One step of the countdown loop. startTimer runs it first, and then the runnable it posts
	 * runs it once a second.
	 */
	public void onTick() {
		
		if (progressDownloading != null)
			progressDownloading.setVisibility(View.GONE);

		BackService.getInstance();
		if (Constants.array_all_msg.size() > 0) {
			if (isnewmsg) {
				isnewmsg = false;
				try {
					// The parse and both fallbacks all give 10000 ms, a ten-second countdown.
					time = Integer.parseInt("10000");
				} catch (java.lang.Error e) {
					time = 10000;
					e.printStackTrace();
				} catch (Exception e) {
					time = 10000;
					e.printStackTrace();
				}
				setTime(time);

				// The value is shown before it is reduced, so the last value displayed is 0 Sec.
				time -= 1000;
			} else {
				setTime(time);
				time -= 1000;
			}
		} else {
		
				// With no messages, time is left as it is, so the loop keeps ticking each second
				// without counting down.
				msgCount.setText("0");
				msgCount.setVisibility(View.GONE);
				msgCount1.setVisibility(View.VISIBLE);
			

		}
		runnable = new Runnable() {
			public void run() {
				onTick();
			}
		};
		// The next tick is queued before the display and stop checks below. stopTimer removes this
		// runnable, which is why the stop must come after the post.
		handler.postDelayed(runnable, 1000);

		// Display priority: a local queue shows its size and the countdown. Failing that, a server
		// count in Constants.msgInQueue that is neither "0" nor blank shows that count with the
		// next message time and hides the countdown. Otherwise the empty state is shown.
		if (Constants.array_all_msg.size() > 0) {

			nextMsgText.setVisibility(View.VISIBLE);
			nextMsgText.setText(R.string.home_screen_text2);

			msgCount1.setVisibility(View.GONE);
			msgCount.setVisibility(View.VISIBLE);
			msgCount.setText("" + Constants.array_all_msg.size());
			if (Constants.array_all_msg.size() == 1) {

				msgQueuingText.setText(getString(R.string.home_screen_text3));
			} else {
				msgQueuingText.setText(getString(R.string.home_screen_text1));
			}
			timer_txt.setVisibility(View.VISIBLE);
		} else if (!Constants.msgInQueue.trim().equalsIgnoreCase("0")
				&& !Constants.msgInQueue.trim().equalsIgnoreCase("")) {
			Utils.write("msgcount Constants.msgInQueue in onTick=not equal zero======" + Constants.msgInQueue);

			nextMsgText.setVisibility(View.VISIBLE);
			msgQueuingText.setText(getString(R.string.home_screen_text1));
			// A blank Constants.nextMsgTime leaves a single space instead of the next-message
			// label.
			if (!Constants.nextMsgTime.trim().equalsIgnoreCase("")) {
				Utils.write("msgcount Constants.nextMsgTime======" + Constants.nextMsgTime);
				nextMsgText.setText(getString(R.string.next_message_at) + " " + Constants.nextMsgTime);
			} else

			{
				nextMsgText.setText(" ");
			}
			msgCount1.setVisibility(View.GONE);
			msgCount.setVisibility(View.VISIBLE);
			msgCount.setText(Constants.msgInQueue);
			timer_txt.setVisibility(View.GONE);
		} else if (Constants.array_all_msg.size() == 0) {
			Utils.write("msgcount Constants.array_all_msg.size() is zero in onTick=======" + Constants.array_all_msg.size());
			nextMsgText.setText(" ");
			msgQueuingText.setText(getString(R.string.home_screen_text3));
			msgCount.setVisibility(View.GONE);
			msgCount1.setVisibility(View.VISIBLE);
			timer_txt.setVisibility(View.GONE);
		} else {
			nextMsgText.setText(" ");
			Utils.write("msgcount Constants.array_all_msg.size() in onTick final else=======" + Constants.array_all_msg.size());
			msgCount.setVisibility(View.GONE);
			msgCount1.setVisibility(View.VISIBLE);
			timer_txt.setVisibility(View.GONE);
		}
		// Trace from startTimer: time is 10000, 9000 ... 0 when shown and 9000 ... -1000
		// afterwards. On the eleventh tick, about ten seconds in, time is -1000, so the loop
		// stops, the token label is refreshed and the player opens. If the queue empties first,
		// this never fires.
		if (time < 0 && Constants.array_all_msg.size() > 0) {
				stopTimer();
				leftTokensTextView.setText(getPrefrenceInt("tokens") + " TOKENS LEFT");
				playMedia();
		}
	}

	@Override
	public void onPause() {

		super.onPause();
		try {

			// Removing the pending tick keeps the countdown from reaching playMedia while the
			// screen is paused.
			isAlive = false;
			stopTimer();
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
	}

	/**
	 * Resets the countdown to 10000 ms and runs the first tick at once, and that tick posts the
	 * rest. A tick already pending is not removed here.
	 */
	public void startTimer() {

		if (progressDownloading != null)
			progressDownloading.setVisibility(View.GONE);
		Utils.write(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>startTimer");
		try {
			time = Integer.parseInt("10000");
			Utils.write(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>startTimer    time   " + time);
			onTick();
		} catch (java.lang.Error e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void stopTimer() {
		Utils.write(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>stopTimer");
		try {
			// Removes only the runnable most recently posted by onTick. handler is first created
			// in onResume; before that it is null, and the resulting exception is caught below.
			handler.removeCallbacks(runnable);
		} catch (java.lang.Error e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true only when both read and write external storage are granted. Otherwise it asks
	 * the host, which must be a BaseActivity, to request permissions and returns false, so the
	 * click does nothing more for now.
	 */
	private boolean checkForStoragePermission() {

		if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
				&& ActivityCompat.checkSelfPermission(activity,
						Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
			return true;
		} else {
			((BaseActivity) getActivity()).requestAllPermission();
			return false;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.upgradeBtn:
			// The dialog has no title and a transparent window background, and it closes on a
			// touch outside or on back. Each link closes it after starting its screen.
			final Dialog cancelDialog = new Dialog(activity);
			cancelDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			cancelDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			cancelDialog.setCanceledOnTouchOutside(true);
			cancelDialog.setCancelable(true);
			cancelDialog.setContentView(R.layout.upgrade_dialog);
			cancelDialog.show();

			TextView your_banance = (TextView) cancelDialog.findViewById(R.id.your_banance);
			TextView faq = (TextView) cancelDialog.findViewById(R.id.faq);
			TextView installation = (TextView) cancelDialog.findViewById(R.id.installation);
			ImageView dialogClose = (ImageView) cancelDialog.findViewById(R.id.dialogClose);

			dialogClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					cancelDialog.dismiss();
				}
			});

			your_banance.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					goToActivity(Balance.class, null);
					cancelDialog.dismiss();
				}
			});

			installation.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					goToActivity(Installation.class, null);
					cancelDialog.dismiss();
				}
			});

			faq.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					faqClick();
					cancelDialog.dismiss();
				}
			});

			break;
		case R.id.hideAndShowArrowID:
			// The panel slides by its right margin: 0 shows it, and the negative
			// tokens_left_negative_margin moves it out past the right edge. The arrow image flips
			// to match.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) remainingTokensLinearLayout.getLayoutParams();
			if (!isTokensShown) {
				params.setMargins(0, 0, 0, 0);
				remainingTokensLinearLayout.setLayoutParams(params);
				hideAndShowArrow.setImageResource(R.drawable.tokens_left_right_arrow);
				isTokensShown = true;
			} else {
				params.setMargins(0, 0, (int) getResources().getDimension(R.dimen.tokens_left_negative_margin), 0);
				remainingTokensLinearLayout.setLayoutParams(params);
				hideAndShowArrow.setImageResource(R.drawable.tokens_left_left_arrow);
				isTokensShown = false;
			}
			leftTokensTextView.setText(getPrefrenceInt("tokens") + " TOKENS LEFT");
			break;
		case R.id.recording_btn:

			if (checkForStoragePermission()) {
				// Clearing senderId before recording means the contact grid's preference match no
				// longer points at an earlier sender's ID.
				setPrefrenceString("senderId", "");
				Bundle b = new Bundle();
				b.putBoolean("isVideo", true);
				goToActivity(CameraActivity.class, b);
			}
			break;
		}
	}

	private void faqClick() {
		// Opens the help page for the current language in a browser. Any language other than it,
		// es or fr gets the same page as en.
		switch (Constants.languageToLoad) {
		case "it":
			Intent browserIntent1 = new Intent(Intent.ACTION_VIEW, Uri.parse("http://help-portal.example/it/node/82"));
			startActivity(browserIntent1);
			break;

		case "es":
			Intent browserIntent2 = new Intent(Intent.ACTION_VIEW, Uri.parse("http://help-portal.example/es/node/83"));
			startActivity(browserIntent2);
			break;

		case "en":
			Intent browserIntent3 = new Intent(Intent.ACTION_VIEW, Uri.parse("http://help-portal.example/node/21"));
			startActivity(browserIntent3);
			break;

		case "fr":
			Intent browserIntent4 = new Intent(Intent.ACTION_VIEW, Uri.parse("http://help-portal.example/fr/node/75"));
			startActivity(browserIntent4);
			break;

		default:
			Intent browserIntent5 = new Intent(Intent.ACTION_VIEW, Uri.parse("http://help-portal.example/node/21"));
			startActivity(browserIntent5);
			break;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
			@NonNull int[] grantResults) {

		switch (requestCode) {
		// If PermissionUtil.verifyPermissions accepts the results, the recording flow continues
		// just as the recording button would.
		case WRITE_STORAGE:
			// Check if the required permissions have been granted
			if (PermissionUtil.verifyPermissions(grantResults)) {
				setPrefrenceString("senderId", "");
				Bundle b = new Bundle();
				b.putBoolean("isVideo", true);
				goToActivity(CameraActivity.class, b);
			}
			break;
		default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			break;
		}
	}

	/**
	 * Listens for actionDownloadingProgress broadcasts. The bar is hidden whatever value
	 * isDownloading carries, and intents without that extra are ignored.
	 */
	private BroadcastReceiver broadcastDownloadProgress = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.hasExtra("isDownloading")) {

				boolean isDownloading = intent.getBooleanExtra("isDownloading", false);

				if (isDownloading) {
					if (progressDownloading != null)
						progressDownloading.setVisibility(View.GONE);
				} else {
					if (progressDownloading != null)
						progressDownloading.setVisibility(View.GONE);
				}

			}
		}
	};

	/**
	 * Formats milliseconds for timer_txt. Under a minute it shows whole seconds: 9000 gives
	 * minutes 0 and seconds 9, so "9 Sec". From a minute on it rounds up to whole minutes: 90000
	 * gives minutes 1 and seconds 90, and 90 % 60 is 30, so "2 Min "; 120000 gives "2 Min ".
	 * Values from -1000 to -59999 give "00:00", because integer division leaves minutes at 0 and
	 * seconds negative.
	 */
	private void setTime(long time) {

		long minutes = (time / 1000) / 60;
		long seconds = time / 1000;

		Utils.write("msgcount settime===========" + seconds % 60 + " Sec");
		if (minutes > 0) {

			if (seconds % 60 > 0) {
				// The sum is worked out before it is joined to the text, so minutes 1 gives "2 Min
				// ", not "11 Min ".
				timer_txt.setText(minutes % 60 + 1 + " Min ");
			} else {
				timer_txt.setText(minutes % 60 + " Min ");
			}

		} else if (minutes == 0) {

			if (seconds < 0) {

				timer_txt.setText("00:00");
			} else {
				timer_txt.setText(seconds % 60 + " Sec");
			}

		}
	}

	/**
	 * Opens the received-media player with no extras; onTick calls it once the countdown has
	 * passed zero.
	 */
	public void playMedia() {
		goToActivity(MediaPlayOnreceivedActivity.class, null);
	}

}
