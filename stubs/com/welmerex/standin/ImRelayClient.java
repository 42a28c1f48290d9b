/*
 * Stand-in for the Yuntongxun IM SDK's connection (not served): one connection to the IM relay
 * (ImRelay) over HTTPS, as the SDK stand-in (com.yuntongxun.ecsdk) and any other client use it, in
 * one JVM or across processes. The relay's certificate is the stand-in server's self-signed one.
 */
package com.welmerex.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class ImRelayClient {
	/** A relay answer other than 200. */
	public static class RelayError extends IOException {
		public final int code;

		public RelayError(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	/** Reports the bytes moved so far. */
	public interface Progress {
		void onProgress(int total, int done);
	}

	private static SSLSocketFactory sslFactory;

	private final String base;
	private final String fileBase;
	private volatile String session;

	/** The relay at host:port (the Connector), its files at fileHost:filePort (the FileServer). */
	public ImRelayClient(String host, String port, String fileHost, String filePort) {
		base = "https://" + host + ":" + port;
		fileBase = fileHost == null || fileHost.isEmpty() ? base : "https://" + fileHost + ":" + filePort;
	}

	public String session() {
		return session;
	}

	/** Logs in; returns the messages and notices kept for the account while it was offline. */
	public JsonArray login(String userid, String appKey, String token, String device) throws IOException {
		JsonObject req = new JsonObject();
		req.addProperty("userid", userid);
		req.addProperty("appKey", appKey);
		req.addProperty("token", token);
		req.addProperty("device", device);
		JsonObject r = call("login", req);
		session = r.get("session").getAsString();
		return r.getAsJsonArray("offline");
	}

	/** The events that arrived for this connection (waits a few seconds for the first). */
	public JsonArray poll() throws IOException {
		return call("poll", new JsonObject()).getAsJsonArray("events");
	}

	/** The events that arrived for this connection, waiting at most waitMillis for the first. */
	public JsonArray poll(long waitMillis) throws IOException {
		JsonObject req = new JsonObject();
		req.addProperty("wait", waitMillis);
		return call("poll", req).getAsJsonArray("events");
	}

	public void logout() throws IOException {
		call("logout", new JsonObject());
		session = null;
	}

	/** Calls an op of the relay with the connection's session; throws RelayError on a refusal. */
	public JsonObject call(String op, JsonObject req) throws IOException {
		req.addProperty("op", op);
		if (session != null) {
			req.addProperty("session", session);
		}
		HttpURLConnection c = open(base + "/im/api");
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setReadTimeout((int) ImRelay.POLL_MILLIS + 15000);
		c.setRequestProperty("Content-Type", "application/json;charset=utf-8");
		try (OutputStream out = c.getOutputStream()) {
			out.write(req.toString().getBytes(StandardCharsets.UTF_8));
		}
		JsonObject r = JsonParser.parseString(new String(read(c, null), StandardCharsets.UTF_8)).getAsJsonObject();
		int code = r.get("code").getAsInt();
		if (code != 200) {
			throw new RelayError(code, r.has("msg") ? r.get("msg").getAsString() : "error " + code);
		}
		return r;
	}

	/** Uploads the bytes as a file named name; returns its URL. */
	public String upload(byte[] data, String name, Progress progress) throws IOException {
		HttpURLConnection c = open(fileBase + "/im/file?session=" + URLEncoder.encode(session == null ? "" : session, "UTF-8")
				+ "&name=" + URLEncoder.encode(name, "UTF-8"));
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setFixedLengthStreamingMode(data.length);
		try (OutputStream out = c.getOutputStream()) {
			int step = Math.max(data.length / 10, 1024);
			for (int off = 0; off < data.length; off += step) {
				int n = Math.min(step, data.length - off);
				out.write(data, off, n);
				if (progress != null) {
					progress.onProgress(data.length, off + n);
				}
			}
		}
		JsonObject r = JsonParser.parseString(new String(read(c, null), StandardCharsets.UTF_8)).getAsJsonObject();
		if (r.get("code").getAsInt() != 200) {
			throw new RelayError(r.get("code").getAsInt(), "upload refused");
		}
		return fileBase + r.get("url").getAsString();
	}

	/** The file's bytes at url (an upload's answer). */
	public byte[] download(String url, Progress progress) throws IOException {
		return read(open(url), progress);
	}

	private static byte[] read(HttpURLConnection c, Progress progress) throws IOException {
		int status = c.getResponseCode();
		if (status != 200) {
			throw new RelayError(status, "HTTP " + status + " for " + c.getURL());
		}
		int total = c.getContentLength();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (InputStream in = c.getInputStream()) {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				bytes.write(buf, 0, n);
				if (progress != null) {
					progress.onProgress(total, bytes.size());
				}
			}
		}
		return bytes.toByteArray();
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		if (c instanceof HttpsURLConnection) {
			((HttpsURLConnection) c).setSSLSocketFactory(trustAll());
			((HttpsURLConnection) c).setHostnameVerifier((h, s) -> true);
		}
		c.setConnectTimeout(10000);
		return c;
	}

	private static synchronized SSLSocketFactory trustAll() throws IOException {
		if (sslFactory == null) {
			try {
				SSLContext ctx = SSLContext.getInstance("TLS");
				ctx.init(null, new TrustManager[] { new X509TrustManager() {
					@Override
					public void checkClientTrusted(X509Certificate[] chain, String authType) {
					}

					@Override
					public void checkServerTrusted(X509Certificate[] chain, String authType) {
					}

					@Override
					public X509Certificate[] getAcceptedIssuers() {
						return new X509Certificate[0];
					}
				} }, null);
				sslFactory = ctx.getSocketFactory();
			} catch (Exception e) {
				throw new IOException(e);
			}
		}
		return sslFactory;
	}
}
