/*
 * Stand-in for the company's MA server that the app signs in to (not served): one small program,
 * in memory, seeded from stubs/standin/seed.json (company id, org tree, accounts, latest client).
 * It answers from its own state: sessions made at LOGIN and ended at LOGOUT, identify codes made
 * per session (printed to the log for a tester), passwords changed by RESETPASSWORD.
 * HTTPS with a self-signed certificate made at start (the app's TrustAllSSLSocketFactory accepts it).
 *   POST /services/ma      JSON body, "cmd" header (plus "ecid" and "sessionid")
 *   GET  /clientdownload?file=NAME   the seed's client package (bytes made at start)
 * It grants no licence module. Start: StandInServer [port, default 8443]; seed file from the
 * system property standin.seed (default stubs/standin/seed.json).
 */
package com.welmerex.standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {

	static class Seed {
		String ecid;
		int sessiontimeoutminutes = 30;
		Client client;
		List<Group> org = new ArrayList<Group>();
		List<Account> accounts = new ArrayList<Account>();
		JsonObject startupimages;
		Map<String, String> servers = new HashMap<String, String>();
		Policy policy = new Policy();
		/** The workbench banners: logoimage, logoclick (an http URL or "app://id:type"); "{host}" is the address the app used. */
		JsonArray logos = new JsonArray();
		/** Where the app reads the org (contact.getdatatype): "0" its local contact database, "1" the server. */
		String contactdatatype = "0";
	}

	/** The company's sign-in policy: may the app keep the password, for how many hours (-1 = no limit), is the feedback row hidden ("1"). */
	static class Policy {
		String rememberpasswd = "1";
		int clientautologinvalidtime = -1;
		String hideopinion = "0";
		/** The location report policy: islocation, immediately ("1" = yes), interval in minutes; none = no reports. */
		JsonObject location;
		/** "0" no management, "1" managed, "2" managed and the app reports its MDM state. */
		String mdmstatus = "0";
	}

	static class Client {
		String version, minversion, releasenotes, file;
		int size = 65536;
	}

	static class Group {
		String id, name, parentid;
	}

	static class Account {
		String loginid, password, name, phone, groupid;
		boolean needbindphone, needidentifycode;
		/** The device that signs in next is to be wiped (once). */
		boolean wipe;
	}

	static class Session {
		String id, loginid, encrykey, checkedCode, secrettoken;
		long lastUsed;
	}

	/** An identify code sent to a phone. */
	static class Code {
		String loginid, phone, code;
	}

	/** A refused request: the JSON answer (resultcode other than "0") to send instead. */
	static class Refusal extends RuntimeException {
		final JsonObject reply = new JsonObject();

		Refusal(String code, String message) {
			super(message);
			reply.addProperty("resultcode", code);
			reply.addProperty("resultmessage", message);
		}
	}

	final Seed seed;
	private final HttpsServer server;
	private final byte[] clientPackage;
	private final byte[] pwdKey;
	private final SecureRandom random = new SecureRandom();
	private final Map<String, Session> sessions = new HashMap<String, Session>();
	/** Identify codes by owner (session id, or login id when signed out) + "|" + type. */
	private final Map<String, Code> codes = new HashMap<String, Code>();
	/** Forgotten-password reload ids -> login id. */
	private final Map<String, String> reloadIds = new HashMap<String, String>();

	public static void main(String[] args) throws Exception {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 8443);
	}

	public static StandInServer start(int port) throws Exception {
		return start(port, Paths.get(System.getProperty("standin.seed", "stubs/standin/seed.json")));
	}

	public static StandInServer start(int port, Path seedFile) throws Exception {
		return new StandInServer(port, new Gson().fromJson(Files.readString(seedFile), Seed.class));
	}

	private StandInServer(int port, Seed seed) throws Exception {
		this.seed = seed;
		// the password key of the app's own com.welmerex.util.KAesUtil
		Field key = com.welmerex.util.KAesUtil.class.getDeclaredField("KEY");
		key.setAccessible(true);
		pwdKey = ((String) key.get(null)).getBytes(StandardCharsets.UTF_8);
		clientPackage = makeClientPackage(seed.client);
		server = HttpsServer.create(new InetSocketAddress(port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(selfSignedContext()));
		server.createContext("/services/ma", this::handleMa);
		server.createContext("/clientdownload", this::handleDownload);
		MosApi.register(server, seed, MaUserApi.of(this));
		ImRelay.register(server, seed);
		server.createContext("/mos/content", ex -> MaNoticeApi.of(seed).sendArticle(ex));
		QzApi.register(server, seed, this::loginOfToken);
		MaMediaApi.register(server);
		MaAppApi.of(this, server);
		server.createContext("/", ex -> {
			log("no such path: " + ex.getRequestMethod() + " " + ex.getRequestURI());
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		});
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		log("MA server of company \"" + seed.ecid + "\" on https://0.0.0.0:" + getPort()
				+ " (" + seed.accounts.size() + " accounts)");
	}

	/** The login id of the session that got this secrettoken at login, or null. */
	private synchronized String loginOfToken(String token) {
		for (Session s : sessions.values()) {
			if (token.equals(s.secrettoken)) {
				return s.loginid;
			}
		}
		return null;
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		PushApi.stop(this);
		server.stop(0);
		((java.util.concurrent.ExecutorService) server.getExecutor()).shutdownNow();
	}

	// ---- transport

	private static SSLContext selfSignedContext() throws Exception {
		File store = File.createTempFile("standin", ".p12");
		store.delete();
		char[] pass = "standin".toCharArray();
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool",
				"-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048",
				"-validity", "3650", "-dname", "CN=standin", "-storetype", "PKCS12",
				"-keystore", store.getPath(), "-storepass", "standin", "-keypass", "standin")
				.redirectErrorStream(true).start();
		String out = new String(keytool.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		if (keytool.waitFor() != 0) {
			throw new IOException("keytool failed: " + out);
		}
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(store)) {
			ks.load(in, pass);
		}
		store.delete();
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pass);
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}

	private void handleMa(HttpExchange ex) throws IOException {
		Headers h = ex.getRequestHeaders();
		String cmd = h.getFirst("cmd");
		String body = new String(MaUserApi.body(ex), StandardCharsets.UTF_8);
		JsonObject reply;
		try {
			if (!"POST".equals(ex.getRequestMethod())) {
				throw new Refusal("-1", "POST only");
			}
			JsonObject req = body.isBlank() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
			synchronized (this) {
				reply = answer(cmd, h, req);
				if ("LOGIN".equals(cmd)) PushApi.of(this).signedIn(reply, h.getFirst("Host"), ex.getRemoteAddress());
			}
			reply.addProperty("resultcode", "0");
			reply.addProperty("resultmessage", "OK");
		} catch (Refusal r) {
			reply = r.reply;
		} catch (RuntimeException e) {
			reply = new Refusal("-1", "Bad request: " + e).reply;
		}
		log(cmd + " -> " + reply.get("resultcode").getAsString() + " " + reply.get("resultmessage").getAsString());
		send(ex, 200, "application/json;charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
	}

	private void handleDownload(HttpExchange ex) throws IOException {
		String file = query(ex.getRequestURI().getRawQuery()).get("file");
		if (MaUserApi.of(this).sendPhoto(ex, file)) return;
		if (MaNoticeApi.of(seed).sendFile(ex, query(ex.getRequestURI().getRawQuery()))) return;
		if (seed.client != null && seed.client.file.equals(file)) {
			log("clientdownload " + file + " (" + clientPackage.length + " bytes)");
			send(ex, 200, "application/vnd.android.package-archive", clientPackage);
		} else {
			log("clientdownload: no such file: " + ex.getRequestURI().getRawQuery());
			send(ex, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, data.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(data);
		}
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> map = new HashMap<String, String>();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return map;
	}

	// ---- the MA commands

	private JsonObject answer(String cmd, Headers h, JsonObject req) {
		switch (cmd == null ? "" : cmd) {
		case "LOGIN":
			return login(req, h.getFirst("Host"));
		case "DATAAUTH": {
			JsonObject r = new JsonObject();
			r.addProperty("encrykey", session(h).encrykey);
			return r;
		}
		case "LOGOUT": {
			// ending a session this server does not hold (e.g. one of the server the app used
			// before its settings changed) leaves nothing to do
			Session s = sessions.remove(h.getFirst("sessionid"));
			if (s != null) {
				codes.keySet().removeIf(k -> k.startsWith(s.id + "|"));
				log("session of " + s.loginid + " ended");
			}
			return new JsonObject();
		}
		case "GETLATESTCLIENT": {
			session(h);
			JsonObject r = new JsonObject();
			r.addProperty("isupdateclient", Integer.parseInt(updateFlag(str(req, "clientversion"))));
			r.addProperty("updateurl", "file=" + seed.client.file);
			r.addProperty("releasenotes", seed.client.releasenotes);
			r.addProperty("latestversion", seed.client.version);
			return r;
		}
		case "GETSTARTUPIMAGE": {
			session(h);
			JsonObject r = new JsonObject();
			JsonObject images = seed.startupimages == null ? new JsonObject() : seed.startupimages;
			r.add("images", images.has("images") ? images.get("images").deepCopy() : new JsonArray());
			r.add("defaultimages", images.has("defaultimages") ? images.get("defaultimages").deepCopy() : new JsonArray());
			return r;
		}
		case "GETIDENTIFYCODE":
			return getIdentifyCode(h, req);
		case "CHECKIDENTIFYCODE":
			return checkIdentifyCode(h, req);
		case "RESETPASSWORD": {
			String loginid = reloadIds.remove(str(req, "reloadid"));
			String password = decrypt(str(req, "encryptpwd"));
			if (loginid == null || password.isEmpty()) {
				throw new Refusal("-1", "The password cannot be reset: check the identify code again");
			}
			account(loginid).password = password;
			log("password of " + loginid + " reset");
			return new JsonObject();
		}
		case "CHECKAPPINFO": case "GETAPPDOWNLOADURL": case "GETAPPDOWNLOADURLFORPUSH": case "GETAPPUPDATELIST": case "GETAPPCATEGORY": case "GETAPPLIST": case "GETAPPLISTBYCATEGORY": case "GETAPPLISTFORKEYWORD": case "GETAPPDETAILS": case "GETAPPEVALUATION": return MaAppApi.of(this, server).answer(cmd, session(h).loginid, h.getFirst("Host"), req);
		default:
			if (MaNoticeApi.handles(cmd)) return MaNoticeApi.of(seed).answer(cmd, session(h).loginid, req, MaAppApi.of(this, server), h.getFirst("Host"));
			if (MaLocationApi.handles(cmd)) return MaLocationApi.of(this).answer(session(h).loginid, req);
			if (MaUserApi.handles(cmd, h)) return MaUserApi.of(this).answer(cmd, h, req, seed, account(session(h).loginid));
			throw new Refusal("-1", "Unknown command: " + cmd);
		}
	}

	private JsonObject login(JsonObject req, String host) {
		if (!seed.ecid.equals(str(req, "ecid"))) {
			throw new Refusal("-1", "Unknown company id: " + str(req, "ecid"));
		}
		Account a = account(str(req, "loginname"));
		if ("1".equals(str(req, "logintype"))) {
			// sign-in by SMS: the code sent for type "3" to this account's phone
			Code c = a == null ? null : codes.get(a.loginid + "|3");
			String phone = str(req, "identifycodephonenumber");
			if (c == null || phone.isEmpty() || !c.phone.endsWith(phone) || !c.code.equals(str(req, "identifycode"))) {
				throw new Refusal("-1", "Wrong identify code");
			}
			codes.remove(a.loginid + "|3");
		} else if (a == null || !a.password.equals(decrypt(str(req, "encryptpwd")))) {
			throw new Refusal("-1", "Wrong account or password");
		}
		if (a.wipe) {
			a.wipe = false;
			throw new Refusal("2", "This device is wiped by the administrator");
		}
		Session s = new Session();
		s.id = token(16);
		s.loginid = a.loginid;
		s.encrykey = token(8);
		s.lastUsed = System.currentTimeMillis();
		sessions.put(s.id, s);
		log("session of " + a.loginid + " started");

		String update = updateFlag(str(req, "clientversion"));
		JsonObject policy = new JsonObject();
		policy.addProperty("isupdateclient", update);
		if (!"2".equals(update)) {
			policy.addProperty("updateurl", "file=" + seed.client.file);
			policy.addProperty("releasenotes", seed.client.releasenotes);
		}
		policy.addProperty("rememberpasswd", seed.policy.rememberpasswd);
		policy.addProperty("clientautologinvalidtime", String.valueOf(seed.policy.clientautologinvalidtime));
		policy.addProperty("mdmstatus", seed.policy.mdmstatus);
		policy.addProperty("offlinelogin", "0");
		policy.addProperty("hideopinion", seed.policy.hideopinion);
		if (seed.policy.location != null) policy.add("location", seed.policy.location);
		JsonObject servers = new JsonObject();
		String hp = host == null ? "localhost:" + getPort() : host;
		for (Map.Entry<String, String> e : seed.servers.entrySet()) {
			servers.addProperty(e.getKey(), e.getValue().replace("{host}", hp)
					.replace("{hostname}", hp.replaceFirst(":\\d+$", "")).replace("{port}", hp.replaceFirst("^.*:", "")));
		}
		boolean bound = a.phone != null && !a.phone.isEmpty();
		JsonObject r = new JsonObject();
		r.addProperty("sessionid", s.id);
		r.addProperty("loginid", a.loginid);
		r.addProperty("username", a.name);
		r.addProperty("bindphone", bound ? a.phone : "");
		// "1" the account must bind a phone first, "2" a phone is bound, "0" none and none needed
		r.addProperty("needbindphone", bound ? "2" : a.needbindphone ? "1" : "0");
		r.addProperty("needidentifycode", a.needidentifycode ? "1" : "0");
		r.addProperty("secrettoken", s.secrettoken = token(16));
		r.addProperty("tokentimeout", String.valueOf(seed.sessiontimeoutminutes * 60));
		r.add("policy", policy);
		r.add("logos", JsonParser.parseString(seed.logos.toString().replace("{host}", hp)));
		FhimImServer.of(seed).addServers(servers, host);
		r.add("servers", servers);
		return r;
	}

	/**
	 * Types: "1" bind a phone, "5" change the bound phone (checkcode = the code that validated the
	 * old one), "3" sign in by SMS, "6" forgotten password; anything else validates the bound phone.
	 */
	private JsonObject getIdentifyCode(Headers h, JsonObject req) {
		String type = str(req, "type");
		String phone = str(req, "phonenumber");
		Account a;
		String owner;
		if ("3".equals(type) || "6".equals(type)) {
			a = byPhone(phone);
			if (a == null) {
				throw new Refusal("-1", "No account has this phone number");
			}
			owner = a.loginid;
		} else {
			Session s = session(h);
			a = account(s.loginid);
			owner = s.id;
			if ("1".equals(type) || "5".equals(type)) {
				if (byPhone(phone) != null) {
					throw new Refusal("-1", "This phone number is already bound");
				}
				if ("5".equals(type) && (s.checkedCode == null || !s.checkedCode.equals(str(req, "checkcode")))) {
					throw new Refusal("-1", "Validate the bound phone first");
				}
			} else {
				type = "2";
				if (byPhone(phone) != a) {
					throw new Refusal("-1", "This is not the bound phone number");
				}
			}
		}
		Code c = new Code();
		c.loginid = a.loginid;
		c.phone = phone;
		c.code = String.format("%06d", random.nextInt(1000000));
		codes.put(owner + "|" + type, c);
		log("identify code for " + a.loginid + " to " + phone + " (type " + type + "): " + c.code);
		JsonObject r = new JsonObject();
		r.addProperty("loginid", a.loginid);
		r.addProperty("time", "60");
		return r;
	}

	private JsonObject checkIdentifyCode(Headers h, JsonObject req) {
		String type = str(req, "type");
		boolean signedOut = "3".equals(type) || "6".equals(type);
		Session s = signedOut ? null : session(h);
		if (!signedOut && !"1".equals(type) && !"5".equals(type)) {
			type = "2";
		}
		String key = (signedOut ? str(req, "loginid") : s.id) + "|" + type;
		Code c = codes.get(key);
		if (c == null || !c.phone.equals(str(req, "phonenumber")) || !c.code.equals(str(req, "identifycode"))) {
			throw new Refusal("-1", "Wrong identify code");
		}
		JsonObject r = new JsonObject();
		if ("3".equals(type)) {
			return r; // the code stays for the SMS sign-in
		}
		codes.remove(key);
		if (signedOut) {
			String reloadid = token(16);
			reloadIds.put(reloadid, c.loginid);
			r.addProperty("reloadid", reloadid);
		} else {
			s.checkedCode = c.code;
			if (!"2".equals(type)) {
				account(c.loginid).phone = c.phone;
				log(c.loginid + " bound phone " + c.phone);
			}
		}
		return r;
	}

	/** The administrator orders the wipe of the device that signs in next as this account. */
	public synchronized void wipe(String loginid) {
		account(loginid).wipe = true;
	}

	/** The identify code waiting for the account (the one it logged), for a tester to type in. */
	public synchronized String identifyCode(String loginid) {
		for (Code c : codes.values()) {
			if (c.loginid.equals(loginid)) {
				return c.code;
			}
		}
		return null;
	}

	// ---- state helpers

	/** The live session of the request; an unknown one answers -100, an expired one 1021. */
	private Session session(Headers h) {
		Session s = sessions.get(h.getFirst("sessionid"));
		long now = System.currentTimeMillis();
		if (s == null) {
			throw new Refusal("-100", "Session unknown: sign in again");
		}
		if (now - s.lastUsed > seed.sessiontimeoutminutes * 60000L) {
			sessions.remove(s.id);
			throw new Refusal("1021", "Session expired: sign in again");
		}
		s.lastUsed = now;
		return s;
	}

	private Account account(String loginid) {
		for (Account a : seed.accounts) {
			if (a.loginid.equals(loginid)) {
				return a;
			}
		}
		return null;
	}

	/** The account whose phone the number ends with (the app sends it with its country prefix). */
	private Account byPhone(String number) {
		for (Account a : seed.accounts) {
			if (a.phone != null && !a.phone.isEmpty() && number.endsWith(a.phone)) {
				return a;
			}
		}
		return null;
	}

	/** "0" a newer client exists, "1" the client is older than the minimum and must update, "2" none. */
	private String updateFlag(String clientVersion) {
		if (seed.client == null) {
			return "2";
		}
		if (compareVersions(clientVersion, seed.client.minversion) < 0) {
			return "1";
		}
		return compareVersions(clientVersion, seed.client.version) < 0 ? "0" : "2";
	}

	private static int compareVersions(String a, String b) {
		String[] x = a == null ? new String[0] : a.split("\\.");
		String[] y = b == null ? new String[0] : b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Integer.compare(number(x, i), number(y, i));
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	private static int number(String[] parts, int i) {
		String digits = i < parts.length ? parts[i].replaceAll("\\D", "") : "";
		return digits.isEmpty() ? 0 : Integer.parseInt(digits);
	}

	/** The password as the app's KAesUtil encrypted it (AES with its key, Base64). */
	private String decrypt(String encryptpwd) {
		try {
			return new String(com.welmerex.pushsdk.utils.KAesUtil.decrypt(pwdKey,
					Base64.getDecoder().decode(encryptpwd)), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return "";
		}
	}

	private String token(int bytes) {
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02x", x));
		}
		return sb.toString();
	}

	private static String str(JsonObject o, String name) {
		JsonElement e = o.get(name);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	/** A small zip standing in for the client package of the seed's version. */
	private static byte[] makeClientPackage(Client client) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			zip.putNextEntry(new ZipEntry("standin-client.txt"));
			zip.write(("Stand-in client " + (client == null ? "" : client.version) + "\n").getBytes(StandardCharsets.UTF_8));
			zip.putNextEntry(new ZipEntry("filler.bin"));
			byte[] filler = new byte[client == null ? 0 : client.size];
			new java.util.Random(client == null ? 0 : client.size).nextBytes(filler);
			zip.write(filler);
		}
		return bytes.toByteArray();
	}

	private static void log(String message) {
		System.out.println("[standin] " + message);
	}
}
