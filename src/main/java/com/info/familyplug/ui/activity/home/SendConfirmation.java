package com.info.familyplug.ui.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.info.familyplug.R;
import com.info.familyplug.core.BaseActivity;

/**
 * Shown by SendMedia once a message is handed over for sending: names the receiver from the
 * bundle's "receiverName" (the bundle may be absent), and OK returns to HomeScreen.
 */
public class SendConfirmation extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_confirmation);
		Bundle b = getIntent().getBundleExtra(Intent.EXTRA_INTENT);
		String receiverName = b == null ? null : b.getString("receiverName");
		TextView text = (TextView) findViewById(R.id.confirmation_text);
		if (receiverName == null || receiverName.trim().isEmpty()) {
			text.setText(R.string.media_sent);
		} else {
			text.setText(getString(R.string.media_sent_to, receiverName));
		}
		findViewById(R.id.confirmation_ok_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.confirmation_ok_btn) {
			// Closes the capture screens above HomeScreen instead of returning to them.
			Intent intent = new Intent(this, HomeScreen.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			finish();
		}
	}
}
