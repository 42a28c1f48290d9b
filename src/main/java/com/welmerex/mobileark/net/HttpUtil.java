/*
 * Static helpers for sending requests: building the pooled HTTP client with its timeouts,
 * registering HTTPS on a port, decoding gzip bodies and mapping internal error numbers to string
 * resources. A caller creates the client once, calls doHttps with each request's url and port
 * before sending, and uses getToastMsg for the error text.
 */
package com.welmerex.mobileark.net;

import android.content.Context;

import com.gzcentaline.mobileark.R;
import com.welmerex.mobileark.net.rsp.ResponseMsg;
import com.welmerex.util.ApnManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpHost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Helpers of HttpHandler: the client, HTTPS set-up, gzip bodies and the error texts.
 */
public class HttpUtil {
	/**
	 * Both values are in milliseconds: 30 s to open a connection and 60 s of read silence before a
	 * socket read fails.
	 */
	private static final int CONNECT_TIMEOUT = 30 * 1000;
	private static final int SO_TIMEOUT = 60 * 1000;

	public static DefaultHttpClient createHttpClient(Context context) {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, CONNECT_TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, SO_TIMEOUT);
		// a screen sends its requests on parallel threads through one client
		HttpClientParams.setConnectionManagerTimeout(params, CONNECT_TIMEOUT);
		// The pooling manager lets several threads share this one client; other clients do not see
		// the https scheme registered on it.
		return new DefaultHttpClient(new PoolingClientConnectionManager(), params);
	}

	/**
	 * For an https url, registers the trust-all socket factory on the request's port. Returns the
	 * APN of the current network.
	 */
	public static ApnManager doHttps(Context context, String url, int port,
			DefaultHttpClient httpclient, TrustAllSSLSocketFactory socketFactory,
			HttpHost target, HttpHost proxy, ResponseMsg response) {
		// Only urls starting with "https" get a scheme; a plain http url skips this block but
		// still receives the ApnManager below.
		if (url != null && url.startsWith("https")) {
			try {
				if (socketFactory == null) {
					socketFactory = new TrustAllSSLSocketFactory();
				}
				// Registering "https" again replaces the earlier entry, so the port of the latest
				// request is the one used for https.
				httpclient.getConnectionManager().getSchemeRegistry()
						.register(new Scheme("https", socketFactory, port));
			} catch (Exception e) {
				// If the factory cannot be built, the error is only printed and the request goes
				// on with the scheme registry as it was.
				e.printStackTrace();
			}
		}
		return new ApnManager(context);
	}

	/**
	 * Reads the whole gzip stream into memory in 1 KB chunks and decodes it as UTF-8; a stream
	 * that is not gzip makes the GZIPInputStream constructor throw IOException.
	 */
	public static String unGzip(InputStream is) throws IOException {
		GZIPInputStream in = new GZIPInputStream(is);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		int count;
		while ((count = in.read(buf)) != -1) {
			out.write(buf, 0, count);
		}
		in.close();
		return new String(out.toByteArray(), "UTF-8");
	}

	/**
	 * The string resource shown for an internal error number.
	 */
	public static int getToastMsg(int errorNo) {
		// Numbers without a case of their own fall to the generic server message; for example 404
		// gives net_error_server, while 502 gives net_error_gateway.
		switch (errorNo) {
		case 502:
			return R.string.net_error_gateway;
		case 600:
			return R.string.net_error_protocol;
		case 1001:
			return R.string.net_error_unknown_host;
		case 1002:
			return R.string.net_error_timeout;
		case 1005:
			return R.string.net_error_bad_url;
		case 1006:
			return R.string.net_error_no_network;
		case 1007:
			return R.string.net_error_canceled;
		case 1008:
			return R.string.net_error_forbidden;
		default:
			return R.string.net_error_server;
		}
	}
}
