package com.info.familyplug.ui.activity.home;

import android.content.Intent;
import android.os.Bundle;

import com.info.familyplug.core.BaseActivity;

/**
 * Entry of the capture screens: opens VideoActivity when the bundle's "isVideo" is true and
 * PhotoActivity otherwise, passes the bundle on and finishes.
 */
public class CameraActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getBundleExtra(Intent.EXTRA_INTENT);
		boolean isVideo = bundle != null && bundle.getBoolean("isVideo");
		Intent intent = new Intent(this, isVideo ? VideoActivity.class : PhotoActivity.class);
		if (bundle != null) {
			intent.putExtra(Intent.EXTRA_INTENT, bundle);
		}
		startActivity(intent);
		finish();
		overridePendingTransition(0, 0);
	}
}
