/*
 * Sends one HTTP POST off the UI thread and passes the response text to an AsynctaskListner
 * together with the caller's action tag. doInBackground chooses the request form from filePath.
 * When it is empty, the first Bundle's entries go out form-encoded through sendPost. Otherwise
 * they go into a multipart body with the file attached and are sent through
 * SimpleHTTPConnection.sendByPOST. A ProgressDialog shown by the constructor when fordialog is set
 * is dismissed in onPostExecute or onCancelled, and onPostExecute turns a null result into an
 * empty string before calling the listener.
 */
package com.info.familyplug.core;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.info.familyplug.constants.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/*
 * Asynctask for url connection
 */
public class AsyncTaskApp extends AsyncTask<Bundle, Void, String> {
	String URL = null;
	int tryhit = 1;
	AsynctaskListner callbacklistner;
	boolean fordialog;
	public ProgressDialog progressDialog;
	Context context;
	/**
	 * Part name under which the file is attached in the multipart body.
	 */
	String image_param;
	/**
	 * An empty path selects the form-encoded branch, and any other value selects the multipart
	 * upload of this file.
	 */
	String filePath;
	/**
	 * Only "1", "2" and "3" attach the file, as image, audio or video; any other value sends the
	 * multipart text fields without the file.
	 */
	String mediaType;
	String action;

	public interface AsynctaskListner {
		void AsynctaskResult(String result, String action);
	}

	public AsyncTaskApp(boolean fordialog, AsynctaskListner callbacklistner,
			final Context context, final String URL, String action) {
		super();
		this.callbacklistner = callbacklistner;
		this.fordialog = fordialog;
		// This constructor builds the dialog whether or not fordialog is set, so progressDialog is
		// non-null and onPostExecute calls dismiss on it even when it was never shown.
		progressDialog = new ProgressDialog(context);
		this.context = context;
		this.URL = URL;
		this.tryhit = 1;
		this.image_param = "";
		this.filePath = "";
		this.mediaType = "";
		this.action = action;

		if (fordialog) {
			progressDialog.setCancelable(false);
			progressDialog.setMessage("Please Wait...");
			progressDialog.show();
		}
	}

	public AsyncTaskApp(boolean fordialog, AsynctaskListner callbacklistner,
			final Context context, final String URL, String action,
			String filePath, String image_param, String mediaType) {
		super();
		this.callbacklistner = callbacklistner;
		this.context = context;
		this.fordialog = fordialog;
		this.URL = URL;
		this.image_param = image_param;
		this.mediaType = mediaType;
		this.action = action;
		this.filePath = filePath;
		if (fordialog) {
			// progressDialog still holds its default null here, so with fordialog set the dialog
			// is always built and shown; without it the field stays null, which is why
			// onPostExecute also tests for null.
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(context);
				progressDialog.setCancelable(false);
				progressDialog.setMessage("Please Wait...");
				progressDialog.show();
			}
		}
	}

	@Override
	protected String doInBackground(Bundle... params) {

		String json_response = null;
		if (filePath.equalsIgnoreCase("")) {
			try {
				// Only spaces are escaped, e.g. "get list.php" becomes "get%20list.php"; other
				// characters pass through unchanged.
				URL = URL.replace(" ", "%20");

				List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
				try {
					if (params[0] != null)
						for (String key : params[0].keySet()) {
							final Object value = params[0].get(key);
							System.out.println("aaaa " + key + "  " + value);

							// Integer, Long and String values become form fields, and values of
							// any other type, including null, are skipped.
							if (value instanceof Integer) {
								nameValuePair.add(new BasicNameValuePair(key,
										String.valueOf((int) value)));
							} else if (value instanceof Long) {
								nameValuePair.add(new BasicNameValuePair(key,
										String.valueOf((long) value)));
							} else if (value instanceof String) {
								nameValuePair.add(new BasicNameValuePair(key,
										(String) value));
							}
						}

				} catch (Exception e) {
					// A failure while reading the Bundle is only logged, and the request is still
					// sent with whatever fields were collected so far.
					Utils.write("fifth 55555555555555 " + e.getMessage());
				}

				// Any exception from sendPost is caught below and leaves the result null, which
				// onPostExecute reports to the listener as an empty string.
				json_response = sendPost(URL, nameValuePair);

			} catch (Exception e) {
				Utils.write("first 111111 " + e.getMessage());
				e.printStackTrace();
				if (fordialog)
					progressDialog.dismiss();
				json_response = null;
			}
		} else {

			URL = URL.replace(" ", "%20");
			HttpPost httppost = new HttpPost(URL);
			try {

				MultipartEntity mp = new MultipartEntity(
						HttpMultipartMode.BROWSER_COMPATIBLE);
				// This branch reads params[0] directly and copies only Integer and String values
				// as UTF-8 text parts, so Long entries are not sent here.
				for (String key : params[0].keySet()) {
					final Object value = params[0].get(key);
					System.out.println("aaaa " + key + "  " + value);

					if (value instanceof Integer) {
						mp.addPart(
								key,
								new StringBody(String.valueOf((int) value),
										"text/plain", Charset.forName("UTF-8")));
					} else if (value instanceof String) {
						mp.addPart(
								key,
								new StringBody((String) value, "text/plain",
										Charset.forName("UTF-8")));
					}

				}
				// mediaType picks the MIME type of the file part; the three checks are
				// independent, but at most one can match a given value.
				if (mediaType.equalsIgnoreCase("3")) {
					mp.addPart(image_param,
							new FileBody(new File(filePath), "video/mp4"));
				}
				if (mediaType.equalsIgnoreCase("2")) {
					mp.addPart(image_param,
							new FileBody(new File(filePath), "audio/3gp"));
				}
				if (mediaType.equalsIgnoreCase("1")) {
					mp.addPart(image_param,
							new FileBody(new File(filePath), "image/jpeg"));
				}

				httppost.setEntity(mp);

				json_response = SimpleHTTPConnection.sendByPOST(httppost);

			} catch (UnsupportedEncodingException e) {
				Utils.write("second 2222222 " + e.getMessage());
				e.printStackTrace();
				json_response = "";
			}

		}

		return json_response;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (result != null) {
			try {
				// The dialog is dismissed before the callback, so the listener runs with the
				// dialog already gone.
				if (fordialog || progressDialog != null) {
					progressDialog.dismiss();
				}
				if (callbacklistner != null)
					callbacklistner.AsynctaskResult(result, action);
			} catch (Exception e) {
				Utils.write("third 3333333 " + e.getMessage());
				e.printStackTrace();
				if (fordialog) {
					progressDialog.dismiss();
				}
			}
		} else {
			// A null result is passed on as an empty string, so the listener tests for emptiness
			// rather than null.
			String json = "";
			try {
				if (callbacklistner != null)
					callbacklistner.AsynctaskResult(json, action);
			} catch (Exception e) {
				Utils.write("fourth 4444444444444 " + e.getMessage());
				e.printStackTrace();
			}
		}

	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		if (fordialog)
			progressDialog.dismiss();
	}

	/**
	 * Posts the fields as a UTF-8 form body with a fixed User-Agent and returns the whole response
	 * body. readLine drops line breaks, so a multi-line body comes back joined into one line.
	 * Exceptions propagate to doInBackground.
	 */
	String sendPost(final String URL,
			final List<NameValuePair> urlParameters) throws Exception {
		HttpClient client = new DefaultHttpClient();
		HttpPost post = new HttpPost(URL);

		// add header
		post.setHeader("User-Agent", "Mozilla/5.0");
		post.setEntity(new UrlEncodedFormEntity(urlParameters, "UTF-8"));

		HttpResponse response = client.execute(post);
		System.out.println("\nSending 'POST' request to URL : " + URL);
			System.out.println("Post parameters : " + post.getEntity());
		System.out.println("Response Code : "
				+ response.getStatusLine().getStatusCode());

		BufferedReader rd = new BufferedReader(new InputStreamReader(response
				.getEntity().getContent()));

		String line = "";
		StringBuffer result = new StringBuffer();
		while ((line = rd.readLine()) != null) {
			result.append(line);
		}
		rd.close();
		// Each call makes its own client, so its connection manager is shut down once the body has
		// been read.
		client.getConnectionManager().shutdown();
		System.out.println(result.toString());
		return result.toString();
	}
}
