/*
 * Plays the first message waiting in the shared Constants.array_all_msg queue, where each entry is
 * a map of string fields such as the media path, media type and sender details. onCreate reads the
 * screen size, opens the Entity store, binds the views and then calls playMedia. playMedia fills
 * the sender panel and picks an image, audio or video branch by the media_type_to value "1", "2"
 * or "3". The image and audio branches end in resetTimer, which deletes the media file, drops the
 * entry's download sequence from Entity, removes the entry from the queue and calls
 * finishActivity. The video branch does the Entity and queue work as soon as playback starts, and
 * on completion resetTimerVideo deletes the file and calls finishActivity. updateTimer runs
 * alongside on a main-thread Handler to advance the seek bar and the elapsed-time text.
 */
package com.info.familyplug.ui.activity.home;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.androidquery.AQuery;
import com.info.familyplug.R;
import com.info.familyplug.constants.Constants;
import com.info.familyplug.constants.Entity;
import com.info.familyplug.constants.Utils;
import com.info.familyplug.core.BaseActivity;
import com.info.familyplug.custom_view.CircleImageView;

import java.io.File;
import java.net.URLDecoder;

public class MediaPlayOnreceivedActivity extends BaseActivity {

/**
 * Holds only the play button's icon state. It starts true, so the first tap shows the pause icon
 * and clears it. Nothing in this class reads it to control playback.
 */
Boolean isPlaying = true;

 TextView  sendername, sender_location, timer_txt, duration_text;
 ImageView playImage, stopImage, nextImage, homeImage;
 CircleImageView sender_photo;
 SeekBar videoSeekBar;
 LinearLayout senderInfoLayout,videoframeLayout;
 RelativeLayout receivedMsgLayout,bottom_icons_lauout;
 AQuery setImage;
 /**
  * Message store opened in onCreate and closed in onDestroy; every deleteDownloadSequence call in
  * this class goes through it.
  */
 Entity e;
 Handler mHandler ;
 Runnable runnable;
 
 TextView nextMsgText,msgCount,msgQueuingText;
 /**
  * Player for audio messages only. It is nulled after release on completion, so onDestroy releases
  * it only while a sound is still active.
  */
 MediaPlayer m;
 
 VideoView homeVideoView;
 String videoPath;
 /**
  * Path of the video being played. It is kept here because the video's queue entry is removed as
  * soon as playback starts, so index 0 no longer points at it when playback completes.
  */
 String videoPlayPath = "";
 /**
  * Height in pixels the video would need at full screen width, computed by
  * getVideoFrameResolution.
  */
 int heightN;

 String videoFrameheight,videoFramewidth ;
 int screenWidth, screenHeight,videoFrameHeightnew,videoFrameWidthnew;


@Override
protected void onCreate(Bundle savedInstanceState) {
super.onCreate(savedInstanceState);
setContentView(R.layout.activity_media_play_on_received);
// context is set before Entity is built from it on the following lines.
context = this;
/** Get Screen Dimension**/
getScreenDimension();



Utils.write("playMedia above context");
e = new Entity(context);
e.open(); 



videoframeLayout=(LinearLayout) findViewById(R.id.videoframeLayout);
bottom_icons_lauout=(RelativeLayout) findViewById(R.id.bottom_icons_lauout);

stopImage=(ImageView) findViewById(R.id.stopImage);
nextImage=(ImageView) findViewById(R.id.nextImage);
playImage=(ImageView) findViewById(R.id.playImage);

stopImage.setOnClickListener(this);
nextImage.setOnClickListener(this);
playImage.setOnClickListener(this);

videoSeekBar=(SeekBar) findViewById(R.id.videoSeekBar);
// The bar only shows the progress driven by updateTimer; disabling it keeps the user from dragging
// it.
videoSeekBar.setEnabled(false);
videoSeekBar.setProgress(0);

homeVideoView=(VideoView)findViewById(R.id. homeVideoView);

Utils.write("videoFrameLayout width==="+homeVideoView.getWidth());
Utils.write("videoFrameLayout height==="+homeVideoView.getHeight());

homeImage=(ImageView) findViewById(R.id. homeImage);
duration_text=(TextView) findViewById(R.id.duration_text);
senderInfoLayout=(LinearLayout) findViewById(R.id. senderInfoLayout);
receivedMsgLayout=(RelativeLayout) findViewById(R.id.receivedMsgLayout);
sendername=(TextView) findViewById(R.id.sendername);
sender_location=(TextView) findViewById(R.id.sender_location);
sender_photo=(CircleImageView) findViewById(R.id.sender_photo);
nextMsgText=(TextView) findViewById(R.id.nextMsgText);
msgCount=(TextView) findViewById(R.id.msgCount);
msgQueuingText=(TextView) findViewById(R.id.msgQueuingText);
timer_txt=(TextView) findViewById(R.id.timer_txt);
setImage=new AQuery(this);
duration_text.setText("00:00");
Utils.write("playMedia above");
// Runs last, after every view used by playMedia has been bound, because playMedia calls setText
// and setVisibility on those fields.
playMedia();

}

@Override
public void onClick(View v) {
switch (v.getId()) {

case R.id.playImage:
// Only the icon and the flag change here; the MediaPlayer and VideoView are not paused or resumed.
if(isPlaying){
	playImage.setImageResource(R.drawable.pause);
	isPlaying=false;
}
else{
	playImage.setImageResource(R.drawable.play);
	isPlaying=true;
}
		break;
default:
break;
}
}

/**Get Screen Dimension**/

public void getScreenDimension(){
// get x-axis and y-axis of screen
Point size = new Point();
WindowManager w = getWindowManager();
// getSize is used where available. Older platforms fall back to the Display getWidth and getHeight
// calls, which return the display size in pixels.
if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
w.getDefaultDisplay().getSize(size);
screenWidth = size.x;
screenHeight = size.y;

}
else{
Display d = w.getDefaultDisplay();
screenWidth = d.getWidth();
screenHeight = d.getHeight();

}

Utils.write("screenWidth=="+screenWidth);
Utils.write("screenHeight=="+screenHeight);


}


/**Back press Functionality **/

@Override
public void onBackPressed() {
super.onBackPressed();
}

/**Play Media Detail **/
public void playMedia(){
	
	
Utils.write("playMedia");

// Error is caught as well as Exception, so an OutOfMemoryError from decoding a large image is only
// logged and the activity stays open.
try {
	Utils.write("local_path  "+Constants.array_all_msg.size());
// check the size of array_all_msg
	if(Constants.array_all_msg.size()>0){
		File media_f=new File(Constants.array_all_msg.get(0).get("media_path_to"));
		Utils.write("local_path  "+Constants.array_all_msg.size());
		receivedMsgLayout.setVisibility(View.VISIBLE);
		senderInfoLayout.setVisibility(View.VISIBLE);
// Get the media type 
		String mediaType=Constants.array_all_msg.get(0).get("media_type_to");
//Set the sender Name , contry and photo
		sendername.setText(Constants.array_all_msg.get(0).get("sender_name_to"));
		sender_location.setText(Constants.array_all_msg.get(0).get("sender_country_to"));
		try {
                // An empty string selects the default user drawable. A null value throws here, and
                // the catch below only logs it, which leaves the photo view as it was laid out.
                if (!Constants.array_all_msg.get(0).get("profile_photo_TO")
                        .equalsIgnoreCase("")) {
 // The photo address is URL-encoded, decode it as UTF-8
                    String photo = URLDecoder.decode(Constants.array_all_msg.get(0).get("profile_photo_TO"), "UTF-8");
                    // AQuery loads the photo with memory and file caching, a target width of 100
                    // pixels and R.drawable.user as the fallback.
                    setImage.id(sender_photo).image(photo,
                            true, true, 100, R.drawable.user);
                                   } else {
                    sender_photo.setImageResource(R.drawable.user);
                }
            } catch (Exception e) {
             e.printStackTrace();

                }  
if(mediaType.equalsIgnoreCase("1")){             /**Image **/
	 int angle=0;

	 File f = new File(Constants.array_all_msg.get(0).get("media_path_to"));
		ExifInterface ei = new ExifInterface(f.getPath());
		// Only the three plain rotation tags are mapped. Any other orientation value, including
		// the mirrored ones, leaves angle at 0.
		int rotate = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

		if (rotate == ExifInterface.ORIENTATION_ROTATE_90) {
			angle = 90;
		} 

		else if (rotate == ExifInterface.ORIENTATION_ROTATE_180) {
			angle = 180;
		}

		else if (rotate == ExifInterface.ORIENTATION_ROTATE_270) {
			angle = 270;
		}

		Matrix mat = new Matrix();
		mat.postRotate(angle);

		BitmapFactory.Options options = new BitmapFactory.Options();
		// A sample size of 2 halves each dimension, so a 4000x3000 photo decodes as 2000x1500, a
		// quarter of the pixels.
		options.inSampleSize = 2;
		Utils.write("dddssssssssssssssssssssssd  angle "+angle);
		Bitmap bmp = BitmapFactory.decodeFile(Constants.array_all_msg.get(0).get("media_path_to"), options);
		// The rotated copy replaces the decoded bitmap; with angle 90 a 2000x1500 bitmap becomes
		// 1500x2000. A file that cannot be decoded gives a null bmp, and the exception that
		// follows is caught by the outer handler.
		bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(),mat, true);
		homeImage.setImageBitmap(bmp);
		 
		homeVideoView.setVisibility(View.GONE);
		homeImage.setVisibility(View.VISIBLE);
		// show the image for 20 seconds, then move on
		new Thread(new Runnable() {
			public void run() {

				try {
								Thread.sleep(20000);
								} 
				catch (InterruptedException e) {
								e.printStackTrace();
								}

								// Only the sleep happens on the worker thread. resetTimer is
								// posted back to the main thread, the same thread that runs the
								// audio and video completion listeners.
								runOnUiThread(new Runnable() {
								public void run() {
												Utils.write("runOnUiThread");

												// a screen the user has left keeps the message queued
												if (!isFinishing()) {
													resetTimer();
												}
										}
								 });
	
				}
		 }).start();
		

		                                      }
       // These are separate ifs rather than else-ifs, but at most one can match because mediaType
       // is compared with a different literal in each.
       if(mediaType.equalsIgnoreCase("2")){         /**Audio **/
    
            homeVideoView.setVisibility(View.GONE);
            homeImage.setVisibility(View.VISIBLE);
            homeImage.setBackgroundResource(R.drawable.audio_icon_wave);
            
            // Audio Player
    		m = new MediaPlayer();
    		try {
    			m.setDataSource(Constants.array_all_msg.get(0).get("media_path_to"));

    			// prepare is synchronous, so the file is ready before start is called below.
    			m.prepare();

    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    		
    		
    			m.start();
    			m.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
    				
    				@Override
    				public void onCompletion(MediaPlayer mp) {
    					try {
    						// resetTimer runs first, while index 0 still holds this audio entry,
    						// so it deletes the right file and download sequence. The player is
    						// then stopped, released and nulled so that onDestroy skips it.
    						resetTimer();
    						m.stop();
    						m.reset();
    						m.release();
    						m=null;
    					} catch (Exception e) {
    						e.printStackTrace();
    					}
    					

    				}
    			});
    	
            
            
                                             }
    if(mediaType.equalsIgnoreCase("3")){            /**Video **/
			homeVideoView.setVisibility(View.VISIBLE);
			homeImage.setVisibility(View.GONE);
			homeVideoView.setVideoPath(Constants.array_all_msg.get(0).get("media_path_to"));

       // set the video path for fetching the video duration
   			MediaMetadataRetriever retriever = new MediaMetadataRetriever(); 
   			retriever.setDataSource(Constants.array_all_msg.get(0).get("media_path_to")); 
   			String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
   			// The duration metadata is in milliseconds and becomes the seek bar maximum below. A
   			// missing value makes parseLong throw, which skips the rest of playMedia, including
   			// start and the timer.
   			totalTime=Long.parseLong(time);

			homeVideoView.start(); 
			
			
			
			
			Utils.write("message resetTimer size==   "+Constants.array_all_msg.size());
		       
            // The entry is removed right after playback starts rather than on completion. That is
            // why completion goes to resetTimerVideo with the saved path instead of to resetTimer.
            if(Constants.array_all_msg.size()>0){
  
					// delete current dwonload sequence

					Utils.write("message  deleteDownloadSequence====  "+Constants.array_all_msg.get(0).get("local_msg_id_to"));
					Utils.write("message  deleteDownloadSequence= e===  "+e);
					e.deleteDownloadSequence(Constants.array_all_msg.get(0).get("local_msg_id_to"));
					videoPlayPath =Constants.array_all_msg.get(0).get("media_path_to");
					getVideoFrameResolution(videoPlayPath);
					Utils.write("message resetTimer size before  =="+Constants.array_all_msg.size());

					// Remove the current media from array 

					Constants.array_all_msg.remove(0);
					Utils.write("message resetTimer size after  == "+Constants.array_all_msg.size());

				}
			/**
			 * resetTimerVideo when video is completed
			 * 
			 * **/
			 
			homeVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				
				@Override
				public void onCompletion(MediaPlayer mp) {
					// Only the file is deleted at this point; the download sequence and the queue
					// entry were already dropped when playback started.
					resetTimerVideo(videoPlayPath);
					 mp.stop();
                     mp.reset();
				}
			});
			

		}
		
			// For image and audio, totalTime keeps its 60000 ms default, so the bar spans one
			// minute.
			videoSeekBar.setMax((int)totalTime);
			

	
    
		updateTimer();
	}
	else{
		// With nothing queued, the next-message, count and timer views are hidden and the
		// no-new-message text is shown; no media plays.
		nextMsgText.setVisibility(View.INVISIBLE);
		msgQueuingText.setText(getString(R.string.no_new_msg_text));
		timer_txt.setVisibility(View.INVISIBLE);
		msgCount.setVisibility(View.INVISIBLE);
	}
	
	

}
catch (Error e) {
e.printStackTrace();

}
catch (Exception e) {
e.printStackTrace();
}


}     
public void resetTimer(){
	Utils.write("resetTimer");


	try{
		
		 // Index 0 is read before the size check below. On an empty queue this throws, the catch
		 // only logs it, nothing is removed and finishActivity is not called.
		 File f=new File(Constants.array_all_msg.get(0).get("media_path_to"));
		   	    	 
		   	    	  if(f.exists()){ f.delete();}
		
	
	   
   Utils.write("message resetTimer size==   "+Constants.array_all_msg.size());
       
    if(Constants.array_all_msg.size()>0){
	
	
	
	// delete current dwonload sequence

	Utils.write("message  deleteDownloadSequence====  "+Constants.array_all_msg.get(0).get("local_msg_id_to"));
	Utils.write("message  deleteDownloadSequence= e===  "+e);
	// The download sequence is deleted using the entry's local_msg_id_to before the entry itself
	// is removed from the queue, since removal loses that id.
	e.deleteDownloadSequence(Constants.array_all_msg.get(0).get("local_msg_id_to"));
	Utils.write("message resetTimer size before  =="+Constants.array_all_msg.size());

	// Remove the current media from array 

	Constants.array_all_msg.remove(0);
	Utils.write("message resetTimer size after  == "+Constants.array_all_msg.size());

	finishActivity();
}   
	}
	
	  catch (Error e) {
          e.printStackTrace();

      }
      catch (Exception e) {
          e.printStackTrace();
      }

		
	}




/**
 * Takes the path as an argument because the queue entry is already gone by the time it runs. It
 * neither touches Entity nor changes the queue.
 */
public void resetTimerVideo(String videoPath){
	Utils.write("resetTimer");


	try{
		
		  File f=new File(videoPath);
		   	    	 
		   	    	  if(f.exists()){ f.delete();}
		
	
	finishActivity();
  
	}
	    catch (Error e) {
        e.printStackTrace();

    }
    catch (Exception e) {
        e.printStackTrace();
    }

		
	}



/**
 * Reads the stored width and height strings, then grabs a frame to get its decoded pixel size, and
 * scales the frame's height-to-width ratio to the screen width. For a 1280x720 frame on a
 * 1080-pixel-wide screen, ratio is 0.5625 and heightN is 607, because the int cast drops the
 * fraction.
 */
public void getVideoFrameResolution(String videoPath){

	
	
	MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever(); 
		metaRetriever.setDataSource(videoPath); 
		
		videoFrameheight =  metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
		videoFramewidth =  metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);

		Utils.write("video frame width========"+videoFramewidth);
		Utils.write("video frame height========"+videoFrameheight);

		MediaMetadataRetriever mRetriever = new MediaMetadataRetriever();
		mRetriever.setDataSource(videoPath);
		Bitmap frame = mRetriever.getFrameAtTime();
		videoFrameWidthnew=frame.getWidth();
		
		videoFrameHeightnew=frame.getHeight();
		
		float ratio=((float) videoFrameHeightnew / (float) videoFrameWidthnew); 
		Utils.write("video ratio========"+ratio);

		
		
		
		heightN = (int)(screenWidth * ratio);
		Utils.write("video heightN========"+heightN);
		
		 Utils.write("video frame width=new======="+videoFrameWidthnew);
			Utils.write("video frame height=new======="+videoFrameHeightnew);

		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		
		int densityDpi = dm.densityDpi;
		Utils.write("video densityDpi======="+densityDpi);
		


	
}
@Override
protected void onDestroy() {
super.onDestroy();
// a sound still playing stops here, before its completion could reach the closed Entity
if (m != null) {
	m.release();
	m = null;
}
// The Entity store opened in onCreate is closed last, after any audio player has been released.
e.close();
}


/**
 * Elapsed milliseconds shown by the timer. It starts at 0 and is reset to 0 once totalTime is
 * reached.
 */
private int intitialtime=0;
/**
 * Length of the progress run in milliseconds: 60000 unless the video branch replaces it with the
 * video's duration.
 */
private double totalTime=60000;
// advance the seek bar and duration text every 610 ms until totalTime is reached
private void updateTimer() {
// Each call builds a fresh Handler and a Runnable that re-enters updateTimer, so the loop goes on
// one post at a time on the main thread.
mHandler = new Handler();
runnable= new Runnable() {
public void run() {
updateTimer();
}
};
// The step is added before the check, so the first call already shows 610 ms. By the 17th call
// intitialtime is 10370 and the text reads 00:10.
intitialtime=intitialtime+610;
// Once the count reaches totalTime, the bar is pinned to its maximum and no further post is made,
// which ends the loop. With 60000 this happens on call 99, at 60390.
if(intitialtime>=(totalTime)){
intitialtime=0;
videoSeekBar.setProgress((int) totalTime);
mHandler.removeCallbacks(runnable);
} else{
try {

videoSeekBar.setProgress(intitialtime);
int seconds = intitialtime / 1000;

// Seconds under 10 get a leading zero, so 3 seconds shows as 00:03.
if (seconds < 10) {
	 
	 duration_text.setText("00:0"+seconds);
} else {
	 duration_text.setText("00:"+seconds);
}

mHandler.postDelayed(runnable, 610);
} catch (Exception e) {
e.printStackTrace();
}
}
}

}
