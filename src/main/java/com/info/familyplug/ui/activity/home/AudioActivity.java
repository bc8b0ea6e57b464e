/*
 * Records a voice clip of up to 60 seconds into an .m4a file on external storage, plays it back,
 * and then keeps it, deletes it or passes its path to SendMedia; an audio file picked from the
 * media store can take the recording's place. The capture button cycles through start, stop and
 * reset. A one-second countdown on handlerTimer redraws the label and bar and presses that button
 * itself when the minute runs out. Playback makes a fresh MediaPlayer on each play press and moves
 * the bar from updateSeekbar, a 500 ms loop on mHandler that counts elapsed time in intitialtime.
 * Every path shares outputFile and the flags isStart, resetAudio, isplaying, isSave and isGallery,
 * and deletePrevious reads isSave and isGallery to decide whether leaving, deleting or resetting
 * removes the file.
 */
package com.info.familyplug.ui.activity.home;

import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.info.familyplug.R;
import com.info.familyplug.constants.Constants;
import com.info.familyplug.constants.Utils;
import com.info.familyplug.core.AudioFrameLayoutTouchListener;
import com.info.familyplug.core.BaseActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class AudioActivity extends BaseActivity {

    /**
     * Static handle to the running instance, assigned in initVariable each time the screen is
     * created.
     */
    public static AudioActivity aud_act;

    /**
     * isSave turns true on save or send, and deletePrevious then leaves the file on disk; starting
     * a new recording sets it back to false.
     */
    boolean isSave = false, isCapture = false;
    ImageView delete_btn;
    TextView save_btn, send_btn, duration_text, playAudio;
    ImageView openpic_img, open_vid_img, capture_audio_image, waveImageView;

    TextView openpic_txt, open_vid_txt, importBtn;
    LinearLayout rootLayout, firstLayout, secondLayout;
    FrameLayout capture_audio;

    SeekBar audio_seekBar;

    private MediaRecorder myAudioRecorder;

    /**
     * handlerTimer carries the one-second recording countdown, and mHandler carries the 500 ms
     * playback progress loop.
     */
    Handler handlerTimer, mHandler;

    /**
     * Length in ms of the clip being played, set by playMedia; updateSeekbar stops once its count
     * reaches this value.
     */
    long totalTime = 0;
    /**
     * Cap in ms handed to MediaRecorder.setMaxDuration, so the recorder itself ends a clip at 60
     * s.
     */
    int maxRecoringTime = 60000;

    /**
     * Countdown remaining in ms. startTimer and onResume set it to 60000, and onTick lowers it by
     * 1000 per tick.
     */
    long time = 0;
    /**
     * Playback time counted by updateSeekbar in ms. It is kept across a pause and reset to 0 when
     * the count reaches the end or playback completes.
     */
    int intitialtime = 0;
    boolean mStartRecording = false;
    boolean mStartPlaying = false;

    /**
     * True when the next capture press, outside the reset state, starts a recording; false while a
     * recording runs, so that press stops it.
     */
    boolean isStart = true;
    MediaPlayer m;
    Runnable runnable, runnableTick;
    Date date;
    boolean isplaying = false;
    /**
     * Set when outputFile came from the media store picker; deletePrevious never removes such a
     * file.
     */
    boolean isGallery = false;
    /**
     * True after a recording stops; the next capture press then clears the screen and the unsaved
     * file instead of recording again.
     */
    private boolean resetAudio = false;

    /**
     * Path of the current clip, written by startMediaRecorder or onActivityResult and read by
     * play, send and deletePrevious.
     */
    private String outputFile = null;

    private static final int importFileRequestCode = 111;

    /**
     * Counts countdown ticks for the bar's percentage; startTimer sets it to 1, and setTime sets
     * it back to 1 when the bar reaches 100.
     */
    int tick = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The locale from Constants.languageToLoad is applied before setContentView so that the
        // layout's strings resolve in that language.
        Locale locale = new Locale(Constants.languageToLoad);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        setContentView(R.layout.audio);
        // Keeps the display awake, so the screen does not sleep during a minute-long recording or
        // a playback.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initVariable();
    }

    private void initVariable() {
        // context is the field used below for toasts and dialogs; onClick and the import path read
        // it.
        context = this;
        aud_act = this;
        ImageView back_btn = (ImageView) findViewById(R.id.back_btn);
        back_btn.setOnClickListener(this);
        rootLayout = (LinearLayout) findViewById(R.id.audio_root_layout);
        // rootLayout is switched off while recording or playing, as onClick shows, so its touch
        // handling is off too during those times.
        rootLayout.setOnTouchListener(new AudioFrameLayoutTouchListener(this));
        firstLayout = (LinearLayout) findViewById(R.id.firstLayout);
        secondLayout = (LinearLayout) findViewById(R.id.secondLayout);
        capture_audio_image = (ImageView) findViewById(R.id.capture_audio_image);
        send_btn = (TextView) findViewById(R.id.audio_send_btn);
        capture_audio = (FrameLayout) findViewById(R.id.capture_audio);
        capture_audio.setOnClickListener(this);

        audio_seekBar = (SeekBar) findViewById(R.id.audio_seekBar);

        send_btn.setOnClickListener(this);
        save_btn = (TextView) findViewById(R.id.audio_save_btn);

        duration_text = (TextView) findViewById(R.id.duration_text);

        openpic_img = (ImageView) findViewById(R.id.openpic_img);
        openpic_txt = (TextView) findViewById(R.id.openpic_txt);
        open_vid_img = (ImageView) findViewById(R.id.open_vid_img);
        open_vid_txt = (TextView) findViewById(R.id.open_vid_txt);

        save_btn.setOnClickListener(this);
        open_vid_txt.setOnClickListener(this);
        open_vid_img.setOnClickListener(this);
        openpic_img.setOnClickListener(this);
        openpic_txt.setOnClickListener(this);
        importBtn = (TextView) findViewById(R.id.importBtn);
        importBtn.setOnClickListener(this);

        playAudio = (TextView) findViewById(R.id.playAudio);
        playAudio.setOnClickListener(this);

        audio_seekBar.setProgress(0);

        // Makes sure the recording folder exists up front; startMediaRecorder checks again before
        // it creates each file.
        File audioDirExist = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/FamilyPlugMessenger/Audio");
        if (!audioDirExist.exists()) {
            audioDirExist.mkdirs();
        }

        date = new Date();

        delete_btn = (ImageView) findViewById(R.id.delete_btn);
        delete_btn.setOnClickListener(this);
        waveImageView = (ImageView) findViewById(R.id.waveImageView);
        // The raw wave animation is loaded once and left hidden until a recording starts.
        GlideDrawableImageViewTarget target = new GlideDrawableImageViewTarget(waveImageView);
        Glide.with(this).load(R.raw.wave).into(target);
        waveImageView.setVisibility(View.GONE);
    }

    /**
     * Value 1 opens the photo camera and value 2 the video camera; any other value does nothing.
     */
    public void onSwipeofPAS(int swipeValue) {
        switch (swipeValue) {
            case 1:
                openPhotoActivity();
                break;
            case 2:
                openVideoActivity();
                break;
        }
    }

    /**
     * The bundle flag tells CameraActivity to take photos. Any Error or Exception from the switch
     * is only logged, and the screen stays open.
     */
    private void openPhotoActivity() {
        try {
            Bundle bundle = new Bundle();
            bundle.putBoolean("isVideo", false);
            openActivityLeft(CameraActivity.class,bundle);
        } catch (Error e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Same as openPhotoActivity but with isVideo set to true, and the new screen enters from the
     * other side.
     */
    private void openVideoActivity() {
        try {
            Bundle bundle = new Bundle();
            bundle.putBoolean("isVideo", true);
            openActivityRight(CameraActivity.class,bundle);
        } catch (Error e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // A recording still running is released with its countdown, and so is the player with its
        // progress loop. Unsaved recordings are removed when the screen closes.
        if (myAudioRecorder != null) {
            myAudioRecorder.release();
            // Stopping the countdown keeps onTick from posting more ticks, and from pressing the
            // capture button, after the screen is gone.
            stopTimer();
        }
        if (m != null) {
            m.release();
        }
        if (mHandler != null) {
            mHandler.removeCallbacks(runnable);
        }
        deletePrevious();
        super.onDestroy();
    }

    /**
     * Removes only a clip recorded here and not yet saved or sent. For example, a recording
     * followed by delete, reset or leaving the screen is erased, but after save or send it stays;
     * an imported file is always left alone.
     */
    private void deletePrevious() {
        if (!isSave && outputFile != null && !isGallery) {
            File f = new File(outputFile);
            if (f.exists()) {
                f.delete();
            }
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.back_btn:
                finishActivity();
                break;

            case R.id.openpic_txt:
            case R.id.openpic_img:
                openPhotoActivity();
                break;

            case R.id.open_vid_img:
            case R.id.open_vid_txt:
                openVideoActivity();
                break;

            // Clears the playback area and erases an unsaved recording through deletePrevious.
            case R.id.delete_btn:
                Utils.write("delete video");
                deleteAudio();
                break;
            case R.id.importBtn:
                // Opens the system picker over external audio; the chosen item comes back in
                // onActivityResult under importFileRequestCode.
                Intent getIntent = new Intent(Intent.ACTION_PICK, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);

                startActivityForResult(getIntent, importFileRequestCode);
                break;

            // Saving does not copy anything: the recording is already in the
            // FamilyPlugMessenger/Audio folder, and the flag only stops deletePrevious from
            // erasing it.
            case R.id.audio_save_btn:
                isSave = true;
                date = new Date();
                Toast.makeText(context, "Successfully saved!", Toast.LENGTH_LONG).show();
                break;
            case R.id.playAudio:
                Utils.write("output  " + outputFile);
                // Play and pause share one button. isplaying picks the branch, and pausing keeps
                // intitialtime so the next press resumes from there.
                if (isplaying) {
                    rootLayout.setEnabled(true);
                    open_vid_txt.setEnabled(true);
                    open_vid_img.setEnabled(true);
                    openpic_img.setEnabled(true);
                    openpic_txt.setEnabled(true);
                    enableView(R.drawable.audio_send, send_btn);
                    enableView(R.drawable.audio_save, save_btn);

                    isplaying = false;
                    playAudio.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.play, 0, 0);
                    capture_audio_image.setEnabled(true);
                    send_btn.setEnabled(true);
                    save_btn.setEnabled(true);
                    m.pause();
                    // mHandler stays null until updateSeekbar first runs, so a missing progress
                    // loop is treated like a missing file.
                    if (mHandler != null) {

                        mHandler.removeCallbacks(runnable);
                    } else {
                        showToastS("This audio file does not exist in gallery!");
                        secondLayout.setVisibility(View.GONE);
                        firstLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    // While playing, navigation, capture, send and save are switched off so that
                    // no recording or screen change can start underneath the player.
                    rootLayout.setEnabled(false);
                    open_vid_txt.setEnabled(false);
                    open_vid_img.setEnabled(false);
                    openpic_img.setEnabled(false);
                    openpic_txt.setEnabled(false);
                    disableView(R.drawable.audio_send, send_btn);
                    disableView(R.drawable.audio_save, save_btn);
                    isplaying = true;
                    // A new player is created for every play press; pausing does not reuse it, and the
                    // previous one is released.
                    if (m != null) {
                        m.release();
                    }
                    m = new MediaPlayer();
                    capture_audio_image.setEnabled(false);
                    open_vid_img.setImageResource(R.drawable.video_small_deactivated);
                    openpic_img.setImageResource(R.drawable.camera_small_deactivated);
                    // When playback ends, the same controls come back as on pause, and
                    // intitialtime goes to 0 so the next press starts from the beginning.
                    m.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            rootLayout.setEnabled(true);
                            open_vid_txt.setEnabled(true);
                            open_vid_img.setEnabled(true);
                            openpic_img.setEnabled(true);
                            openpic_txt.setEnabled(true);
                            enableView(R.drawable.audio_send, send_btn);
                            enableView(R.drawable.audio_save, save_btn);
                            isplaying = false;
                            intitialtime = 0;
                            playAudio.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.play, 0, 0);
                            capture_audio_image.setEnabled(true);
                            send_btn.setEnabled(true);
                            save_btn.setEnabled(true);
                            if (mHandler != null) {
                                mHandler.removeCallbacks(runnable);
                            } else {
                                showToastS("This audio file does not exist in gallery!");
                                secondLayout.setVisibility(View.GONE);
                                firstLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                    // MediaPlayer lets the caller close a descriptor once setDataSource returns,
                    // so the finally block can close the stream after prepare.
                    FileInputStream is = null;
                    try {
                        Utils.write("audio file======" + outputFile);
                        is = new FileInputStream(outputFile);
                        m.setDataSource(is.getFD());
                        // The stream type must be set before prepare for it to take effect.
                        m.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        m.prepare();
                        // Plays on from the time already counted, e.g. a 10000 ms file paused at
                        // 3000 ms plays from 3000 until the count reaches 10000.
                        m.seekTo(intitialtime);
                        // The full length is passed on; playMedia stores it as totalTime, the
                        // point where the progress loop ends playback.
                        playMedia(m.getDuration());
                    } catch (Exception e) {
                        context = this;
                        isplaying = false;
                        rootLayout.setEnabled(true);
                        open_vid_txt.setEnabled(true);
                        open_vid_img.setEnabled(true);
                        openpic_img.setEnabled(true);
                        openpic_txt.setEnabled(true);
                        enableView(R.drawable.audio_send, send_btn);
                        enableView(R.drawable.audio_save, save_btn);
                        capture_audio_image.setEnabled(true);
                        open_vid_img.setImageResource(R.drawable.video_small);
                        openpic_img.setImageResource(R.drawable.camera_small);
                        showToastS("This audio file does not exist in gallery!");
                        secondLayout.setVisibility(View.GONE);
                        firstLayout.setVisibility(View.VISIBLE);
                        e.printStackTrace();
                    } finally {
                        if (is != null) try {
                            is.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
                break;
            case R.id.capture_audio:

                // The capture button works in three states. For example, the first press starts
                // recording, the second press (or the countdown's own press) stops it and sets
                // resetAudio, and the third press clears the screen and the unsaved file.
                if (resetAudio) {
                    waveImageView.setVisibility(View.GONE);
                    Utils.write("resetAudio audio if" + resetAudio);
                    delete_btn.setVisibility(View.GONE);
                    resetAudio = false;
                    secondLayout.setVisibility(View.GONE);
                    firstLayout.setVisibility(View.VISIBLE);
                    audio_seekBar.setProgress(0);
                    // Puts the label back to the full minute that the next recording counts down
                    // from.
                    duration_text.setText("01:00");
                    deletePrevious();
                } else {
                    Utils.write("audio else");
                    // A fresh recording belongs to this screen, so deletePrevious must be able to
                    // erase it again.
                    isGallery = false;
                    firstLayout.setVisibility(View.GONE);
                    if (isStart) {
                        waveImageView.setVisibility(View.VISIBLE);
                        delete_btn.setVisibility(View.GONE);
                        resetAudio = false;
                        isSave = false;
                        // The recorder starts before the timer. startTimer then changes the bar
                        // maximum from 60000 to 100, so during recording the bar shows the
                        // countdown's percentage.
                        startMediaRecorder();
                        Utils.write("audio_seekBar enabled ");
                        startTimer();
                        rootLayout.setEnabled(false);
                        open_vid_txt.setEnabled(false);
                        open_vid_img.setEnabled(false);
                        openpic_img.setEnabled(false);
                        openpic_txt.setEnabled(false);
                        open_vid_txt.setTextColor(getResources().getColor(R.color.color_gray));
                        openpic_txt.setTextColor(getResources().getColor(R.color.color_gray));

                        isStart = false;
                    } else {
                        waveImageView.setVisibility(View.GONE);
                        delete_btn.setVisibility(View.VISIBLE);
                        // Set before stopMediaRecorder, which sets isStart back to true; together
                        // they route the next press to the reset branch.
                        resetAudio = true;
                        stopMediaRecorder();
                        stopTimer();
                        rootLayout.setEnabled(true);
                        open_vid_txt.setEnabled(true);
                        open_vid_img.setEnabled(true);
                        openpic_img.setEnabled(true);
                        openpic_txt.setEnabled(true);
                        open_vid_txt.setTextColor(getResources().getColor(R.color.black_color));
                        openpic_txt.setTextColor(getResources().getColor(R.color.black_color));

                    }
                }
                break;

            case R.id.audio_send_btn:
                // A throwaway player is built only to read the clip's length; create returns null
                // when the file cannot be opened.
                MediaPlayer mp = MediaPlayer.create(this, Uri.parse(outputFile));
                if (mp == null) {
                    showToastS("This audio file does not exist in gallery!");
                    break;
                }
                int duration = mp.getDuration();
                mp.release();
                // Length in whole seconds, truncated; for example, 45300 ms gives 45.
                int totalSec = (int) TimeUnit.MILLISECONDS.toSeconds(duration);
                // Sending needs credit. If remainingSeconds is 0, or is 30 against a 45 s clip,
                // the alert dialog shows; with 60 remaining, the clip is sent.
                if (getPrefrenceInt("remainingSeconds") == 0 || (totalSec > getPrefrenceInt("remainingSeconds"))) {
                    Utils.createSimpleDialog(context, getString(R.string.alert_text),
                            getString(R.string.creditsAlert), getString(R.string.ok_text));
                } else {
                    // Marks the file as kept, so closing this screen after handing it on does not
                    // erase it.
                    isSave = true;
                    Bundle bundle = new Bundle();
                    bundle.putString("filePath", outputFile);
                    bundle.putString("mediaType", "2");
                    goToActivity(SendMedia.class, bundle);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Each start writes a new file named with the current ms time, so successive recordings do not
     * overwrite one another.
     */
    private void startMediaRecorder() {
        try {
            disableView(R.drawable.play_grey, playAudio);
            disableView(R.drawable.audio_send_disable, send_btn);
            disableView(R.drawable.audio_save_disable, save_btn);
            firstLayout.setVisibility(View.GONE);
            open_vid_img.setImageResource(R.drawable.video_small_deactivated);
            openpic_img.setImageResource(R.drawable.camera_small_deactivated);
            capture_audio_image.setImageResource(R.drawable.stop);
            File filePath = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                    + "/FamilyPlugMessenger/Audio");
            if (!filePath.exists()) {
                filePath.mkdirs();
            }
            File f = new File(filePath, "audio" + System.currentTimeMillis() + ".m4a");
            outputFile = f.getAbsolutePath();
            Utils.write("audio recording outputFile === " + outputFile);

            // MediaRecorder needs this order: source, then format, then encoder and output file,
            // then prepare before start.
            myAudioRecorder = new MediaRecorder();
            myAudioRecorder.setAudioSource(MediaRecorder.AudioSource.VOICE_RECOGNITION);
            myAudioRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
            myAudioRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            myAudioRecorder.setOutputFile(outputFile);
            // At 60000 ms the recorder stops writing by itself; the countdown presses stop at
            // about the same moment.
            myAudioRecorder.setMaxDuration(maxRecoringTime);
            myAudioRecorder.prepare();
            myAudioRecorder.start();
            audio_seekBar.setVisibility(View.VISIBLE);
            audio_seekBar.setMax(maxRecoringTime);
            audio_seekBar.setEnabled(false);
            audio_seekBar.setProgress(0);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from the stop branch of the capture button, which the countdown's final tick also
     * reaches through stopClick.
     */
    private void stopMediaRecorder() {
        capture_audio_image.setImageResource(R.drawable.audio);
        firstLayout.setVisibility(View.GONE);
        secondLayout.setVisibility(View.VISIBLE);
        isStart = true;
        try {
            // stop throws a RuntimeException when no valid audio was captured, for example on a
            // stop right after a start; the error is logged and the recorder is still released.
            myAudioRecorder.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
        //MediaRecorder close
        myAudioRecorder.reset();
        myAudioRecorder.release();
        // Clearing the field lets onDestroy tell that no recording is running.
        myAudioRecorder = null;
        enableView(R.drawable.play, playAudio);
        enableView(R.drawable.audio_send, send_btn);
        enableView(R.drawable.audio_save, save_btn);

        // On KitKat and later a scan request is broadcast for the pictures directory, and on older
        // versions the storage is announced as mounted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            File f = new File("file://" + Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
            Uri contentUri = Uri.fromFile(f);
            mediaScanIntent.setData(contentUri);
            sendBroadcast(mediaScanIntent);
        } else {
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
                    Uri.parse("file://" + Environment.getExternalStorageDirectory())));
        }
        // let the media scanner index the new recording
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                Uri.fromFile(new File(outputFile))));
    }

    /**
     * time is the clip's full length in ms from the play branch; it becomes totalTime, the end
     * point of the progress count.
     */
    private void playMedia(final int time) {
        Utils.write("paying audio");
        enableView(R.drawable.audio_send_disable, send_btn);
        enableView(R.drawable.audio_save_disable, save_btn);
        open_vid_img.setImageResource(R.drawable.video_small);
        openpic_img.setImageResource(R.drawable.camera_small);
        open_vid_txt.setTextColor(getResources().getColor(R.color.black_color));
        openpic_txt.setTextColor(getResources().getColor(R.color.black_color));
        // The bar's range equals the clip length; the updateSeekbar call at the end moves it at
        // once to the counted position.
        audio_seekBar.setMax(m.getDuration());
        audio_seekBar.setProgress(time);
        totalTime = time;
        Utils.write("paying audio totalTime " + totalTime);
        m.start();
        playAudio.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.pause, 0, 0);
        Toast.makeText(context, "Playing audio", Toast.LENGTH_LONG).show();
        updateSeekbar();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume resets the countdown to a full minute; a tick that is already posted
        // carries on from 60000.
        time = 1000 * 60;
    }

    /**
     * Each call replaces mHandler and runnable, so removeCallbacks elsewhere targets the runnable
     * posted last, which is the only one pending.
     */
    private void updateSeekbar() {
        mHandler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                updateSeekbar();
            }
        };

        // Every call adds 500 ms, including the first one made straight from playMedia. For a
        // 10000 ms clip started at 0, the 20th call reaches 10000, stops the player, fills the bar
        // and resets the count to 0.
        intitialtime = intitialtime + 500;
        if (intitialtime >= totalTime) {
            intitialtime = 0;
            isplaying = false;
            playAudio.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.play, 0, 0);
            capture_audio_image.setEnabled(true);
            send_btn.setEnabled(true);
            audio_seekBar.setProgress((int) totalTime);
            save_btn.setEnabled(true);
            m.stop();
            mHandler.removeCallbacks(runnable);
        } else {
            try {
                // Seconds are found by integer division; for example, 12500 ms gives "00:12".
                duration_text.setText("00:" + intitialtime / 1000);
                Utils.write("timer update seekbar=======");
                audio_seekBar.setProgress(intitialtime);
                mHandler.postDelayed(runnable, 500);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Works like the reset branch of the capture button but sets the label to 00:00 and leaves the
     * wave image as it is.
     */
    private void deleteAudio() {
        delete_btn.setVisibility(View.GONE);
        resetAudio = false;
        secondLayout.setVisibility(View.GONE);
        firstLayout.setVisibility(View.VISIBLE);
        audio_seekBar.setProgress(0);
        duration_text.setText("00:00");
        deletePrevious();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Utils.write("requestCode " + requestCode);
        Utils.write("resultCode " + resultCode);
        // Only a successful pick is handled; a cancelled picker leaves outputFile and the layouts
        // unchanged.
        if (requestCode == importFileRequestCode && resultCode == RESULT_OK) {
            try {
                // Any failure here, such as null result data or an item with no path, is logged,
                // and outputFile keeps its old value.
                String selectedImagePath = _getRealPathFromURI(context, data.getData());
                File audio = new File(selectedImagePath);
                Utils.write("audio nActivityResult audio===== " + audio);
                outputFile = audio.getAbsolutePath();
                // The imported file belongs to the media store, so deletePrevious never removes
                // it.
                isGallery = true;
                secondLayout.setVisibility(View.VISIBLE);
                firstLayout.setVisibility(View.GONE);

                Utils.write("audio nActivityResult outputFile==== " + outputFile);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * DATA is the MediaColumns path column, which the audio table shares, so it returns the file
     * path for the picked audio item.
     */
    private String _getRealPathFromURI(Context context, Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        CursorLoader loader = new CursorLoader(context, contentUri, proj, null, null, null);
        // The query runs on the calling thread, and only the first row is read; an empty result
        // throws in getString, and the caller catches it.
        Cursor cursor = loader.loadInBackground();
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    /**
     * Creates a new countdown handler for each recording, sets the bar to a 0 to 100 scale, and
     * draws the first tick at once.
     */
    public void startTimer() {
        handlerTimer = new Handler();
        try {
            time = 1000 * 60;
            Utils.write("  audio seekbar in start timer " + outputFile);
            audio_seekBar.setVisibility(View.VISIBLE);
            audio_seekBar.setEnabled(false);
            audio_seekBar.setMax(100);
            tick = 1;
            onTick();
        } catch (Error e) {
            e.printStackTrace();
        } catch (Exception e) {

            e.printStackTrace();

        }
    }

    /**
     * Removes the runnable held in runnableTick, which onTick replaces on each call and is
     * therefore the one pending; a null handlerTimer throws, and the error is caught and logged.
     */
    public void stopTimer() {
        Utils.write(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>stopTimer");
        try {
            handlerTimer.removeCallbacks(runnableTick);
        } catch (Error e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The label is drawn before time is lowered. Starting from 60000, the calls draw 60000, 59000
     * and so on down to 0, which is 61 calls over about 60 s; the last one leaves time at -1000.
     */
    public void onTick() {
        setTime(time);
        time = time - 1000;
        runnableTick = new Runnable() {
            @Override
            public void run() {
                onTick();
            }
        };
        // The next tick is posted before the end check, so once time is below zero the stop press
        // and stopTimer must remove that pending tick, or onTick would run again.
        handlerTimer.postDelayed(runnableTick, 1000);
        if (time < 0) {
            Utils.write(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> time " + time);

            // Presses the capture button in its stop state, which ends the recording just as a
            // user press would.
            stopClick();
            stopTimer();
        }
    }

    /**
     * Works only while isStart is false, so that the click stops the recording rather than
     * starting or resetting.
     */
    private void stopClick() {
        capture_audio.performClick();
    }

    /**
     * For any countdown under an hour, the label is first set to 01:00 and then replaced once
     * fewer than 60 s remain. For example, 60000 stays "01:00", and 59000 gives sec 59 and min 0,
     * so "00:59".
     */
    private void setTime(long time) {
        long sec = time / 1000;
        long min = sec / 60;
        long hour = min / 60;
        long day = hour / 24;
        if (day == 0) {
            duration_text.setText((hour % 24) + " Hours " + (min % 60) + " Min " + (sec % 60) + " Sec");
            if (hour == 0) {
                duration_text.setText("01:00");
                if (min == 0) {
                    if (sec < 0) {
                        duration_text.setText("00:00");
                    } else {
                        // Single digits are padded; for example, 5000 ms shows "00:05".
                        if (sec < 10) {
                            duration_text.setText("00:0" + (sec % 60));
                        } else {
                            duration_text.setText("00:" + (sec % 60));
                        }

                        // The percentage comes from the tick count, not from time. At 59 s, tick 1
                        // gives 1; at 30 s, tick 30 gives 50; at 0 s, tick 60 gives 100.
                        float progressFloat = (float) tick * 100 / 60;
                        int progress = (int) progressFloat;
                        Utils.write("audio seekbar progress progress tick===" + progress);
                        audio_seekBar.setProgress(progress);
                        tick++;
                        // At 100 the wave animation is hidden, and tick goes back to 1 for the
                        // next recording.
                        if (progress >= 100) {
                            audio_seekBar.setEnabled(false);
                            waveImageView.setVisibility(View.GONE);
                            tick = 1;
                        }
                    }

                }

            }

        }

    }

    /**
     * Writes each extra of the intent to the log as key=value under the tag LOG_TAG; an intent
     * with no extras logs nothing.
     */
    public static void dumpIntent(Intent i) {
        android.os.Bundle bundle = i.getExtras();
        if (bundle != null) {
            Set<String> keys = bundle.keySet();
            Iterator<String> it = keys.iterator();
            Log.e("LOG_TAG", "Dumping Intent start");
            while (it.hasNext()) {
                String key = it.next();
                Log.e("LOG_TAG", "[" + key + "=" + bundle.get(key) + "]");
            }
            Log.e("LOG_TAG", "Dumping Intent end");
        }
    }
}
