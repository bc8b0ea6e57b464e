/*
 * Static helpers with no state of their own: logging under the app's storage name, reads of the
 * "FamilyPlugMessenger" preferences, network checks, dialogs, toasts, keyboard hiding, turning a
 * cursor into row maps, and image handling. Image work runs as a chain: compressImage asks
 * orientedBitmap for an upright bitmap, scales it down to at most MAX_IMAGE_SIDE a side and writes
 * a JPEG, returning the input path instead when decoding or writing fails.
 */
package com.info.familyplug.constants;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.Log;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Static helpers shared by the screens, fragments, services and receivers.
 */
public class Utils {

	/**
	 * Longest side, in pixels, that compressImage keeps; larger images are scaled down in
	 * proportion and smaller ones keep their size.
	 */
	private static final int MAX_IMAGE_SIDE = 816;

	public static void write(String message) {
		Log.d(Constants.APP_NAME_FOR_LOCAL_STORAGE, message);
	}

	public static String getPrefrenceString(Context context, String key) {
		// Same preference file as BaseActivity's helpers, so values the screens store are read
		// here; a missing key yields an empty string.
		SharedPreferences sp = context.getSharedPreferences("FamilyPlugMessenger", Context.MODE_PRIVATE);
		return sp.getString(key, "");
	}

	public static boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is active, which is why the null test
		// must come before isConnected.
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		return netInfo != null && netInfo.isConnected();
	}

	public static boolean checkNetworkConnection(Context context) {
		return isOnline(context);
	}

	public static Dialog createSimpleDialog(Context context, String title, String message, String button) {
		// The dialog is already shown when returned; its one button only dismisses it, and the
		// caller may keep the Dialog to close it earlier.
		AlertDialog dialog = new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(button, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
		dialog.show();
		return dialog;
	}

	public static Dialog createCustomDialog(Context context, int layoutid) {
		Dialog d = new Dialog(context);
		// The title feature has to be requested before setContentView, or the framework throws;
		// the transparent background lets the layout's own shape show instead of the default
		// frame.
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		d.setContentView(layoutid);
		d.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		d.show();
		return d;
	}

	/**
	 * Every row as a map of column name to value ("" for null), beginning with the row the cursor
	 * stands on, or with the first row when it stands before it.
	 */
	public static ArrayList<HashMap<String, String>> getArrayList(Cursor c) {
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		if (c == null)
			return list;
		// A fresh query leaves the cursor before its first row; for a cursor with no rows the
		// getCount test ends the loop at once.
		if (c.isBeforeFirst())
			c.moveToFirst();
		while (!c.isAfterLast() && c.getCount() > 0) {
			HashMap<String, String> row = new HashMap<String, String>();
			for (int i = 0; i < c.getColumnCount(); i++) {
				// getString gives null for SQL NULL; those become an empty string, so every value
				// in the returned maps is non-null.
				String value = c.getString(i);
				row.put(c.getColumnName(i), value == null ? "" : value);
			}
			list.add(row);
			c.moveToNext();
		}
		// The cursor is closed here, so callers must not use it afterwards; a null cursor returns
		// an empty list and closes nothing.
		c.close();
		return list;
	}

	public static String utf8encoding(String text) {
		return new String(text.getBytes(Charset.forName("UTF-8")), Charset.forName("UTF-8"));
	}

	/**
	 * A touch outside the EditTexts below view hides the soft keyboard.
	 */
	public static void setupUI(View view, final Context context) {
		if (view == null)
			return;
		// EditTexts get no listener so touching them still brings up the keyboard; every other
		// view, containers included, hides it and returns false so the touch still reaches the
		// view's own handling.
		if (!(view instanceof EditText)) {
			view.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// context must be an Activity, or this cast throws when the view is touched.
					hideSoftKeyboard((Activity) context);
					return false;
				}
			});
		}
		// The recursion walks the whole tree, so one call on a screen's root view covers all its
		// children.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				setupUI(((ViewGroup) view).getChildAt(i), context);
			}
		}
	}

	public static void hideSoftKeyboard(Activity activity) {
		// With nothing focused there is no window token to pass, so nothing is hidden.
		View focus = activity.getCurrentFocus();
		if (focus != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	public static void showToastShort(String message, Context context) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	public static boolean isEmailValid(String email) {
		// email must not be null; the matcher call would throw.
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	/**
	 * The image at path, turned upright by its EXIF orientation.
	 */
	public static Bitmap orientedBitmap(String path) {
		// Decoding first means a missing or unreadable file returns null before EXIF is read.
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		if (bitmap == null)
			return null;
		// Orientations other than the three rotations, and a failed EXIF read, leave degrees at 0,
		// so the decoded bitmap comes back as is.
		int degrees = 0;
		try {
			switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degrees = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degrees = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degrees = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (degrees == 0)
			return bitmap;
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		// createBitmap sizes the result to the rotated bounds, so for 90 or 270 the sides swap:
		// 4000x3000 becomes 3000x4000.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * An upright JPEG of the image at filePath, at most MAX_IMAGE_SIDE pixels a side, under
	 * FamilyPlugMessenger/Images; returns its path, or filePath when the image can't be read.
	 */
	public static String compressImage(Context context, String filePath) {
		Bitmap bitmap = orientedBitmap(filePath);
		if (bitmap == null)
			return filePath;
		// The scale is 816 over the longest side, capped at 1 so small images are never enlarged:
		// 4000x3000 gives 0.204 and an 816x612 result, while 600x400 stays as is. Math.max(1, ...)
		// keeps a very thin image from rounding to zero pixels.
		float scale = Math.min(1f, (float) MAX_IMAGE_SIDE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
				Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
		File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
				+ Constants.APP_NAME_FOR_LOCAL_STORAGE + "/Images");
		// If the folder can't be made, opening the stream below fails and the input path is
		// returned.
		dir.mkdirs();
		// The millisecond time keeps successive outputs apart; two calls within the same
		// millisecond would share a name.
		File out = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream stream = new FileOutputStream(out);
			// Always JPEG at quality 80, whatever the input format was.
			scaled.compress(Bitmap.CompressFormat.JPEG, 80, stream);
			stream.close();
		} catch (IOException e) {
			e.printStackTrace();
			return filePath;
		}
		return out.getAbsolutePath();
	}

	/**
	 * Offers a report of an error to be mailed by the user's mail app.
	 */
	public static void sendEmail(String body, Context context) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		// The message/rfc822 type limits the chooser to apps that handle mail.
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_SUBJECT, "FamilyPlug error report");
		intent.putExtra(Intent.EXTRA_TEXT, body);
		Intent chooser = Intent.createChooser(intent, "Send error report");
		// NEW_TASK lets a context that is not an Activity, such as a service or receiver, start
		// the chooser.
		chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(chooser);
	}
}
