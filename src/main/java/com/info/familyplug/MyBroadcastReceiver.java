/*
 * On each broadcast, opens the local Entity store and fetches the download sequence for the userID
 * saved in preferences. The result is converted through Utils.getArrayList, stored in
 * Constants.array_all_msg, and the store is then closed.
 */
package com.info.familyplug;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;

import com.info.familyplug.constants.Constants;
import com.info.familyplug.constants.Entity;
import com.info.familyplug.constants.Utils;

@SuppressLint("NewApi")
public class MyBroadcastReceiver extends BroadcastReceiver {

	MediaPlayer mp;
	protected Entity e;

	@Override
	public void onReceive(Context context, Intent intent) {

		Utils.write("yeah!         We got it!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");

		e = new Entity(context);
		try {
			// If open fails, the exception is only printed, and the fetch below still runs on the
			// same Entity.
			e.open();
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		Utils.write("u r in broadcast receiver");
		Constants.array_all_msg = Utils.getArrayList(e.fetchDownloadSequence(Utils.getPrefrenceString(context,
				"userID")));

		e.close();

	}
}
