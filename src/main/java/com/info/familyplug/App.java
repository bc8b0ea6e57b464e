/*
 * Sets up shared services once when the process starts: Twitter sign-in through Fabric together
 * with Crashlytics, the "en" locale through LocaleHelper, the upload service namespace and log
 * level, and the Universal Image Loader singleton. It also keeps a static reference to itself for
 * getApp. Screen metrics are read lazily and reused by the density, size and dp/px helpers.
 * ImageLoader display calls elsewhere depend on onCreate having run initImageLoader first.
 */
package com.info.familyplug;

import android.os.Environment;
import android.support.multidex.MultiDexApplication;
import android.util.DisplayMetrics;

import com.crashlytics.android.Crashlytics;
import com.info.familyplug.core.LocaleHelper;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterCore;

import io.fabric.sdk.android.Fabric;

import java.io.File;

import net.gotev.uploadservice.Logger;
import net.gotev.uploadservice.UploadService;

public class App extends MultiDexApplication {
	/**
	 * Stays null until the first getter call or setDisplayMetrics; after that every getter reads
	 * this same object.
	 */
	private DisplayMetrics displayMetrics = null;

	private final static String TWITTER_KEY = "YOUR_TWITTER_KEY";
	private final static String TWITTER_SECRET = "YOUR_TWITTER_SECRET";

	private static final String TWITTER_KEY_NEW =
			"YOUR_TWITTER_KEY_NEW";
	private static final String TWITTER_SECRET_NEW = "YOUR_TWITTER_SECRET_NEW";

	/**
	 * Assigned in the constructor and again at the end of onCreate, and read by getApp.
	 */
	protected static App mInstance;

	public App() {
		mInstance = this;
	}

	/**
	 * Returns the stored instance; when none is stored, it constructs one and calls onCreate on it
	 * directly.
	 */
	public static App getApp() {
		if (mInstance == null || !(mInstance instanceof App)) {
			mInstance = new App();
			mInstance.onCreate();
		}
		return mInstance;
	}

	@Override
	public void onCreate() {

		super.onCreate();
		TwitterAuthConfig authConfig = new TwitterAuthConfig(TWITTER_KEY_NEW, TWITTER_SECRET_NEW);
		// One call starts Fabric with both the Twitter kit (using the second key pair) and crash
		// reporting.
		Fabric.with(this, new TwitterCore(authConfig),new Crashlytics());
		LocaleHelper.onCreate(this, "en");
		UploadService.NAMESPACE = "com.info.familyplugmessenger";
		Logger.setLogLevel(Logger.LogLevel.DEBUG);
		// The image loader is configured after Fabric and locale setup, and before mInstance is
		// reassigned.
		initImageLoader();
		mInstance = this;

	}

	private void initImageLoader() {

		// Default per-image options skip the memory cache, keep images on disk and scale them
		// exactly to the target view.
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(false).imageScaleType(ImageScaleType.EXACTLY)
				.cacheOnDisk(true).build();

		System.out.println("this  " + this);

		// Creates the image folder under external storage if it is absent; the mkdirs result is
		// not checked.
		String fileName = Environment.getExternalStorageDirectory().getAbsolutePath()+"/FamilyPlugMessenger/image";
		File f = new File(fileName);
		if (!f.exists()) {
			f.mkdirs();
		}

		// Loader threads run two steps below normal priority in a pool of 3, and LIFO means the
		// most recently requested image loads first. The memory LRU holds 2 * 1024 * 1024 =
		// 2,097,152 bytes. Disk files go to the app's own cache directory under MD5-derived names.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				this).threadPriority(Thread.NORM_PRIORITY - 2)
				.defaultDisplayImageOptions(defaultOptions)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCache(new UnlimitedDiskCache(StorageUtils.getOwnCacheDirectory(this, "FamilyPlugMessenger/image")))
				.diskCacheSize(100 * 1024 * 1024)
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.memoryCache(new LruMemoryCache(2 * 1024 * 1024))
				.memoryCacheSize(2 * 1024 * 1024).threadPoolSize(3).build();
		// Runs once per onCreate, and the singleton must be set up before any display call.
		ImageLoader.getInstance().init(config);

	}

	/**
	 * All three getters fill displayMetrics from resources on first use.
	 */
	public float getScreenDensity() {
		if (displayMetrics == null)
			setDisplayMetrics(getResources().getDisplayMetrics());
		return this.displayMetrics.density;
	}

	public int getScreenHeight() {

		if (displayMetrics == null)
			setDisplayMetrics(getResources().getDisplayMetrics());
		return this.displayMetrics.heightPixels;
	}

	public int getScreenWidth() {
		if (displayMetrics == null)
			setDisplayMetrics(getResources().getDisplayMetrics());
		return this.displayMetrics.widthPixels;

	}

	public void setDisplayMetrics(DisplayMetrics dm) {
		this.displayMetrics = dm;
	}

	/**
	 * Converts a dp value to pixels using the screen density.
	 * 
	 * @param dpValue value in dp
	 * @return value in pixels, rounded
	 */
	public int dp2px(float dpValue) {
		// Adding 0.5 before truncation rounds halves up for positive input, e.g. 3 dp at density
		// 1.5 gives 4.5 + 0.5 = 5.0, so 5 px.
		return (int) (dpValue * getScreenDensity() + 0.5f);
	}

	/**
	 * Converts a pixel value to dp using the screen density.
	 * 
	 * @param pxValue value in pixels
	 * @return value in dp, rounded
	 */
	public int px2dp(float pxValue) {
		// For example, 5 px at density 1.5 gives 3.33 + 0.5 = 3.83, truncated to 3 dp.
		return (int) (pxValue / getScreenDensity() + 0.5f);
	}

	public String getFilesDirPath() {
		return getFilesDir().getAbsolutePath();
	}

	public String getCacheDirPath() {
		return getCacheDir().getAbsolutePath();
	}

}
