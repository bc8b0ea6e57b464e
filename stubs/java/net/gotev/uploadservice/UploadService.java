// Stand-in for the upload service library's UploadService (no registry serves it): it keeps each
// running upload under its id, so that stopUpload stops the one that runs under that id.
package net.gotev.uploadservice;

import android.os.AsyncTask;

import java.util.HashMap;
import java.util.Map;

public class UploadService {
	public static String NAMESPACE = "net.gotev";

	private static final Map<String, AsyncTask<?, ?, ?>> uploads = new HashMap<>();

	public static synchronized void startUpload(String uploadId, AsyncTask<?, ?, ?> upload) {
		uploads.put(uploadId, upload);
	}

	public static synchronized void stopUpload(String uploadId) {
		AsyncTask<?, ?, ?> upload = uploads.remove(uploadId);
		if (upload != null)
			upload.cancel(true);
	}
}
