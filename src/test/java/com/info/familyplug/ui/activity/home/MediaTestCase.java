package com.info.familyplug.ui.activity.home;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.info.familyplug.AppTestCase;
import com.info.familyplug.constants.Entity;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.robolectric.shadows.ShadowMediaPlayer;

/** Helpers of the media tests: a logged-in user, friends, and the device's part in media files. */
abstract class MediaTestCase extends AppTestCase {

	/** The state Login leaves behind for this user (who has sent nothing yet). */
	static void logIn(String userID, int tokens, int remainingSeconds) {
		app().getSharedPreferences("FamilyPlugMessenger", Context.MODE_PRIVATE).edit().putString("userID", userID)
				.putInt("tokens", tokens).putInt("remainingSeconds", remainingSeconds)
				.putInt("loginlocalMessageId", 1).commit();
	}

	/** Friends in the service, and the friend in the user's local table as BackService's poll puts it. */
	static void befriend(String userID, String friendID, String friendName) throws Exception {
		post("addFriend", "userID", userID, "friend_id", friendID, "request", "1");
		post("addFriend", "userID", friendID, "friend_id", userID, "request", "2");
		Entity e = new Entity(app()).open();
		e.insertFriend(userID, friendID, friendName, friendName, "Test", "", "1", "", "", "", "", "", "2");
		e.close();
	}

	/** Every media file plays for that long (the device's decoder). */
	static void mediaLasts(int millis) {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(millis, 0));
	}

	static File write(File file, int size) throws Exception {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), new byte[size]);
		return file;
	}

	static void pass(Duration time) {
		shadowOf(Looper.getMainLooper()).idleFor(time);
	}
}
