/*
 * Collects a country dial code and a mobile number, asks the server to send a verification code,
 * and lets the user continue only when the typed code matches the one the server returned. Tapping
 * getCode or pressing the keyboard Send action calls sendVarificationCode, which starts an
 * AsyncTaskApp request. The reply comes back through AsynctaskResult, which stores the returned
 * code in responseCode. Tapping continue or pressing Done calls verifyVarificationCode, which
 * compares the entry and opens PersonalInfoFirst with isGeneral and the full number. The
 * spinner-chosen prefix in code and the stored responseCode are the state these steps share.
 */
package com.info.familyplug.ui.activity.registration;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.info.familyplug.R;
import com.info.familyplug.constants.Constants;
import com.info.familyplug.constants.Utils;
import com.info.familyplug.core.AsyncTaskApp;
import com.info.familyplug.core.BaseActivity;

import java.util.Locale;

import org.json.JSONObject;

/**
 * Class that verifies the user's mobile number with a code sent by the server.
 * 
 */
public class NumberVerify extends BaseActivity
{

	TextView getCode, continuebtn;
	EditText mobile_number, verify_code;
	LinearLayout back_btn;
	LinearLayout container;
	/**
	 * Stays empty until a successful sendVerification reply sets it, and verifyVarificationCode
	 * rejects while it is empty, so an empty entry can never pass before a code is sent.
	 */
	String responseCode = "";
	/**
	 * Static handle set to the most recently initialised instance in initVariable.
	 */
	public static NumberVerify act;
	TextView step1_warning_text;
	boolean isFirst = true, isGeneral;
	/**
	 * Dial code of the selected spinner entry, prefixed to the typed number both in the request
	 * and in the data passed to the next screen.
	 */
	String code = "";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The locale is applied before setContentView so the layout's strings load in
		// Constants.languageToLoad.
		Locale locale = new Locale(Constants.languageToLoad);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		setContentView(R.layout.registration_verify);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		initVariable();
	}

	/**
	 * Initialize variables and controls
	 */
	public void initVariable()
	{
		context = this;
		act = this;
		Utils.setupUI(findViewById(R.id.registration_verify_container), context);
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String networkCountryISO = tm.getNetworkCountryIso();
		Utils.write("networkCountryISO " + networkCountryISO);

		// Registers this activity as the receiver that AsyncTaskApp reports to, which is how
		// AsynctaskResult gets called.
		AsynctaskCallBackListner = this;
		// The caller must supply a bundle under Intent.EXTRA_INTENT; if it is absent, b is null
		// and getBoolean throws a NullPointerException.
		Bundle b = getIntent().getBundleExtra(Intent.EXTRA_INTENT);
		isGeneral = b.getBoolean("isGeneral");
		getCode = (TextView) findViewById(R.id.getCode);
		mobile_number = (EditText) findViewById(R.id.mobile_number);
		verify_code = (EditText) findViewById(R.id.verify_code);
		back_btn = (LinearLayout) findViewById(R.id.back_btn);
		getCode.setOnClickListener(this);
		back_btn.setOnClickListener(this);
		continuebtn = (TextView) findViewById(R.id.continuebtn);
		continuebtn.setOnClickListener(this);
		step1_warning_text = (TextView) findViewById(R.id.step1_warning_text);
		container = (LinearLayout) findViewById(R.id.registration_verify_container);
		final Spinner s = (Spinner) findViewById(R.id.spinner1);
		final CountryCodes cc = new CountryCodes(this);
		s.setAdapter(cc);
		s.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				try
				{
					// code is assigned before the view lookup, so if the tagged TextView is
					// missing and setText throws, the prefix is still updated and the exception is
					// only printed.
					code = cc.getCode(position);
					TextView v = (TextView) view.findViewWithTag("view");
					v.setText(cc.getCode(position));
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0)
			{
			}
		});

		String locale = context.getResources().getConfiguration().locale.getDisplayCountry();
		Utils.write("TelephonyManager " + locale);

		// Preselect the country from the SIM, falling back to the display country
		TelephonyManager manager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		// The SIM ISO code is uppercased before lookup, so "gb" is searched as "GB".
		String CountryID = manager.getSimCountryIso().toUpperCase();
		int index = cc.getIndexBYcODE(CountryID);
		Utils.write("TelephonyManager index " + index);
		if (index > -1)
		{
			s.setSelection(index);
		}
		else
		{
			// Fallback when the SIM code is not found: match the trimmed display country name, and
			// leave the spinner's default selection if that also returns -1.
			index = cc.getIndexBYcOUNTRY(locale.trim());
			Utils.write("locale   "+ locale);
			Utils.write("index   "+ index);
			if (index > -1) s.setSelection(index);
		}

		mobile_number.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				if (actionId == EditorInfo.IME_ACTION_SEND)
				{
					sendVarificationCode();
				}
				// Returning false leaves the keyboard's default handling of the action in place.
				return false;
			}
		});

		verify_code.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				if (actionId == EditorInfo.IME_ACTION_DONE)
				{
					verifyVarificationCode();
				}
				return false;
			}
		});

	}

	private void sendVarificationCode()
	{
		if (isValid())
		{
			verify_code.requestFocus();
			Bundle dataBundle = new Bundle();
			// The number is stored as prefix plus trimmed input, so code "44" and input "
			// 7700900000 " give "447700900000".
			dataBundle.putString("mobileNumber", code + mobile_number.getText().toString().trim());
			if (Utils.checkNetworkConnection(context))
			{
				// The action name "sendVerification" is the key AsynctaskResult uses to pick the
				// branch for this reply.
				AsyncTaskApp at = new AsyncTaskApp(true, AsynctaskCallBackListner, context, Constants.rootURL + Constants.sendVerification, "sendVerification");
				at.execute(dataBundle);
			}
			else
			{
				Utils.createSimpleDialog(context, Constants.error, Constants.noInternet, "OK");
			}
		}
	}

	private void verifyVarificationCode()
	{
		// Compares the trimmed entry with the stored code, ignoring letter case.
		if (!responseCode.equalsIgnoreCase("") && responseCode.equalsIgnoreCase(verify_code.getText().toString().trim()))
		{
			Bundle b = new Bundle();
			b.putBoolean("isGeneral", isGeneral);
			b.putString("MobileNo", code + mobile_number.getText().toString().trim());
			goToActivity(PersonalInfoFirst.class, b);
		}
		else
			showToastS(getString(R.string.invalidCodeWarning));
	}

	/**
	 * Check Is Valid or not.
	 * */
	private boolean isValid()
	{
		boolean isValid = true;

		{
			// Only emptiness is checked, so any non-blank input passes and shows no warning.
			if (mobile_number.getText().toString().trim().equalsIgnoreCase(""))
			{
				step1_warning_text.setText(getString(R.string.mobile_no_warning));
				step1_warning_text.setTextColor(Color.parseColor("#FF0000"));
				isValid = false;
			}

		}
		return isValid;
	}

	/**
	 * onClick event of controls.
	 */
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.back_btn:
			finishActivity();
			break;
		case R.id.continuebtn:
			Utils.write("responseCode received " + !responseCode.equalsIgnoreCase(""));
			verifyVarificationCode();
			break;
		case R.id.getCode:
			sendVarificationCode();
		default:
			break;
		}
	}

	/**
	 * Response of all the services are received in this method.
	 */
	@Override
	public void AsynctaskResult(String response, String action)
	{
		Utils.write("success");
		Utils.write("url  " + action);
		Utils.write("response  " + response);
		// Dispatches on the action string given when the task was created, and a reply with an
		// unrecognised action is only logged.
		if (action.equals("is_userName_registered"))
		{
			try
			{
				JSONObject jobj = new JSONObject(response);
				String stat = jobj.getString("status");
				// Any status other than success means the name is taken and shows the
				// username_exist message.
				if (!stat.equalsIgnoreCase("success"))
					showToastS(getString(R.string.username_exist));
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else if (action.equals("sendVerification"))
		{
			try
			{
				verify_code.requestFocus();
				JSONObject jobj = new JSONObject(response);
				String stat = jobj.getString("status");
				if (stat.equalsIgnoreCase("success"))
				{
					// The code from the data field is kept for the later comparison in
					// verifyVarificationCode.
					responseCode = jobj.getString("data");
					Utils.createSimpleDialog(context, getString(R.string.msg), getString(R.string.verifyMsg), getString(R.string.ok_text));
				}
				else
				{
					// On failure the server's message is shown and responseCode keeps its previous
					// value, while JSON parse errors are printed and change nothing.
					showToastS(jobj.getString("message"));
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

}
