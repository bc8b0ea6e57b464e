/*
 * Handles a broadcast by logging two marker lines and then calling updateFriends on a newly
 * constructed ContactList.
 */
package com.info.familyplug;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.info.familyplug.constants.Utils;
import com.info.familyplug.ui.activity.contact.ContactList;

public class FriendsBroadcast extends BroadcastReceiver { 

    @Override
    public void onReceive(final Context context, final Intent intent) {

              Utils.write("yeah!         We got it!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
           
           Utils.write("kkkkkkkkkkkkkkkkkkkkkkkkkkkkkkkkkkkkk222222222222222222222222222222222222222222");
           
           // The ContactList created here is a new object, not one that is already on screen.
           new ContactList().updateFriends();
    }
}
