/* Stand-in for afinal's FinalHttp (afinal is not served): a real HTTP download to a file over HttpURLConnection on a background thread, with AjaxCallBack callbacks on the main Looper; over HTTPS it takes the company server's certificate as the app's own client (TrustAllSSLSocketFactory) does. */
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.HttpHandler;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Each call to download starts a new thread of its own, so nothing limits how many downloads run
 * at once, whereas afinal runs its requests on a shared executor with a bounded number of threads.
 */
public class FinalHttp {
	private static final int TIMEOUT = 30 * 1000;
	/**
	 * Progress is posted to onLoading at most once per second for every download, whereas afinal
	 * reads from the AjaxCallBack whether to report progress at all and at what rate.
	 */
	private static final long LOADING_INTERVAL = 1000;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private int retryCount = 1;

	public static FinalHttp newInstance() {
		return new FinalHttp();
	}

	/** Number of extra attempts made when the connection fails with an I/O error. */
	public void configRequestExecutionRetryCount(int count) {
		retryCount = count;
	}

	/**
	 * Downloads url into the file target. With isResume the bytes already in the file are kept and
	 * only the rest is asked for (HTTP Range).
	 */
	public HttpHandler<File> download(final String url, final String target, final boolean isResume,
			final AjaxCallBack<File> callBack) {
		final HttpHandler<File> handler = new HttpHandler<File>();
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				post(handler, new Runnable() {
					@Override
					public void run() {
						callBack.onStart();
					}
				});
				IOException last = null;
				for (int attempt = 0; attempt <= retryCount && !handler.isStop(); attempt++) {
					try {
						final File file = new File(target);
						final Header[] headers = fetch(url, file, isResume, handler, callBack);
						post(handler, new Runnable() {
							@Override
							public void run() {
								callBack.onSuccess(file, headers);
							}
						});
						return;
					} catch (HttpStatusException e) {
						last = e;
						break;
					} catch (IOException e) {
						last = e;
					}
				}
				final IOException error = last;
				post(handler, new Runnable() {
					@Override
					public void run() {
						callBack.onFailure(error, error == null ? null : error.getMessage());
					}
				});
			}
		}, "FinalHttp-download");
		thread.start();
		return handler;
	}

	/** Over HTTPS the company server's certificate is taken as the app's own client takes it (TrustAllSSLSocketFactory); the image loader stand-in's downloads too. */
	public static void trustCompanyServer(HttpURLConnection conn) throws IOException {
		if (conn instanceof HttpsURLConnection) {
			((HttpsURLConnection) conn).setSSLSocketFactory(trustAll());
			((HttpsURLConnection) conn).setHostnameVerifier(new HostnameVerifier() {
				public boolean verify(String hostname, SSLSession session) {
					return true;
				}
			});
		}
	}

	private static SSLSocketFactory trustAll() throws IOException {
		try {
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(null, new TrustManager[] { new X509TrustManager() {
				public void checkClientTrusted(X509Certificate[] chain, String authType) {
				}

				public void checkServerTrusted(X509Certificate[] chain, String authType) {
				}

				public X509Certificate[] getAcceptedIssuers() {
					return new X509Certificate[0];
				}
			} }, null);
			return context.getSocketFactory();
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	private Header[] fetch(String url, File file, boolean isResume, HttpHandler<File> handler,
			final AjaxCallBack<File> callBack) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		trustCompanyServer(conn);
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			long start = 0;
			if (isResume && file.exists()) {
				start = file.length();
				conn.setRequestProperty("Range", "bytes=" + start + "-");
			}
			int code = conn.getResponseCode();
			if (code >= 300) {
				throw new HttpStatusException(code, conn.getResponseMessage());
			}
			boolean append = start > 0 && code == HttpURLConnection.HTTP_PARTIAL;
			if (!append) {
				start = 0;
			}
			long length = conn.getContentLengthLong();
			final long total = length < 0 ? -1 : start + length;
			if (file.getParentFile() != null && !file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file, append);
			try {
				byte[] buf = new byte[8192];
				long current = start;
				long lastReport = 0;
				int n;
				while ((n = in.read(buf)) != -1) {
					if (handler.isStop()) {
						throw new IOException("download stopped");
					}
					out.write(buf, 0, n);
					current += n;
					long now = System.currentTimeMillis();
					if (now - lastReport >= LOADING_INTERVAL) {
						lastReport = now;
						final long done = current;
						post(handler, new Runnable() {
							@Override
							public void run() {
								callBack.onLoading(total, done);
							}
						});
					}
				}
				final long done = current;
				post(handler, new Runnable() {
					@Override
					public void run() {
						callBack.onLoading(total < 0 ? done : total, done);
					}
				});
			} finally {
				out.close();
				in.close();
			}
			List<Header> headers = new ArrayList<Header>();
			for (Map.Entry<String, List<String>> field : conn.getHeaderFields().entrySet()) {
				if (field.getKey() == null) {
					continue;
				}
				for (String value : field.getValue()) {
					headers.add(new BasicHeader(field.getKey(), value));
				}
			}
			return headers.toArray(new Header[headers.size()]);
		} finally {
			conn.disconnect();
		}
	}

	private void post(final HttpHandler<File> handler, final Runnable callback) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!handler.isStop()) {
					callback.run();
				}
			}
		});
	}

	/** An HTTP error answer: not retried. */
	private static class HttpStatusException extends IOException {
		HttpStatusException(int code, String message) {
			super("HTTP " + code + " " + message);
		}
	}
}
