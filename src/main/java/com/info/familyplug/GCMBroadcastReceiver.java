/*
 * A wakeful broadcast receiver whose onReceive is empty, so each intent it receives is ignored.
 */
package com.info.familyplug;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

public class GCMBroadcastReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
