/*
 * Asks for a mobile number and its country dial code, then requests a verification code for that
 * number. A spinner of CountryCodes sets the code field, starting from the SIM country or, failing
 * that, the locale's country name. sendVarificationCode builds "+code+number" into mobNumber and
 * posts it through AsyncTaskApp. AsynctaskResult then passes the returned code and mobNumber on to
 * Verify.
 */
package com.info.familyplug.ui.activity.login;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.info.familyplug.R;
import com.info.familyplug.constants.Constants;
import com.info.familyplug.constants.Utils;
import com.info.familyplug.core.AsyncTaskApp;
import com.info.familyplug.core.BaseActivity;
import com.info.familyplug.ui.activity.registration.CountryCodes;

import java.util.Locale;

import org.json.JSONObject;

public class ResetPassword extends BaseActivity {
	public static ResetPassword act;
	TextView changePw;
	EditText mobileNumber;
	ImageView back_btn;
	boolean isFirst = true;
	/**
	 * Holds the dial code of the selected spinner row, and stays empty until a selection event
	 * fires.
	 */
	String code = "";
	String responseCode = "";
	/**
	 * sendVarificationCode builds this and AsynctaskResult reads it, so a result only carries the
	 * right number if it follows a send.
	 */
	String mobNumber;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Locale locale = new Locale(Constants.languageToLoad);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		setContentView(R.layout.reset_password);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		initVariable();
	}

	private void initVariable() {
		context = this;
		act = this;
		Utils.setupUI(findViewById(R.id.resetPwRootLayout), context);
		AsynctaskCallBackListner = this;
		mobileNumber = (EditText) findViewById(R.id.mobileNumber);
		changePw = (TextView) findViewById(R.id.changePw);
		changePw.setOnClickListener(this);
		back_btn = (ImageView) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishActivity();
			}
		});
		Spinner s = (Spinner) findViewById(R.id.spinner2);
		final CountryCodes cc = new CountryCodes(this);
		s.setAdapter(cc);
		s.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View v, int arg2, long arg3) {
				// Stores the dial code for the selected position and writes it into the row's view
				// tagged "view".
				code = cc.getCode(arg2);
				TextView tx = ((TextView) v.findViewWithTag("view"));
				tx.setText(cc.getCode(arg2));
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		String countryName = context.getResources().getConfiguration().locale.getDisplayCountry();
		Utils.write("TelephonyManager " + countryName);

		final TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// The SIM country ISO is uppercased, e.g. "in" becomes "IN", before it is looked up.
		final String CountryID = manager.getSimCountryIso().toUpperCase();

		Utils.write("CountryID   " + CountryID);

		// Preselect the country from the SIM, falling back to the locale's country name
		int index = CountryCodes.getIndexBYcODE(CountryID);
		Utils.write("TelephonyManager index " + index);
		// -1 means the SIM country was not found, so the locale's display country name is tried
		// next. If both lookups fail, the spinner keeps its default row.
		if (index > -1)
			s.setSelection(index);
		else {
			index = CountryCodes.getIndexBYcOUNTRY(countryName.trim());
			Utils.write("locale   " + countryName);
			Utils.write("index   " + index);
			if (index > -1)
				s.setSelection(index);
		}
		mobileNumber.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The Send key on the number field does the same as the changePw button.
				if (actionId == EditorInfo.IME_ACTION_SEND) {
					sendVarificationCode();
				}
				return false;
			}
		});

	}

	private boolean isValid() {
		boolean valid = true;

		// Only emptiness is checked, and the text is trimmed first, so a field holding only spaces
		// is rejected.
		if (mobileNumber.getText().toString().trim().equalsIgnoreCase("")) {
			showToastS(getString(R.string.mobile_no_warning));
			valid = false;

		}

		return valid;
	}

	private void sendVarificationCode() {
		if (isValid()) {
			Bundle b = new Bundle();
			// For example, code "91" and input " 9876543210 " give "+919876543210". If no row was
			// ever selected, the result is just "+" followed by the digits.
			mobNumber = "+" + code + mobileNumber.getText().toString().trim();
			b.putString("mobileNumber", mobNumber);
			Utils.write("params    " + b);
			// Validation runs before the connection check, so an empty field warns even when
			// offline.
			if (Utils.checkNetworkConnection(context)) {
				new AsyncTaskApp(true, AsynctaskCallBackListner, context, Constants.rootURL + Constants.sendVerification, "sendVerification").execute(b);
			} else
				Utils.createSimpleDialog(context, Constants.error, Constants.noInternet, "OK");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.changePw:
			sendVarificationCode();
			break;
		default:
			break;
		}
	}

	@Override
	public void AsynctaskResult(String result, String url) {
		Utils.write("success");
		Utils.write("url  " + url);
		Utils.write("response  " + result);
		if (url.equals("sendVerification")) {
			try {
				JSONObject jobj=new JSONObject(result);
				// On success the "data" string is kept in responseCode and passed to Verify as
				// "code", together with mobNumber. Any other status shows the server's message,
				// and JSON errors are only printed.
				if(jobj.getString("status").equalsIgnoreCase("success")){
					responseCode=jobj.getString("data");
					Bundle b=new Bundle();
					b.putString("code", jobj.getString("data"));
					b.putString("mobNumber", mobNumber);
					goToActivity(Verify.class, b);
				}
				else
					showToastS(jobj.getString("message"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			

		}

	}
}
