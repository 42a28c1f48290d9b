/*
 * Each post call runs on its own new thread. It sends the body as UTF-8 with POST and sets every
 * header whose value is not null. The timeout applies to both connecting and reading. A status
 * below 400 reads the normal stream, and anything else reads the error stream. Any exception gives
 * status -1 with the exception message as body. The callback always runs on the main looper with
 * request code and extra 0 and Services.context. showProgress is not used.
 */
package com.welmerex.pushsdk.httpmanager;

import android.os.Handler;
import android.os.Looper;

import com.welmerex.pushsdk.utils.Log;
import com.welmerex.pushsdk.utils.Services;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Sends the push client's XML requests on a worker thread and hands the reply to the callback on
 * the main thread.
 */
public class HttpManager {

	public void post(final String url, final LinkedHashMap<String, String> headers,
			final String body, boolean showProgress, final Callback callback, final int timeout) {
		new Thread() {
			@Override
			public void run() {
				final WebResponse rsp = new WebResponse();
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					// Timeouts are in milliseconds, and 0 means no limit.
					conn.setConnectTimeout(timeout);
					conn.setReadTimeout(timeout);
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					for (Map.Entry<String, String> header : headers.entrySet()) {
						if (header.getValue() != null) {
							conn.setRequestProperty(header.getKey(), header.getValue());
						}
					}
					OutputStream out = conn.getOutputStream();
					try {
						out.write(body.getBytes("UTF-8"));
					} finally {
						out.close();
					}
					rsp.statusCode = conn.getResponseCode();
					// A 404 reads the error stream, which can be null, giving an empty body.
					InputStream in = rsp.statusCode < 400 ? conn.getInputStream() : conn.getErrorStream();
					rsp.body = in == null ? "" : read(in);
				} catch (Exception e) {
					Log.debugMessagePush("HttpManager post fail " + url + " " + e.getMessage());
					rsp.statusCode = -1;
					// String.valueOf turns a null message into the text "null", so body is never
					// null.
					rsp.body = String.valueOf(e.getMessage());
				} finally {
					// The connection is closed only after the body has been read, or after a
					// failure.
					if (conn != null) {
						conn.disconnect();
					}
				}
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						callback.run(0, 0, rsp, Services.context);
					}
				});
			}
		}.start();
	}

	/**
	 * Copies the stream in 1 KB chunks until it ends, closes it, and decodes the bytes as UTF-8.
	 */
	private static String read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		int count;
		while ((count = in.read(buf)) != -1) {
			out.write(buf, 0, count);
		}
		in.close();
		return new String(out.toByteArray(), "UTF-8");
	}
}
