package com.info.familyplug.core;

import com.info.familyplug.constants.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Runs a prepared POST (the multipart uploads of AsyncTaskApp) and returns the response body.
 */
public class SimpleHTTPConnection {

	/**
	 * Returns the body with its line breaks dropped, like AsyncTaskApp.sendPost. A failed request
	 * returns "" rather than null, so that AsyncTaskApp.onPostExecute still dismisses its progress
	 * dialog; the listener gets "" either way.
	 */
	public static String sendByPOST(HttpPost post) {
		try {
			post.setHeader("User-Agent", "Mozilla/5.0");
			HttpResponse response = new DefaultHttpClient().execute(post);
			Utils.write("Response Code : " + response.getStatusLine().getStatusCode());

			BufferedReader rd = new BufferedReader(new InputStreamReader(response
					.getEntity().getContent()));
			String line;
			StringBuffer result = new StringBuffer();
			while ((line = rd.readLine()) != null) {
				result.append(line);
			}
			rd.close();
			Utils.write(result.toString());
			return result.toString();
		} catch (IOException e) {
			Utils.write("sendByPOST " + e.getMessage());
			e.printStackTrace();
			return "";
		}
	}
}
