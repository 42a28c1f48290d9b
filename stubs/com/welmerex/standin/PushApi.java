/*
 * Stand-in for the company's push server (PNS, not served): in memory, beside the MA server.
 *   HTTP (plain) on its own port:
 *     POST /services/register        XML <request><pushtype/><msisdn/><esn/></request>, headers esn, imsi
 *     POST /services/subregister     XML <request><subappid/><tag/></request>
 *     POST /services/subunregister
 *     GET  /services/mdmcommand      header esn: the MDM orders waiting for the device, one a line
 *   answers <result><resultcode/><msg/><defaulttype/></result> ("0" ok, "1" + defaulttype: use that type).
 *   TCP on its own port: frames of a 2-byte big-endian total length, a command byte and the payload,
 *   AES/ECB/PKCS5 with the push client's key. 'F' login (imei|imsi||package|wifi|cmcc) is answered
 *   with 'L' ("L" + seconds to keep the connection); each push waiting for the device's account goes
 *   as 'P' ("content##msgId##type") until the client acks it with 'C' ("$" + msgId).
 * A device belongs to the account last signed in to the MA server from its address. Other parts of
 * the server queue pushes with push(), notice(), systemMessage(), appToInstall() and wipe().
 */
package com.welmerex.standin;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PushApi {

	/** The AES key the app's push client (TCPPushConnection) is built with. */
	static final byte[] KEY = System.getProperty("standin.pushkey", "YOUR_AES_KEY_16B").getBytes(StandardCharsets.UTF_8);
	/** Seconds a client keeps its connection open after the login answer. */
	static final int KEEP_SECONDS = 60;

	private static final Map<StandInServer, PushApi> APIS = new HashMap<StandInServer, PushApi>();

	/** A queued push: content##id##type. */
	static class Push {
		String id, content, type;
	}

	static class Device {
		String esn, imsi, loginid, pushtype;
		List<String> subapps = new ArrayList<String>();
		Connection conn;
	}

	private final StandInServer server;
	private final HttpServer http;
	private final ServerSocket tcp;
	private int nextId = 1;
	private final Map<InetAddress, String> signedIn = new HashMap<InetAddress, String>();
	private final Map<String, Device> devices = new HashMap<String, Device>();
	private final Map<String, List<Push>> queues = new HashMap<String, List<Push>>();
	private final Map<String, List<String>> mdmOrders = new HashMap<String, List<String>>();

	public static synchronized PushApi of(StandInServer server) {
		PushApi api = APIS.get(server);
		if (api == null) {
			try {
				api = new PushApi(server);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			APIS.put(server, api);
		}
		return api;
	}

	static synchronized void stop(StandInServer server) {
		PushApi api = APIS.remove(server);
		if (api != null) {
			api.http.stop(0);
			((java.util.concurrent.ExecutorService) api.http.getExecutor()).shutdownNow();
			try {
				api.tcp.close();
			} catch (IOException e) {
			}
		}
	}

	private PushApi(StandInServer server) throws IOException {
		this.server = server;
		http = HttpServer.create(new InetSocketAddress(0), 0);
		http.createContext("/services/", this::handleHttp);
		http.setExecutor(Executors.newCachedThreadPool());
		http.start();
		tcp = new ServerSocket(0);
		Thread accept = new Thread(this::accept, "standin-push-tcp");
		accept.setDaemon(true);
		accept.start();
		log("push server: http port " + http.getAddress().getPort() + ", tcp port " + tcp.getLocalPort());
	}

	public int httpPort() {
		return http.getAddress().getPort();
	}

	public int tcpPort() {
		return tcp.getLocalPort();
	}

	/**
	 * After a sign-in to the MA server: the device at that address now belongs to the account, and
	 * the answer's server list gets this server's addresses ({pnshttp}, {pnstcp}) on the host the app used.
	 */
	synchronized void signedIn(JsonObject reply, String host, InetSocketAddress from) {
		if (!reply.has("loginid")) {
			return;
		}
		signedIn.put(from.getAddress(), reply.get("loginid").getAsString());
		String name = host == null ? "localhost" : host.replaceAll(":\\d+$", "");
		JsonObject servers = reply.getAsJsonObject("servers");
		for (String key : servers.keySet()) {
			servers.addProperty(key, servers.get(key).getAsString()
					.replace("{pnshttp}", name + ":" + http.getAddress().getPort())
					.replace("{pnstcp}", name + ":" + tcp.getLocalPort()));
		}
	}

	// ---- what other parts of the server queue

	/** Queues a push of the given type for each device of the account; returns its id. */
	public synchronized String push(String loginid, String type, String content) {
		Push p = new Push();
		p.id = "m" + nextId++;
		p.type = type;
		p.content = content;
		queues.computeIfAbsent(loginid, k -> new ArrayList<Push>()).add(p);
		log("push " + p.id + " " + type + " queued for " + loginid);
		for (Device d : devices.values()) {
			if (loginid.equals(d.loginid) && d.conn != null) {
				d.conn.send(p);
			}
		}
		return p.id;
	}

	/** A new notice ("ark_affiche"): one of the notices part's notices, announced by the push. */
	public String notice(String loginid, String title) {
		MaNoticeApi.of(server.seed).notice(title, "Push");
		JsonObject o = new JsonObject();
		o.addProperty("title", title);
		return push(loginid, "ark_affiche", o.toString());
	}

	/** A system message to the account: kept by the notices part for GETMESSAGELIST, announced by an "ark_notify" push. */
	public String systemMessage(String loginid, String title, String content, String source) {
		MaNoticeApi.of(server.seed).systemMessage(loginid, title, content, source);
		JsonObject o = new JsonObject();
		o.addProperty("title", title);
		o.addProperty("titlehead", source);
		return push(loginid, "ark_notify", o.toString());
	}

	/** Asks the account's devices to install (or, with install false, remove) an app. */
	public String appToInstall(String loginid, String appid, String apptype, String appversion, String title, boolean install) {
		JsonObject o = new JsonObject();
		o.addProperty("title", title);
		o.addProperty("titlehead", title);
		o.addProperty("appid", appid);
		o.addProperty("apptype", apptype);
		o.addProperty("appversion", appversion);
		o.addProperty("operation", install ? "1" : "2");
		return push(loginid, "ark_appinstall", o.toString());
	}

	/** Orders the account's devices wiped: an MDM order, announced by an "ark_mdm" push. */
	public String wipe(String loginid) {
		synchronized (this) {
			mdmOrders.computeIfAbsent(loginid, k -> new ArrayList<String>()).add("wipe");
		}
		return push(loginid, "ark_mdm", "wipe");
	}

	/** The pushes not yet acknowledged by any device of the account. */
	public synchronized List<String> waiting(String loginid) {
		List<String> ids = new ArrayList<String>();
		for (Push p : queues.getOrDefault(loginid, new ArrayList<Push>())) {
			ids.add(p.id);
		}
		return ids;
	}

	/** Whether a device of the account is registered, and connected if connected is true. */
	public synchronized boolean hasDevice(String loginid, boolean connected) {
		for (Device d : devices.values()) {
			if (loginid.equals(d.loginid) && (!connected || d.conn != null)) {
				return true;
			}
		}
		return false;
	}

	// ---- HTTP

	private void handleHttp(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String esn = ex.getRequestHeaders().getFirst("esn");
		byte[] body = ex.getRequestBody().readAllBytes();
		String reply;
		synchronized (this) {
			Device d = esn == null ? null : devices.get(esn);
			if (path.equals("/services/mdmcommand")) {
				List<String> orders = d == null || d.loginid == null ? null : mdmOrders.remove(d.loginid);
				reply = orders == null ? "" : String.join("\n", orders);
				log("mdmcommand " + esn + " -> " + reply.replace('\n', ' '));
				send(ex, 200, "text/plain", reply);
				return;
			}
			Element req = parse(body);
			if (req == null || esn == null || esn.isEmpty()) {
				reply = result("-1", "Bad request", null);
			} else if (path.equals("/services/register")) {
				String type = text(req, "pushtype");
				String loginid = signedIn.get(ex.getRemoteAddress().getAddress());
				if (!"TCP".equalsIgnoreCase(type)) {
					reply = result("1", "Push type " + type + " is not served", "TCP");
				} else if (loginid == null) {
					reply = result("-1", "No account signed in from this device", null);
				} else {
					if (d == null) {
						d = new Device();
						d.esn = esn;
						devices.put(esn, d);
					}
					d.imsi = ex.getRequestHeaders().getFirst("imsi");
					d.pushtype = type;
					d.loginid = loginid;
					reply = result("0", "OK", null);
					log("device " + esn + " registered for " + loginid);
				}
			} else if (d == null) {
				reply = result("-1", "Device not registered", null);
			} else if (path.equals("/services/subregister")) {
				if (!d.subapps.contains(text(req, "subappid"))) {
					d.subapps.add(text(req, "subappid"));
				}
				reply = result("0", "OK", null);
			} else if (path.equals("/services/subunregister")) {
				reply = d.subapps.remove(text(req, "subappid")) ? result("0", "OK", null)
						: result("-1", "Sub application not registered", null);
			} else {
				send(ex, 404, "text/plain", "not found");
				return;
			}
		}
		send(ex, 200, "text/xml;charset=UTF-8", reply);
	}

	private static String result(String code, String msg, String defaulttype) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><result><resultcode>" + code + "</resultcode><msg>" + msg
				+ "</msg>" + (defaulttype == null ? "" : "<defaulttype>" + defaulttype + "</defaulttype>") + "</result>";
	}

	private static Element parse(byte[] xml) {
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			return dbf.newDocumentBuilder().parse(new ByteArrayInputStream(xml)).getDocumentElement();
		} catch (Exception e) {
			return null;
		}
	}

	private static String text(Element root, String name) {
		NodeList list = root.getElementsByTagName(name);
		return list.getLength() == 0 ? "" : list.item(0).getTextContent();
	}

	private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
		byte[] data = text.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, data.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(data);
		}
	}

	// ---- TCP

	private void accept() {
		while (!tcp.isClosed()) {
			try {
				Socket s = tcp.accept();
				Thread t = new Thread(new Connection(s)::run, "standin-push-conn");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				// closed
			}
		}
	}

	static byte[] frame(char cmd, byte[] payload) {
		int len = 3 + payload.length;
		byte[] f = new byte[len];
		f[0] = (byte) (len >> 8);
		f[1] = (byte) len;
		f[2] = (byte) cmd;
		System.arraycopy(payload, 0, f, 3, payload.length);
		return f;
	}

	static byte[] aes(int mode, byte[] data) throws Exception {
		Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
		c.init(mode, new SecretKeySpec(KEY, "AES"));
		return c.doFinal(data);
	}

	class Connection {
		final Socket socket;
		Device device;

		Connection(Socket socket) {
			this.socket = socket;
		}

		void run() {
			try (Socket s = socket) {
				DataInputStream in = new DataInputStream(s.getInputStream());
				while (true) {
					int len = in.readUnsignedShort();
					if (len < 3) {
						throw new IOException("bad frame length " + len);
					}
					char cmd = (char) in.readByte();
					byte[] payload = new byte[len - 3];
					in.readFully(payload);
					String text = new String(aes(Cipher.DECRYPT_MODE, payload), StandardCharsets.UTF_8);
					if (cmd == 'F') {
						login(text.split("\\|", -1)[0]);
					} else if (cmd == 'C' && device != null && text.startsWith("$")) {
						acked(text.substring(1));
					} else {
						throw new IOException("unexpected frame " + cmd);
					}
				}
			} catch (Exception e) {
				log("push connection closed: " + e.getMessage());
			} finally {
				synchronized (PushApi.this) {
					if (device != null && device.conn == this) {
						device.conn = null;
					}
				}
			}
		}

		private void login(String imei) throws Exception {
			synchronized (PushApi.this) {
				device = devices.get(imei);
				if (device == null || device.loginid == null) {
					throw new IOException("device " + imei + " not registered");
				}
				device.conn = this;
				log("device " + imei + " of " + device.loginid + " connected");
				write(frame('L', aes(Cipher.ENCRYPT_MODE, ("L" + KEEP_SECONDS).getBytes(StandardCharsets.UTF_8))));
				for (Push p : queues.getOrDefault(device.loginid, new ArrayList<Push>())) {
					send(p);
				}
			}
		}

		private void acked(String id) {
			synchronized (PushApi.this) {
				List<Push> q = queues.getOrDefault(device.loginid, new ArrayList<Push>());
				if (q.removeIf(p -> p.id.equals(id))) {
					log("push " + id + " acknowledged by " + device.esn);
				}
			}
		}

		void send(Push p) {
			try {
				write(frame('P', aes(Cipher.ENCRYPT_MODE, (p.content + "##" + p.id + "##" + p.type).getBytes(StandardCharsets.UTF_8))));
			} catch (Exception e) {
				log("push " + p.id + " not sent: " + e.getMessage());
			}
		}

		private synchronized void write(byte[] frame) throws IOException {
			OutputStream out = socket.getOutputStream();
			out.write(frame);
			out.flush();
		}
	}

	private static void log(String message) {
		System.out.println("[standin] " + message);
	}
}
