/*
 * Lets the user pick one local audio, video or photo file from a grid and returns its path to the
 * calling activity. The caller passes a media type inside a bundle stored under
 * Intent.EXTRA_INTENT. initVariable reads it, fills mediaPath from fixed folders on external
 * storage with the newest file first, and hands the list to LibraryAdapter. Video and photo
 * thumbnails come through two Picasso instances, each with its own request handler keyed by a
 * custom URI scheme; audio rows get a stock picture and the file's modification time. Tapping a
 * row sets RESULT_OK with a "filePath" extra and finishes.
 */
package com.info.familyplug.ui.activity.home;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.info.familyplug.R;
import com.info.familyplug.constants.Constants;
import com.info.familyplug.constants.Utils;
import com.info.familyplug.core.BaseActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

public class Library extends BaseActivity {
    GridView gridView;

    /**
     * Builds thumbnails for "video" URIs; the adapter also reads its scheme string to form those
     * URIs.
     */
    VideoRequestHandler videoRequestHandler;

    PhotoRequestHandler photoRequestHandler;
    /**
     * picassoInstance serves video thumbnails and picassoPhotoInstance serves photo thumbnails;
     * both are created in initVariable and shut down in onDestroy.
     */
    Picasso picassoInstance, picassoPhotoInstance;

    /**
     * For video and photo, mediaPath holds absolute paths; for audio it holds bare file names
     * resolved against path. FileDates is filled only by getPhotoList.
     */
    ArrayList<String> mediaPath,FileDates;
    String type;

    ImageView back_btn;
    /**
     * Stock pictures for audio rows; getAudioList cycles through the first three.
     */
    Integer[] imageId = {
            R.drawable.library1, R.drawable.library2, R.drawable.library3,
            R.drawable.library1
    };
    /**
     * One drawable id per audio file, added in listing order as the names go into mediaPath.
     */
    ArrayList<Integer> thumbnailPath;

    /**
     * Camera folder read by getPhotoList, which later reassigns this field to the app's Images
     * folder.
     */
    String m_path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath()+"/Camera";

    /**
     * Audio folder; getAudioList lists it, and the adapter rebuilds full paths from it for dates
     * and results.
     */
    String path = Environment.getExternalStorageDirectory().toString() + "/FamilyPlugMessenger/Audio";

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Same locale setup as HomeScreen, done before setContentView so the layout inflates in
        // the chosen language.
        Locale locale = new Locale(Constants.languageToLoad);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources()
                .updateConfiguration(
                        config,
                        getBaseContext().getResources()
                                .getDisplayMetrics());

        setContentView(R.layout.library);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The caller must supply this bundle with a "mediatype" string, since neither is checked
        // for null before use.
        Bundle extras = getIntent().getBundleExtra(Intent.EXTRA_INTENT);
        type = extras.getString("mediatype");

        initVariable();
    }

    public void initVariable() {
        context = this;

        back_btn = (ImageView) findViewById(R.id.back_btn);
        back_btn.setOnClickListener(this);

        gridView = (GridView) findViewById(R.id.gridView);


        // Each Picasso instance is given one custom handler, so video and photo loads go through
        // separate builders.
        videoRequestHandler = new VideoRequestHandler();
        picassoInstance = new Picasso.Builder(context.getApplicationContext())
                .addRequestHandler(videoRequestHandler).build();

        photoRequestHandler = new PhotoRequestHandler();
        picassoPhotoInstance = new Picasso.Builder(context.getApplicationContext())
                .addRequestHandler(photoRequestHandler).build();

        mediaPath = new ArrayList<String>();
        FileDates = new ArrayList<String>();
        thumbnailPath = new ArrayList<Integer>();

        Utils.write("type    " + type);
        // Matching is case-insensitive. Any value other than "audio" or "video", not just "photo",
        // loads the photo list.
        if(type.equalsIgnoreCase("audio"))
        {
            getAudioList();

        }else if(type.equalsIgnoreCase("video"))
        {
            getVideoList();
        }else
        {
            getPhotoList();
        }

    }

    /**
     * Both Picasso instances are built in initVariable; their threads and caches go with the
     * screen.
     */
    @Override
    protected void onDestroy() {
        picassoInstance.shutdown();
        picassoPhotoInstance.shutdown();
        super.onDestroy();
    }

    /**
     * Only the back button is handled here; finishActivity is inherited from BaseActivity.
     */
    public void onClick(android.view.View view) {
        switch (view.getId()) {
            case R.id.back_btn:
                finishActivity();
                break;
        }
    }

    /**
     * Collects videos from the camera folder and the app's Video folder into mediaPath as absolute
     * paths, then sorts them newest first.
     */
    private void getVideoList() {

        // This local m_path shadows the field, so the field keeps its camera value.
        String m_path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath()+"/Camera";
        File targetDirector = new File(m_path);

        if (targetDirector.exists() && targetDirector.isDirectory()) {
            // The filter matches lower-case endings only, so a file named CLIP.MP4 is skipped.
            File[] files = targetDirector.listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    String filePath = pathname.getAbsolutePath();
                    return (filePath.endsWith(".aac") || filePath.endsWith(".mkv") || filePath.endsWith(".mp4") || filePath.endsWith(".3gp"));
                }
            });
            for (File file : files) {
                mediaPath.add(file.getAbsolutePath());
            }
        }

        m_path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/FamilyPlugMessenger/Video";
        File targetDirector1 = new File(m_path);

        if (targetDirector1.exists() && targetDirector1.isDirectory()) {
            File[] files = targetDirector1.listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    String filePath = pathname.getAbsolutePath();
                    return (filePath.endsWith(".mp4") || filePath.endsWith(".3gp"));
                }
            });
            for (File file : files) {
                mediaPath.add(file.getAbsolutePath());
            }
        }
        // Collections.sort is stable, so reversing first makes files with equal modification times
        // keep the reverse of their listing order.
        Collections.reverse(mediaPath);

        // Sort files in folder (latest modify for first)
        Collections.sort(mediaPath, new Comparator<Object>() {
            @Override
            public int compare(Object o1, Object o2) {
                File f1 = new File((String)o1);
                File f2 = new File((String)o2);
                // Newer comes first. With times 200 and 100 the comparison returns -1, which puts
                // the 200 file ahead; equal times return 0.
                return f1.lastModified() > f2.lastModified() ? -1 : f1.lastModified()
                        < f2.lastModified() ? 1 : 0;
            }
        });

        Utils.write("mediaPath    " + mediaPath.size());

        gridView.setAdapter(new LibraryAdapter(context, mediaPath));
    }

    /**
     * Collects photos from the camera folder and the app's Images folder, then sorts them newest
     * first. There is no reverse here, so files with equal times keep their listing order.
     */
    private void getPhotoList() {

        File targetDirector1 = new File(m_path);

        if (targetDirector1.exists() && targetDirector1.isDirectory()) {
            File[] files = targetDirector1.listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    String filePath = pathname.getAbsolutePath();
                    return (filePath.endsWith(".png") || filePath.endsWith(".jpg") || filePath.endsWith(".jpeg"));
                }
            });
            for (File file : files) {
                mediaPath.add(file.getAbsolutePath());
                Utils.write("lastModified   "+file.lastModified());
                FileDates.add(""+file.lastModified());

            }
        }

        // Reassigns the field m_path, so its camera value is gone after this method runs.
        m_path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/FamilyPlugMessenger/Images";
        File targetDirector = new File(m_path);
        Utils.write("targetDirector    "+targetDirector);
        if (targetDirector.exists() && targetDirector.isDirectory()) {
            File[] files = targetDirector.listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    String filePath = pathname.getAbsolutePath();
                    return (filePath.endsWith(".png") || filePath.endsWith(".jpg") || filePath.endsWith(".jpeg"));
                }
            });
            for (File file : files) {
                Utils.write("file.getAbsolutePath()   "+file.getAbsolutePath());
                mediaPath.add(file.getAbsolutePath());
            }
        }

        // Sort files in folder (latest modify for first)
        Collections.sort(mediaPath, new Comparator<Object>() {
            @Override
            public int compare(Object o1, Object o2) {
                File f1 = new File((String)o1);
                File f2 = new File((String)o2);
                return f1.lastModified() > f2.lastModified() ? -1 : f1.lastModified()
                        < f2.lastModified() ? 1 : 0;
            }
        });

        Utils.write("mediaPath    " + mediaPath.size());

        gridView.setAdapter(new LibraryAdapter(context, mediaPath));
    }


    /**
     * Grid adapter over the given list. It reads the outer type, path, thumbnailPath and Picasso
     * instances to decide how each row looks and what a tap on it returns.
     */
    public class LibraryAdapter extends BaseAdapter {
        Context context;
        ArrayList<String> mediaPath;

        LibraryAdapter(Context context, ArrayList<String> mediaPath) {
            this.context = context;
            this.mediaPath = mediaPath;
        }

        @Override
        public int getCount() {
            return mediaPath.size();
        }

        @Override
        public Object getItem(int position) {
            return mediaPath.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id, so ids change whenever the list changes.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {


            ViewHolder holder;
            // Rows are recycled. A new view stores its child views in a ViewHolder tag, and a
            // reused view gets them back from the tag, so each branch below overwrites what an
            // earlier row set.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(context, R.layout.library_grid_item, null);
                holder.videoLoadingImage = (ImageView) convertView.findViewById(R.id.videoLoadingImage);
                holder.thumbnail = (ImageView) convertView.findViewById(R.id.thumbnail);
                holder.playBtn = (ImageView) convertView.findViewById(R.id.playBtn);
                holder.time = (TextView) convertView.findViewById(R.id.time);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Keeps the play icon drawn above the thumbnail.
            holder.playBtn.bringToFront();

            if(type.equalsIgnoreCase("audio"))
            {
                // Uses thumbnailPath at the same position as mediaPath.
                holder.thumbnail.setImageResource(thumbnailPath.get(position));
                holder.playBtn.setImageResource(R.drawable.music);

                Utils.write("Path>>>>>" + mediaPath.get(position));
                // The file's modification time, in the yyyyMMdd_HHmmss form parsed below
                String dateTime = new SimpleDateFormat("yyyyMMdd_HHmmss")
                        .format(new File(path, mediaPath.get(position)).lastModified());
                Utils.write("Path>>>>>  dateTime  " + dateTime);

                Date d = null;
                try {
                    // Parses the string back into a Date, then formats it as a date line and a
                    // time line; a file modified at 14:05 shows "02:05 PM" on the second line.
                    d = new SimpleDateFormat("yyyyMMdd_HHmmss").parse(dateTime);
                    String dd = new SimpleDateFormat("MMM dd, yyyy").format(d);
                    String tt = new SimpleDateFormat("hh:mm a").format(d);

                    TextView view = new TextView(context);
                    holder.time.setVisibility(View.VISIBLE);
                    holder.time.setText(dd + "\n" + tt);
                    view.setTextColor(Color.WHITE);
                    view.setTextSize(17f);
                }catch (ParseException e1) {
                    e1.printStackTrace();
                }
            }
            else if (type.equalsIgnoreCase("photo"))
            {
                Utils.write("file.getAbsolutePath()lllll  "+mediaPath.get(position));
                // The URI is the scheme, a colon and the absolute path, for example
                // photo:/storage/x.jpg. Uri parsing gives scheme "photo" and path /storage/x.jpg,
                // which PhotoRequestHandler then decodes.
                picassoPhotoInstance.load(photoRequestHandler.SCHEME_PHOTO + ":" + mediaPath.get(position)).into(holder.thumbnail);
            }
            else
            {
                // Every type other than audio or photo is drawn here with the video icon and the
                // video handler.
                holder.playBtn.setImageResource(R.drawable.playwithcircle);
                holder.videoLoadingImage.setVisibility(View.VISIBLE);
                picassoInstance.load(videoRequestHandler.SCHEME_VIEDEO + ":" + mediaPath.get(position)).into(holder.thumbnail);

            }

            // A new listener is set on each bind so that it captures this row's position.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    if (type.equalsIgnoreCase("audio")) {
                        // Audio entries are bare names, so the full path is rebuilt from path; the
                        // other types already hold absolute paths.
                        intent.putExtra("filePath", path + "/" + mediaPath.get(position));
                    }else {
                        Utils.write("mediaPath   " + mediaPath.get(position));
                        intent.putExtra("filePath", mediaPath.get(position));
                    }
                    // Hands the choice back to the caller's onActivityResult and closes the
                    // picker.
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });

            return convertView;
        }

        class ViewHolder {
            ImageView thumbnail, playBtn, videoLoadingImage;
            TextView time;

        }
    }

    public void displayLocalImage(String uri, ImageView imageView, DisplayImageOptions options) {
        Picasso.with(context).load("file://" + uri)
                .into(imageView);
    }

    /**
     * Lists every entry in the Audio folder with no type filter, storing bare names and one stock
     * thumbnail per entry, then sorts the names newest first.
     */
    private void getAudioList() {
        Log.d("Files", "Path: " + path);
        File f = new File(path);
        File file[] = f.listFiles();
        // No Audio folder yet, such as on first use, lists no files.
        if (file == null) {
            file = new File[0];
        }
        Log.d("Files", "Size: " + file.length);
        for (int i = 0; i < file.length; i++) {
            Log.d("Files", "FileName:" + file[i].getName());
            mediaPath.add(file[i].getName());
            // Cycles through three pictures: entries 0, 1, 2 and 3 get library1, library2,
            // library3 and then library1 again.
            int thumbnailIndex = i % 3;

            if (thumbnailIndex == 0) {
                thumbnailPath.add(imageId[0]);
            } else if (thumbnailIndex == 1) {
                thumbnailPath.add(imageId[1]);
            } else {
                thumbnailPath.add(imageId[2]);
            }

        }

        // Reversing before the stable sort decides the order of files whose modification times are
        // equal.
        Collections.reverse(mediaPath);

        // Sort files in folder (latest modify for first); entries are names in the Audio folder.
        Collections.sort(mediaPath, new Comparator<Object>() {
            @Override
            public int compare(Object o1, Object o2) {
                // Names are resolved against path so that lastModified reads the real file; a bare
                // name on its own would resolve against the working directory.
                File f1 = new File(path, (String)o1);
                File f2 = new File(path, (String)o2);
                return f1.lastModified() > f2.lastModified() ? -1 : f1.lastModified()
                        < f2.lastModified() ? 1 : 0;
            }
        });

        gridView.setAdapter(new LibraryAdapter(context, mediaPath));
    }


    /**
     * Picasso handler for "video" URIs that takes a frame from the file at the URI path as its
     * thumbnail.
     */
    public class VideoRequestHandler extends RequestHandler {

        public String SCHEME_VIEDEO = "video";

        @Override
        public boolean canHandleRequest(Request data) {
            String scheme = data.uri.getScheme();
            return (SCHEME_VIEDEO.equals(scheme));
        }

        @Override
        public Result load(Request data, int arg1) throws IOException {

            // Picasso runs load on its worker threads, so this frame decoding stays off the main
            // thread.
            Bitmap bm = ThumbnailUtils.createVideoThumbnail(data.uri.getPath(),
                    MediaStore.Images.Thumbnails.MINI_KIND);
            return new Result(bm, Picasso.LoadedFrom.DISK);
        }

    }

    /**
     * Picasso handler for "photo" URIs that decodes the file at the URI path and crops it to a
     * fixed square.
     */
    public class PhotoRequestHandler extends RequestHandler {

        public String SCHEME_PHOTO = "photo";

        @Override
        public boolean canHandleRequest(Request data) {
            String scheme = data.uri.getScheme();
            return (SCHEME_PHOTO.equals(scheme));
        }

        @Override
        public Result load(Request data, int arg1) throws IOException {

            Bitmap bm = null;
            // decodeFile reads the full-size image before any scaling, so memory use grows with
            // the photo's pixel count.
            bm = BitmapFactory.decodeFile(data.uri.getPath());
            int width = 170;
            int height = 170;
            // extractThumbnail scales and centre-crops to 170 by 170 whatever the source shape;
            // for a 4000 by 3000 photo, its centre 3000 by 3000 square is scaled down to 170.
            bm = ThumbnailUtils.extractThumbnail(bm, width, height);
            return new Result(bm, Picasso.LoadedFrom.DISK);
        }

    }

}
