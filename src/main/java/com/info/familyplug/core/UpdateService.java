package com.info.familyplug.core;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;

import com.info.familyplug.constants.Constants;
import com.info.familyplug.constants.Entity;
import com.info.familyplug.constants.Utils;

import java.util.UUID;

import net.gotev.uploadservice.UploadService;

import org.json.JSONObject;

/**
 * Uploads one message per start (extras "params", "filePath", "mediaType", "localMsgId") to
 * sendUsersActivity. The upload is registered with UploadService under an id kept in the history
 * row, so that HistoryFragment can stop it. On success the row gets the server's message id and
 * the message's token and seconds are taken from the balance; otherwise the row is marked failed
 * ("3").
 */
public class UpdateService extends Service {
	Entity e;

	@Override
	public void onCreate() {
		super.onCreate();
		e = new Entity(this);
		e.open();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		final Bundle params = intent.getBundleExtra("params");
		final String localMsgId = intent.getStringExtra("localMsgId");

		AsyncTaskApp upload = new AsyncTaskApp(false, new AsyncTaskApp.AsynctaskListner() {
			@Override
			public void AsynctaskResult(String result, String action) {
				Utils.write("UpdateService " + localMsgId + " response " + result);
				try {
					JSONObject jobj = new JSONObject(result);
					if (jobj.getString("status").equalsIgnoreCase("success")) {
						e.updateHistoryServerId(localMsgId, jobj.getString("data"));
						// The message's cost: one token and its seconds (HistoryFragment's cancel
						// gives both back).
						SharedPreferences sp = getSharedPreferences("FamilyPlugMessenger",
								Context.MODE_PRIVATE);
						sp.edit().putInt("tokens", sp.getInt("tokens", 0) - 1)
								.putInt("remainingSeconds", sp.getInt("remainingSeconds", 0)
										- params.getInt("UseSeconds"))
								.commit();
					} else {
						e.updateHistory(localMsgId, "3");
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					e.updateHistory(localMsgId, "3");
				}
				stopSelf(startId);
			}
		}, this, Constants.rootURL + Constants.usersActivity, Constants.usersActivity,
				intent.getStringExtra("filePath"), Constants.activityFile,
				intent.getStringExtra("mediaType"));

		String uploadId = UUID.randomUUID().toString();
		e.updateHistoryUploadId(localMsgId, uploadId);
		UploadService.startUpload(uploadId, upload);
		upload.execute(params);
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		e.close();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
