/*
 * Shows a splash progress count from 0 to 100 percent and then opens HomeScreen. After closing any
 * live Login screen, it does one of two things. For a user just back from sign-up, it posts a
 * 40-token update and starts the timer once the reply arrives; otherwise it starts the timer right
 * away. The timer is a Runnable on a main-thread Handler that raises the shared progress field by
 * one each tick.
 */
package com.info.familyplug.ui.activity.login;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.info.familyplug.R;
import com.info.familyplug.constants.Constants;
import com.info.familyplug.constants.Utils;
import com.info.familyplug.core.AsyncTaskApp;
import com.info.familyplug.core.BaseActivity;
import com.info.familyplug.ui.activity.home.HomeScreen;

import java.util.Locale;

import org.json.JSONObject;

public class LoadingPage extends BaseActivity {
	private ProgressBar progressBar;
	/**
	 * Starts at 0 and is changed only by the timer, one step per tick.
	 */
	protected int progress;
	private TextView txtProgress;
	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Locale locale = new Locale(Constants.languageToLoad);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getBaseContext().getResources().updateConfiguration(config,
				getBaseContext().getResources().getDisplayMetrics());
		//Set language done
		setContentView(R.layout.loading_page);
		context = this;
		// check if started from login page than close login page
		checkAndCloseActivity(Login.act);
		mHandler = new Handler();
		txtProgress = (TextView) findViewById(R.id.txtProgress);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		AsynctaskCallBackListner = this;
		
		hitApiToAdd40TokensAndThenProcede();
		
	}

	public void hitApiToAdd40TokensAndThenProcede() {
		// if user has registered just now than only add 40 tokens
		if(Constants.comingFromSignUp.equalsIgnoreCase("yes")){
			// The flag is reset before the request, so the token bonus is sent only once per
			// sign-up even if this screen opens again.
			Constants.comingFromSignUp = "no";
			Bundle params = new Bundle();
			params.putString("tokens", "40");
			params.putString("userID", getPrefrenceString("userID"));
			// With no connection, only a dialog shows and setTimer is never called, so the screen
			// stays at 0 percent.
			if (Utils.checkNetworkConnection(context))
				new AsyncTaskApp(true, AsynctaskCallBackListner, context, Constants.rootURL + Constants.update_user,"update_user").execute(params);
			else
				Utils.createSimpleDialog(context, Constants.error, Constants.noInternet, "OK");	
		}else{
			setTimer();	
		}
		
	}
	
	@Override
	public void AsynctaskResult(String response,String action) {
		if(action.equals("update_user")){
			try {
				JSONObject jobj = new JSONObject(response);
					if(jobj.getString("status").equalsIgnoreCase("success")){
						// totalSeconds arrives as a string inside data and is parsed to an int; a
						// non-numeric value throws and skips both preference writes.
						setPrefrenceInt("remainingSeconds", Integer.parseInt(jobj.getJSONObject("data").getString("totalSeconds")));
						setPrefrenceInt("tokens", 40);
					}else{
						showToastS(jobj.getString("message"));
					}
			} catch (Exception e) {
		
				e.printStackTrace();
			}			
			// Runs after success, failure or a parse error alike, so the countdown starts as soon
			// as any reply arrives.
			setTimer();
		}
	}

	private void setTimer() {
		// The first tick comes after 1000 ms and later ticks every 100 ms, so progress reaches 100
		// at 1000 + 99 × 100 = 10900 ms.
		mTimer = new Runnable() {
			@Override
			public void run() {
				progress = progress + 1;
				if (progress <= 100) {
					// mHandler was created on the main thread, so this already runs there and
					// runOnUiThread runs the block at once.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							progressBar.setProgress(progress);
							txtProgress.setText(progress + " %");
							// Navigation fires on the 100th tick only, since progress passes
							// through each value once.
							if (progress == 100)
								gotoActivityWithfinish(HomeScreen.class, null);
						}
					});
				}
				// Rescheduling stops once progress reaches 100, so the runnable runs 100 times in
				// total.
				if (progress < 100)
					mHandler.postDelayed(this, 100);
			}
		};
		mHandler.postDelayed(mTimer, 1000);
	}

	private Runnable mTimer;
}
