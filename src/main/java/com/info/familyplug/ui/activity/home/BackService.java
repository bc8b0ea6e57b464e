/*
 * Runs as a background Service that polls a server for the user's activity record, rewrites the
 * local friend, request and sent-message tables from each reply, and downloads received message
 * files one at a time. Control moves in a loop: handlerCall schedules searchNewMsg, which sends
 * "getActivityRecord" through AsyncTaskApp, and AsynctaskResult either reschedules the poll or
 * starts the download chain. In that chain, getMessage picks a record, downloadFile enqueues it,
 * downloadReceiver and checkStatus handle completion and send "deleteActivityRecord", and that
 * reply moves on to the next record. The fields jarr, index and msgCount, the current message's
 * fields, and the static Constants.isDownloading flag carry the chain's state between these
 * callbacks. onCreate must run first, because it sets the context, the database entity and the
 * player that later steps use.
 */
package com.info.familyplug.ui.activity.home;

import android.app.AlarmManager;
import android.app.DownloadManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.info.familyplug.FriendsBroadcast;
import com.info.familyplug.MyBroadcastReceiver;
import com.info.familyplug.constants.Constants;
import com.info.familyplug.constants.Utils;
import com.info.familyplug.core.AsyncTaskApp;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackService extends Service implements AsyncTaskApp.AsynctaskListner {
    /**
     * Set in onCreate, so getInstance returns null until a service instance has been created, and
     * afterwards returns the most recent one.
     */
    private static BackService backService;
    Vibrator vibe;
    Context c;
    /**
     * msgCount is the length of the received-record array from the latest successful reply; it is
     * also sent with every progress broadcast.
     */
    int i = 0, msgCount = 0;
    /**
     * handler and runneble together form the single pending poll; removeCallbacks only cancels it
     * when given the same runneble instance that was posted.
     */
    Handler handler;
    protected com.info.familyplug.constants.Entity e;
    Runnable runneble;
    Bundle params;
    /**
     * The field jarr holds the received records between download callbacks; AsynctaskResult
     * declares local arrays with the same name, and only the "recievedRecord" assignment writes
     * this field.
     */
    JSONArray jarr;
    JSONObject jobj;
    private MediaPlayer player;
    private boolean startPlay = false;
    /**
     * Id returned by DownloadManager.enqueue for the download in flight; both the polling thread
     * and downloadReceiver filter on it.
     */
    private long downloadReference;
    String local_path;
    private DownloadManager downloadManager;
    /**
     * Position in jarr of the record being fetched; getMessage advances it when it skips a record,
     * and checkStatus advances it when a download ends.
     */
    int index;
    private AudioManager myAudioManager;
    boolean firstTime = true;
    /**
     * These fields describe the message being downloaded, so checkStatus can store them after the
     * completion broadcast arrives in a later callback.
     */
    String msgId;
    String sender_name, sender_country, sender_imagepath;
    String mediaType, messageText;
    FFmpeg ffmpeg;
    AssetFileDescriptor afd;
    String time;

    String TAG = "backService";

    public static BackService getInstance() {
        Utils.write("backService getInstance");
        return backService;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * When a download chain is running, it schedules its own next poll, so a new start command
     * does not add a second poll loop; START_STICKY asks the system to recreate the service after
     * it is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!Constants.isDownloading) {
            handlerCall(100);
        } else {
            Log.v("DOWNLOAD", Constants.isDownloading + "");
        }
        return Service.START_STICKY;
    }

    private void startSound(String data) throws IllegalArgumentException, IllegalStateException, IOException {
        // On completion the player loops when startPlay is true: it rewinds to zero and starts
        // again. Otherwise it rewinds and stays paused at the start.
        player.start();

        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (startPlay) {
                    player.pause();
                    player.seekTo(0);
                    player.start();
                } else {
                    player.pause();
                    player.seekTo(0);
                }
            }
        });
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The service is its own Context and its own AsyncTaskApp listener; later code passes c
        // both to AsyncTaskApp and to LocalBroadcastManager.
        c = this;

        e = new com.info.familyplug.constants.Entity(c);
        vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        player = new MediaPlayer();
        backService = this;
        myAudioManager = (AudioManager) c.getSystemService(Context.AUDIO_SERVICE);

        // A failure to open the entity is only printed, so service creation still completes.
        try {
            e.open();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void searchNewMsg() {

        // The language setting is reloaded from preferences on every poll, so a change takes
        // effect on the next cycle.
        Constants.languageToLoad = getPrefrenceString("localLanguage");

        // Cancels any pending run so that this step, and not an older scheduled one, decides what
        // comes next.
        handler.removeCallbacks(runneble);
        // An empty stored userID ends the loop: the pending run is cancelled, handler is cleared
        // and the service stops itself.
        if(Utils.getPrefrenceString(c, "userID").equalsIgnoreCase("")){
            handler.removeCallbacks(runneble);
            handler = null;
            stopSelf();
        } else if (Constants.is_service) {
            try {
                // The "Z" pattern formats the device's default zone offset, since the formatter's
                // own zone is the default and not the calendar's; for example "+0530" becomes
                // "+05" + ":" + "30" = "+05:30", and "-0800" becomes "-08:00".
                Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.getDefault());
                SimpleDateFormat sdf = new SimpleDateFormat("Z");
                String ret = sdf.format(cal.getTime());
                final String localTime = ret.substring(0, 3) + ":" + ret.substring(3, 5);
                Bundle bundle = new Bundle();
                bundle.putString("time_zone", localTime);
                bundle.putString("userID", Utils.getPrefrenceString(c, "userID"));
                // Once a request is sent no poll is scheduled here; the next one comes from
                // AsynctaskResult. Offline, the check repeats in 2 seconds.
                if (Utils.isOnline(this)) {
                    new AsyncTaskApp(false, this, c, Constants.rootURL + Constants.getActivityRecord, "getActivityRecord").execute(bundle);
                } else {
                    handlerCall(2000);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            handlerCall(2000);
        }
    }


    @Override
    public void onDestroy() {
        // close the database
        try {
            handler.removeCallbacks(runneble);
            // Clearing handler and runneble before e.close() means that a failing close does not
            // leave a poll behind.
            handler = null;
            runneble = null;
            e.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered, which is the normal case when no download is pending.
            unregisterReceiver(downloadReceiver);
        } catch (IllegalArgumentException ex) {
            // not registered: no download was waiting
        }
        Constants.isDownloading = false; // no one hears a cut-off download end: the next service asks again
        super.onDestroy();
    }

    @Override
    public void AsynctaskResult(String data, String type) {
        JSONObject main = null;
        if (type.equals("getActivityRecord")) {
            try {

                // isUpdate stays true while the friend tables are rewritten and is set back to
                // false once the three list blocks finish, even when some of them failed.
                Constants.isUpdate = true;
                main = new JSONObject(data);
                // A status other than "success" falls to the else branch, which clears the
                // download flag and polls again in 2 seconds.
                if (main.getString("status").equalsIgnoreCase("success")) {
                    JSONObject jobj = main.getJSONObject("data");
                    //inserting friends list
                    try {
                        // The array is read before the type "2" rows are deleted, so a reply
                        // without "friends" throws first and leaves the stored friends in place.
                        JSONArray jarr = jobj.getJSONArray("friends");

                        e.getFriendCount(getPrefrenceString("userID"), "2");
                        e.deleteFriend(getPrefrenceString("userID"), "2");
                        // An entry missing any key throws in the middle of the loop: rows already
                        // inserted stay, the rest are skipped, and the catch below only prints.
                        for (int i = 0; i < jarr.length(); i++) {

                            JSONObject jsonObj = jarr.getJSONObject(i);
                            e.insertFriend(getPrefrenceString("userID"),
                                    jsonObj.getString("friendId"),
                                    jsonObj.getString("userName"),
                                    jsonObj.getString("first_name"),
                                    jsonObj.getString("last_name"),
                                    jsonObj.getString("country"),
                                    jsonObj.getString("gender"),
                                    jsonObj.getString("dob"),
                                    jsonObj.getString("age"),
                                    jsonObj.getString("sentRequestDate"),
                                    jsonObj.getString("acceptRequestDate"),
                                    jsonObj.getString("profile_photo"),
                                    "2"
                            );
                        }
                    } catch (Error | Exception error) {
                        error.printStackTrace();
                    }
                    //insert friend requests
                    try {
                        // Type "3" rows are replaced by the request list when the count is
                        // non-zero and simply cleared when it is zero, so the stored requests
                        // always follow the reply.
                        if (jobj.getInt("friend_requests") != 0) {
                            e.deleteFriend(getPrefrenceString("userID"), "3");
                            JSONArray request_jarr = jobj.getJSONArray("friend_requests_list");
                            for (int i = 0; i < request_jarr.length(); i++) {
                                JSONObject jsonObj = request_jarr.getJSONObject(i);

                                e.insertFriend(getPrefrenceString("userID"),
                                        jsonObj.getString("friendId"),
                                        jsonObj.getString("userName"),
                                        jsonObj.getString("first_name"),
                                        jsonObj.getString("last_name"),
                                        jsonObj.getString("country"),
                                        jsonObj.getString("gender"),
                                        jsonObj.getString("dob"),
                                        jsonObj.getString("age"),
                                        jsonObj.getString("sentRequestDate"),
                                        jsonObj.getString("acceptRequestDate"),
                                        jsonObj.getString("profile_photo"),
                                        "3"
                                );
                            }
                        } else {
                            e.deleteFriend(getPrefrenceString("userID"), "3");
                        }
                    } catch (Error | Exception error) {
                        error.printStackTrace();
                    }
                    //inserting request sent list
                    try {
                        // Type "1" rows follow the same replace-or-clear rule; here too the array
                        // is read before the delete, so a missing list keeps the old rows.
                        if (jobj.getInt("sent_requests_count") != 0) {
                            JSONArray request_jarr = jobj.getJSONArray("sent_requests_list");
                            e.deleteFriend(getPrefrenceString("userID"), "1");
                            for (int i = 0; i < request_jarr.length(); i++) {
                                JSONObject jsonObj = request_jarr.getJSONObject(i);

                                jsonObj.getString("sentRequestDate");
                                e.insertFriend(getPrefrenceString("userID"),
                                        jsonObj.getString("friendId"),
                                        jsonObj.getString("userName"),
                                        jsonObj.getString("first_name"),
                                        jsonObj.getString("last_name"),
                                        jsonObj.getString("country"),
                                        jsonObj.getString("gender"),
                                        jsonObj.getString("dob"),
                                        jsonObj.getString("age"),
                                        jsonObj.getString("sentRequestDate"),
                                        jsonObj.getString("acceptRequestDate"),
                                        jsonObj.getString("profile_photo"),
                                        "1"
                                );
                            }
                        } else {
                            e.deleteFriend(getPrefrenceString("userID"), "1");
                        }
                    } catch (Error | Exception error) {
                        error.printStackTrace();
                    }
                    Constants.isUpdate = false;
                    // The alarm fires FriendsBroadcast 10 ms from now. FLAG_UPDATE_CURRENT with
                    // request code 1 means that repeated replies replace one pending intent rather
                    // than stacking several.
                    if (Constants.isFriendActivity) {
                        Intent intent = new Intent(getBaseContext(), FriendsBroadcast.class);
                        PendingIntent pendingIntent = PendingIntent.getBroadcast(getBaseContext(), 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
                        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 10 , pendingIntent);
                    }
                    try {
                        // Each sent record updates local history by its localMessageId, using the
                        // formatted update time and the status; a status of "1" stores an empty
                        // time.
                        JSONArray jarr = jobj.getJSONArray("sentRecord");
                        for (int k = 0; k < jarr.length(); k++) {
                            JSONObject obj = jarr.getJSONObject(k);
                            e.updateHistory(obj.getString("localMessageId"), changeDateFormat(obj.getString("updatedOn"), obj.getString("status")), obj.getString("status"));
                        }
                    } catch (Error | Exception error) {
                        error.printStackTrace();
                    }
                    //download received messages one by one
                    try {

                        // This assigns the field, not a local, because later deleteActivityRecord
                        // callbacks read the same array by index.
                        jarr = jobj.getJSONArray("recievedRecord");

                        // Setting the flag before the first download keeps onStartCommand from
                        // starting a parallel poll while the chain runs.
                        Constants.isDownloading = true;
                        msgCount = jarr.length();
                        index = 0;
                        // Only the first record starts here. An empty array makes getJSONObject(0)
                        // throw a JSONException, and the catch then clears the flag, saves the
                        // queue info and polls again in 2 seconds.
                        getMessage(jarr.getJSONObject(index));

                    } catch (Exception e) {
                        e.printStackTrace();
                        Constants.isDownloading = false;
                        // If the inQueueMessages keys are missing, this throw leaves the inner
                        // catch and reaches the outer catch, which also clears the flag and
                        // reschedules.
                        Constants.msgInQueue = main.getJSONObject("data").getJSONObject("inQueueMessages").getString("in_queue_Message");
                        Constants.nextMsgTime = main.getJSONObject("data").getJSONObject("inQueueMessages").getString("nextPlayingTime");
                        handlerCall(2000);
                    }

                } else {
                    Constants.isDownloading = false;
                    handlerCall(2000);
                }
            } catch (Error error) {
                error.printStackTrace();
                Constants.isDownloading = false;
                handlerCall(2000);
            } catch (Exception e) {
                Constants.isDownloading = false;
                handlerCall(2000);
            }
        } else if (type.equals("deleteActivityRecord")) {
            Utils.write("vvvvvvv in   deleteActivityRecord");

            try {
                // index has already been advanced by checkStatus or getMessage. With msgCount 3,
                // the reply after the third record sees index 3, which is not below 3, so the
                // batch ends.
                if (index < msgCount) {
                    Constants.isDownloading = true;
                    getMessage(jarr.getJSONObject(index));
                } else {
                    Constants.isDownloading = false;
                    // At the end of a batch, MyBroadcastReceiver fires one second later, and the
                    // next poll runs two seconds later.
                    Intent intent = new Intent(getBaseContext(), MyBroadcastReceiver.class);
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(getBaseContext(), 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
                    alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 1000 , pendingIntent);
                    handlerCall(2000);
                }
            } catch (Error error) {
                error.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
                handlerCall(2000);
            }
        } else {
            handlerCall(2000);
        }
    }

    /**
     * Copies the record's fields into member fields first, because checkStatus needs them after
     * the asynchronous download completes.
     */
    private void getMessage(JSONObject msgObj) {
        try {
            String path = msgObj.getString("messageFilePath");
            msgId = msgObj.getString("messageID");
            sender_name = msgObj.getString("senderName");
            sender_country = msgObj.getString("country");
            sender_imagepath = msgObj.getString("profile_photo");
            mediaType = msgObj.getString("mediaType");
            messageText = Utils.utf8encoding(msgObj.getString("messageText"));


            // A record with an empty path and status "2" is skipped without a download. The direct
            // call moves on at once, so a run of such records nests these calls until the chain
            // reaches a download or ends.
            if (path.equalsIgnoreCase("") && msgObj.getString("status").equalsIgnoreCase("2")) {
                index++;
                // nothing to download: go on as when a message's record is deleted
                AsynctaskResult("", "deleteActivityRecord");
            } else {
                // Completion is reported later through downloadReceiver rather than by a return
                // value here.
                downloadFile(path);
            }
        } catch (Error error) {
            error.printStackTrace();
        } catch (Exception ex) {
            // A missing key in the record abandons the batch and schedules a fresh poll in 2
            // seconds.
            ex.printStackTrace();
            handlerCall(2000);
        }
    }

    /**
     * Replaces any pending poll with one that runs time1 ms from now, so at most one poll from
     * this handler is queued. new Handler() binds to the calling thread's Looper, so callers need
     * a thread that has one.
     */
    private void handlerCall(int time1) {
        try {
            if (handler != null) {
                handler.removeCallbacks(runneble);
            }
            handler = new Handler();
            runneble = new Runnable() {

                @Override
                public void run() {
                    searchNewMsg();
                }
            };

            handler.postDelayed(runneble, time1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String downloadFileName(String path) {
        String url = path.replace("?dl=0", "");
        String name = url.substring(url.lastIndexOf('/') + 1);
        if (name.equals(".") || name.equals("..")) {
            throw new IllegalArgumentException("Invalid file name: " + path);
        }
        return name;
    }

    private void downloadFile(String path) {

        // The name is checked before anything else, so an invalid name throws an
        // IllegalArgumentException before any folder is created or any receiver is registered.
        String fileName = downloadFileName(path);

        File f1 = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/FamilyPlugMessenger" + "/Downloads");

        File f2 = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/FamilyPlugMessenger" + "/Downloads/" + fileName);
        // The folder is created up front; the download below targets the same public-directory
        // subfolder.
        if (!f1.exists()) {
            f1.mkdirs();
        }
        downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // The receiver is registered once for each download; it unregisters itself when the
        // matching id arrives, and onDestroy also unregisters it.
        registerReceiver(downloadReceiver, intentFilter);
        Uri Download_Uri = Uri.parse(path.replace("https://www", "https://dl"));
        DownloadManager.Request request = new DownloadManager.Request(Download_Uri);
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        request.setAllowedOverRoaming(true);
        request.setTitle(fileName);
        request.setDescription("Downloading...");

        request.setDestinationInExternalPublicDir("/FamilyPlugMessenger" + "/Downloads", fileName);
        // The returned id is stored in a field that the polling thread and the receiver read
        // later.
        downloadReference = downloadManager.enqueue(request);
        // polls the download and reports progress until it succeeds, fails or is removed
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each pass queries the download by id and ends when it is successful, failed, or
                // no longer found; passes run back to back with no delay between queries.
                boolean downloading = true;

                while (downloading) {

                    DownloadManager.Query q = new DownloadManager.Query();
                    q.setFilterById(downloadReference);

                    Cursor cursor = downloadManager.query(q);
                    if (!cursor.moveToFirst()) {
                        cursor.close();
                        break;
                    }
                    int bytes_downloaded = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                    int bytes_total = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));

                    // A progress broadcast goes out on every pass, including the final one.
                    sendProgressBroadcast(true);
                    int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    // Pending, running and paused statuses keep the loop going.
                    if (status == DownloadManager.STATUS_SUCCESSFUL || status == DownloadManager.STATUS_FAILED) {
                        downloading = false;
                    }

                    cursor.close();


                    try {
                        // The long literal keeps the product from overflowing int: 30,000,000
                        // bytes × 100 = 3,000,000,000 exceeds 2,147,483,647, while 512 of 2048
                        // gives 25. A total of zero throws an ArithmeticException, which the catch
                        // prints.
                        final int dl_progress = (int) ((bytes_downloaded * 100l) / bytes_total);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        }).start();
    }

    /**
     * Sends a local broadcast, which reaches only receivers registered with LocalBroadcastManager
     * in this process, carrying the flag and the batch size.
     */
    private void sendProgressBroadcast(boolean is) {
        Intent intent = new Intent("actionDownloadingProgress");
        intent.putExtra("isDownloading", is);
        intent.putExtra("noOfMessages", msgCount);
        LocalBroadcastManager.getInstance(c).sendBroadcast(intent);
    }

    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Completion broadcasts for other download ids are ignored, and the receiver stays
            // registered until its own id arrives.
            long referenceId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (downloadReference == referenceId) {
                // Unregistering before the status is handled means that a later broadcast cannot
                // handle the same download twice.
                unregisterReceiver(downloadReceiver);
                DownloadManager.Query myDownloadQuery = new DownloadManager.Query();
                myDownloadQuery.setFilterById(downloadReference);
                Cursor cursor = downloadManager.query(myDownloadQuery);
                if (cursor.moveToFirst()) {
                    checkStatus(cursor);
                }
            }
        }
    };

    /**
     * Turns the finished download's row into the next step of the chain: a successful or failed
     * download sends deleteActivityRecord, whose reply fetches the next record.
     */
    private void checkStatus(Cursor cursor) {
        String statusText = "";
        String reasonText = "";
        int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
        int status = cursor.getInt(columnIndex);
        int columnReason = cursor.getColumnIndex(DownloadManager.COLUMN_REASON);
        int reason = cursor.getInt(columnReason);
        int filenameIndex = cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME);
        String filename = cursor.getString(filenameIndex);
        // A paused download is only logged and sends no request, although the flag reset and
        // index++ below still run.
        switch (status) {
            case DownloadManager.STATUS_PAUSED:
                statusText = "STATUS_PAUSED";
                switch (reason) {
                    case DownloadManager.PAUSED_QUEUED_FOR_WIFI:
                        reasonText = "PAUSED_QUEUED_FOR_WIFI";
                        break;
                    case DownloadManager.PAUSED_WAITING_FOR_NETWORK:
                        reasonText = "PAUSED_WAITING_FOR_NETWORK";
                        break;
                    case DownloadManager.PAUSED_WAITING_TO_RETRY:
                        reasonText = "PAUSED_WAITING_TO_RETRY";
                        break;
                    case DownloadManager.PAUSED_UNKNOWN:
                        reasonText = "PAUSED_UNKNOWN";
                        break;
                }
                Utils.write("storeDownloadSequence BroadcastReceiver statusText " + statusText);
                Utils.write("storeDownloadSequence BroadcastReceiver reasonText " + reasonText);
                break;
            case DownloadManager.STATUS_SUCCESSFUL:
                System.out.println("storeDownloadSequence  STATUS_SUCCESSFUL filename " + filename);

                File file = new File(filename);
                // Integer division gives whole kilobytes, so 1500 bytes gives 1 and 3000 bytes
                // gives 2; a file is stored only when it is at least 2048 bytes.
                long temp = file.length() / 1024;
                int file_size = Integer.parseInt(String.valueOf(temp));
                System.out.println("storeDownloadSequence  STATUS_SUCCESSFUL file_size " + file_size);
                if (file_size > 1) {
                    e.storeDownloadSequence(getPrefrenceString("userID"), msgId, sender_name, sender_country, sender_imagepath,
                            filename, mediaType, messageText);

                    Bundle bundle1 = new Bundle();
                    bundle1.putString("messageID", msgId);
                    Utils.write("vvvvvvv deleteActivityRecord if file_size Constants.messageID==" + msgId);
                    // this is the service as listener, because checkStatus is a method of the
                    // outer class and not of the receiver.
                    new AsyncTaskApp(false, this, c, Constants.rootURL + Constants.deleteActivityRecord, "deleteActivityRecord").execute(bundle1);
                } else {
                    // A file too small to store still sends the deletion, so the record is not
                    // offered again and the chain moves on.
                    Bundle bundle1 = new Bundle();
                    bundle1.putString("messageID", msgId);
                    Utils.write("vvvvvvv deleteActivityRecord else file_size Constants.messageID==messageID");
                    new AsyncTaskApp(false, this, c, Constants.rootURL + Constants.deleteActivityRecord, "deleteActivityRecord").execute(bundle1);
                }

                break;
            // A failure logs its reason and then also sends the deletion, so the chain continues
            // to the next record without retrying this one.
            case DownloadManager.STATUS_FAILED:
                statusText = "STATUS_FAILED";
                switch (reason) {
                    case DownloadManager.ERROR_CANNOT_RESUME:
                        reasonText = "ERROR_CANNOT_RESUME";
                        Utils.write("storeDownloadSequence BroadcastReceiver reasonText " + reasonText);
                        break;
                    case DownloadManager.ERROR_DEVICE_NOT_FOUND:
                        reasonText = "ERROR_DEVICE_NOT_FOUND";
                        Utils.write("storeDownloadSequence BroadcastReceiver reasonText " + reasonText);
                        break;
                    case DownloadManager.ERROR_FILE_ALREADY_EXISTS:
                        reasonText = "ERROR_FILE_ALREADY_EXISTS";
                        Utils.write("storeDownloadSequence BroadcastReceiver reasonText " + reasonText);
                        break;
                    case DownloadManager.ERROR_FILE_ERROR:
                        reasonText = "ERROR_FILE_ERROR";
                        Utils.write("storeDownloadSequence BroadcastReceiver reasonText " + reasonText);
                        break;
                    case DownloadManager.ERROR_HTTP_DATA_ERROR:
                        reasonText = "ERROR_HTTP_DATA_ERROR";
                        Utils.write("storeDownloadSequence BroadcastReceiver reasonText " + reasonText);
                        break;
                    case DownloadManager.ERROR_INSUFFICIENT_SPACE:
                        reasonText = "ERROR_INSUFFICIENT_SPACE";
                        Utils.write("storeDownloadSequence BroadcastReceiver reasonText " + reasonText);
                        break;
                    case DownloadManager.ERROR_TOO_MANY_REDIRECTS:
                        reasonText = "ERROR_TOO_MANY_REDIRECTS";
                        Utils.write("storeDownloadSequence BroadcastReceiver reasonText " + reasonText);
                        break;
                    case DownloadManager.ERROR_UNHANDLED_HTTP_CODE:
                        reasonText = "ERROR_UNHANDLED_HTTP_CODE";
                        Utils.write("storeDownloadSequence BroadcastReceiver reasonText " + reasonText);
                        break;
                    case DownloadManager.ERROR_UNKNOWN:
                        reasonText = "ERROR_UNKNOWN";
                        Utils.write("storeDownloadSequence BroadcastReceiver reasonText " + reasonText);
                        break;
                    default:
                        reasonText = "ERROR_Default";
                        Utils.write("storeDownloadSequence BroadcastReceiver reasonText " + reasonText);
                        break;
                }
                Utils.write("storeDownloadSequence BroadcastReceiver statusText " + statusText);
                Bundle bundle1 = new Bundle();
                bundle1.putString("messageID", msgId);
                Utils.write("vvvvvvv deleteActivityRecord failed Constants.messageID==messageID");
                new AsyncTaskApp(false, this, c, Constants.rootURL + Constants.deleteActivityRecord, "deleteActivityRecord").execute(bundle1);
                break;

        }
        // These run in the same call right after the request starts, so a reply delivered after
        // this method returns finds index already pointing at the next record.
        Constants.isDownloading = false;
        index++;
    }

    //  loads the FFMPEG binary, then runs the copy command on the file
    private void loadFFMpegBinary(final String filename) {
        try {
            // The instance is kept in a field because execFFmpegBinary calls execute on it and
            // needs it to be set first.
            if (ffmpeg == null) {

                Log.d(TAG, "ffmpeg : era nulo");
                ffmpeg = FFmpeg.getInstance(this);

            }
            // The copy runs only from the load callback's onSuccess; a failed load does nothing.
            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {
                @Override
                public void onFailure() {
                }

                @Override
                public void onSuccess() {
                    executeTrimCommand(filename);
                }
            });

        } catch (FFmpegNotSupportedException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "EXception no controlada : " + e);
        }
    }

    private void executeTrimCommand(String filename) {
        try {

            // The Video folder is created, while the output file is written to the Downloads
            // folder.
            File myDir = new File(Environment.getExternalStorageDirectory() + "/FamilyPlugMessenger" + "/Video");
            if (!myDir.exists()) {
                myDir.mkdirs();
            }

            // The output name is built from the current day, month, year, hour, minute and second
            // digits, so two runs in the same second get the same name; an existing file with that
            // name is deleted first.
            String hippo_targetPath1 = Environment.getExternalStorageDirectory().getAbsolutePath() + "/FamilyPlugMessenger" + "/Downloads/" + new SimpleDateFormat("ddMMyyyyHHmmss").format(new Date()) + ".mp4";

            File targetFile = new File(hippo_targetPath1);
            if (targetFile.exists()) {
                targetFile.delete();
            }

            String complexCommand = "";

            // With "-vcodec copy", ffmpeg copies the video stream into the new container without
            // re-encoding it.
            complexCommand = "ffmpeg -i " + filename + " -vcodec copy " + targetFile;

            execFFmpegBinary(complexCommand);

        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    private void execFFmpegBinary(final String command) {
        try {
            // The command is split on single spaces, so a path that contains a space turns into
            // several separate arguments.
            ffmpeg.execute(command.split(" "), new ExecuteBinaryResponseHandler() {
                @Override
                public void onFailure(String s) {
                    Log.d(TAG, "FAILED with output : " + s);

                }

                @Override
                public void onSuccess(String s) {
                    Log.d(TAG, "SUCCESS with output : " + s);
                }

                @Override
                public void onProgress(String s) {
                    Log.d(TAG, "Started command : ffmpeg " + command);
                    Log.d(TAG, "progress : " + s);

                }

                @Override
                public void onStart() {
                    Log.d(TAG, "Started command : ffmpeg " + command);
                }

                @Override
                public void onFinish() {
                    Log.d(TAG, "Finished command : ffmpeg " + command);

                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads from the "FamilyPlugMessenger" private preferences and returns "" for a missing key,
     * which is what the callers compare against.
     */
    public String getPrefrenceString(String key) {
        SharedPreferences appPrefs = c.getSharedPreferences("FamilyPlugMessenger", MODE_PRIVATE);
        String data = appPrefs.getString(key, "");
        return data;
    }

    /**
     * Stops the poll loop and the service. If handler is already null, the exception is swallowed
     * and stopSelf is not reached.
     */
    public void stopService() {
        try {
            handler.removeCallbacks(runneble);
            handler = null;
            stopSelf();
        } catch (Exception e) {

        }
    }

    private String changeDateFormat(String date, String status) {
        String time = "";

            // A status of "1" gives an empty time; any other status is reformatted.
            if(status.equalsIgnoreCase("1")){
               time = "";
            } else {
                String inputPattern = "yyyy-MM-dd HH:mm:ss";
                SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
                Date date1 = null;

                try {
                    // If parsing fails, date1 stays null and format throws a NullPointerException,
                    // which reaches the sentRecord catch in AsynctaskResult and skips the
                    // remaining records.
                    date1 = inputFormat.parse(date);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // The output has a leading space, a short weekday, the day, a short month, "at"
                // and 24-hour time. Both formatters use the default zone, so no zone conversion
                // takes place.
                SimpleDateFormat outputFormat = new SimpleDateFormat("' 'E d MMM 'at' HH:mm");

                time = outputFormat.format(date1);
            }

        return time;
    }
}
