package com.info.familyplug.ui.activity.home;

import android.app.DownloadManager;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDownloadManager;

/**
 * The device's DownloadManager as the app (target SDK 23, legacy storage) meets it, where
 * Robolectric's is stricter or shorter: a request may name any folder under external storage, and
 * a query answers the local file name of the download.
 */
@Implements(DownloadManager.class)
public class DeviceDownloads extends ShadowDownloadManager {

	@Implementation
	@Override
	protected Cursor query(DownloadManager.Query query) {
		return new CursorWrapper(super.query(query)) {
			@Override
			public String getString(int column) {
				if (column != getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME))
					return super.getString(column);
				return Uri.parse(super.getString(getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))).getPath();
			}
		};
	}

	@Implements(DownloadManager.Request.class)
	public static class Request extends ShadowRequest {
		@RealObject
		DownloadManager.Request request;

		@Implementation
		@Override
		protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
			File dir = new File(Environment.getExternalStorageDirectory(), dirType);
			dir.mkdirs();
			return request.setDestinationUri(Uri.fromFile(new File(dir, subPath)));
		}
	}
}
