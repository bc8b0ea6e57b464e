package com.info.familyplug.ui.activity.home;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.view.View;

import com.info.familyplug.R;
import com.info.familyplug.constants.Utils;
import com.info.familyplug.core.BaseActivity;

import java.io.File;

/**
 * What PhotoActivity and VideoActivity share: the system camera writes the picture or clip to a
 * file under FamilyPlugMessenger, or Library picks one, and the subclass sends what it got.
 */
public abstract class CaptureActivity extends BaseActivity {

	private static final int captureRequestCode = 1;
	private static final int libraryRequestCode = 2;

	/**
	 * File the camera writes to next.
	 */
	private String outputFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			outputFile = savedInstanceState.getString("outputFile");
		}
	}

	/** Shows the layout and listens to its buttons; the swipe area is left to the subclass. */
	protected void setCaptureLayout(int layout, int otherMediaButton) {
		setContentView(layout);
		findViewById(R.id.media_back_btn).setOnClickListener(this);
		findViewById(R.id.media_capture_btn).setOnClickListener(this);
		findViewById(R.id.media_library_btn).setOnClickListener(this);
		findViewById(otherMediaButton).setOnClickListener(this);
		findViewById(R.id.media_audio_btn).setOnClickListener(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("outputFile", outputFile);
	}

	/** The capture intent of the camera app, without its output. */
	protected abstract Intent captureIntent();

	/** Folder under FamilyPlugMessenger and the file name the camera writes to. */
	protected abstract File outputFile(String folder);

	/** Library's "mediatype". */
	protected abstract String libraryMediaType();

	protected abstract void send(String filePath);

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.media_back_btn:
			finishActivity();
			break;
		case R.id.media_capture_btn:
			if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
				requestAllPermission();
			} else if (checkForStoragePermission()) {
				capture();
			}
			break;
		case R.id.media_library_btn:
			if (checkForStoragePermission()) {
				Bundle bundle = new Bundle();
				bundle.putString("mediatype", libraryMediaType());
				Intent intent = new Intent(this, Library.class);
				intent.putExtra(Intent.EXTRA_INTENT, bundle);
				startActivityForResult(intent, libraryRequestCode);
			}
			break;
		}
	}

	private void capture() {
		try {
			File f = outputFile(Environment.getExternalStorageDirectory().getAbsolutePath()
					+ "/FamilyPlugMessenger");
			f.getParentFile().mkdirs();
			outputFile = f.getAbsolutePath();
			Utils.write("capture outputFile " + outputFile);
			Intent intent = captureIntent();
			intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
			startActivityForResult(intent, captureRequestCode);
		} catch (Exception e) {
			e.printStackTrace();
			showToastS(e.getMessage());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == captureRequestCode) {
			send(outputFile);
		} else if (requestCode == libraryRequestCode && data != null) {
			send(data.getStringExtra("filePath"));
		}
	}
}
