/*
 * Stand-in for the Yuntongxun IM cloud (not served) behind the stand-in of its SDK
 * (com.yuntongxun.ecsdk): the IM relay of the stand-in server. It keeps the IM accounts (the seed's
 * accounts as loginid_ecid, the contact login's imAccount), their connections, the messages queued
 * for accounts that are offline, the groups and the uploaded files, in memory.
 *   POST /im/api   JSON {"op": ..., "session": ..., ...}; answers {"code":200,...} or {"code":N,"msg":...}
 *   POST /im/file?session=S&name=N   the file's bytes -> {"code":200,"url":...}
 *   GET  /im/file/ID                 the bytes
 * Ops: login (userid, appKey, token, device), logout, poll (long poll of the connection's events:
 * messages, group notices, "device" (another device of the account logged in or out), "kicked"), send, state (presence), devices (the account's other
 * devices), person (nick name), group (create, own, detail, members, invite, remove, delete, quit,
 * modify, option). The app key is "standin-" + ecid and the token the one the contact login hands out.
 */
package com.welmerex.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class ImRelay {
	/** Error codes of the relay (the SDK's own numbers where the app tests one). */
	static final int OK = 200, KICKED = 175004, BAD_LOGIN = 520001, NO_SESSION = 520002, NO_GROUP = 590010,
			NOT_OWNER = 590017, NOT_MEMBER = 590018, NO_ACCOUNT = 520003, NO_FILE = 520004;
	/** How long a poll waits for an event. */
	static final long POLL_MILLIS = 5000;

	private static final Map<StandInServer.Seed, String> APP_TOKENS = new WeakHashMap<StandInServer.Seed, String>();
	private static final SecureRandom RANDOM = new SecureRandom();

	static class Conn {
		String id, account, device;
		final LinkedBlockingQueue<JsonObject> events = new LinkedBlockingQueue<JsonObject>();
		volatile boolean closed;
	}

	static class Group {
		String id, name, declare, owner, permission, scope, created;
		boolean discuss;
		final LinkedHashSet<String> members = new LinkedHashSet<String>();
		/** Members who silenced the group. */
		final LinkedHashSet<String> silenced = new LinkedHashSet<String>();
	}

	static class Refusal extends RuntimeException {
		final int code;

		Refusal(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	private final StandInServer.Seed seed;
	private final Map<String, Conn> conns = new LinkedHashMap<String, Conn>();
	private final Map<String, List<JsonObject>> offline = new HashMap<String, List<JsonObject>>();
	private final Map<String, Group> groups = new LinkedHashMap<String, Group>();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private final Map<String, String> nicks = new HashMap<String, String>();
	private int seq;

	private ImRelay(StandInServer.Seed seed) {
		this.seed = seed;
	}

	public static void register(HttpServer server, StandInServer.Seed seed) {
		ImRelay relay = new ImRelay(seed);
		server.createContext("/im/api", relay::handleApi);
		server.createContext("/im/file", relay::handleFile);
	}

	/** The IM app token of this server, as the contact login hands it out (im.apptoken). */
	static synchronized String appToken(StandInServer.Seed seed) {
		String token = APP_TOKENS.get(seed);
		if (token == null) {
			token = Long.toHexString(RANDOM.nextLong()) + Long.toHexString(RANDOM.nextLong());
			APP_TOKENS.put(seed, token);
		}
		return token;
	}

	// ---- transport

	private void handleApi(HttpExchange ex) throws IOException {
		JsonObject reply;
		String op = "";
		try {
			JsonObject req = JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
			op = str(req, "op");
			if ("poll".equals(op)) {
				reply = poll(req);
			} else {
				synchronized (this) {
					reply = answer(op, req);
				}
			}
			reply.addProperty("code", OK);
		} catch (Refusal r) {
			reply = new JsonObject();
			reply.addProperty("code", r.code);
			reply.addProperty("msg", r.getMessage());
		} catch (RuntimeException e) {
			reply = new JsonObject();
			reply.addProperty("code", 400);
			reply.addProperty("msg", "Bad request: " + e);
		}
		if (!"poll".equals(op) || reply.get("code").getAsInt() != OK) {
			log(op + " -> " + reply.get("code") + (reply.has("msg") ? " " + reply.get("msg").getAsString() : ""));
		}
		send(ex, 200, "application/json;charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
	}

	private void handleFile(HttpExchange ex) throws IOException {
		if ("POST".equals(ex.getRequestMethod())) {
			Map<String, String> q = query(ex.getRequestURI().getRawQuery());
			byte[] data = ex.getRequestBody().readAllBytes();
			JsonObject reply = new JsonObject();
			synchronized (this) {
				if (conns.get(q.get("session")) == null) {
					reply.addProperty("code", NO_SESSION);
				} else {
					String id = "f" + (++seq) + "_" + q.getOrDefault("name", "file").replaceAll("[^\\w.-]", "_");
					files.put(id, data);
					reply.addProperty("code", OK);
					reply.addProperty("url", "/im/file/" + id);
					log("file " + id + " stored (" + data.length + " bytes)");
				}
			}
			send(ex, 200, "application/json;charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
			return;
		}
		String id = ex.getRequestURI().getPath().substring("/im/file".length()).replaceFirst("^/", "");
		byte[] data;
		synchronized (this) {
			data = files.get(id);
		}
		if (data == null) {
			send(ex, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
		} else {
			send(ex, 200, "application/octet-stream", data);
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

	// ---- the ops

	/** Waits for the connection's events (outside the lock; "wait" shortens the wait); a kicked connection ends after its last events. */
	private JsonObject poll(JsonObject req) {
		Conn c;
		synchronized (this) {
			c = conns.get(str(req, "session"));
		}
		if (c == null) {
			throw new Refusal(NO_SESSION, "Not logged in");
		}
		JsonArray events = new JsonArray();
		try {
			long wait = req.has("wait") ? Math.min(req.get("wait").getAsLong(), POLL_MILLIS) : POLL_MILLIS;
			JsonObject first = c.events.poll(wait, TimeUnit.MILLISECONDS);
			if (first != null) {
				events.add(first);
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		JsonObject next;
		while ((next = c.events.poll()) != null) {
			events.add(next);
		}
		if (c.closed) {
			synchronized (this) {
				conns.remove(c.id);
			}
		}
		JsonObject r = new JsonObject();
		r.add("events", events);
		return r;
	}

	private JsonObject answer(String op, JsonObject req) {
		if ("login".equals(op)) {
			return login(req);
		}
		Conn me = conns.get(str(req, "session"));
		if (me == null || me.closed) {
			throw new Refusal(NO_SESSION, "Not logged in");
		}
		JsonObject r = new JsonObject();
		switch (op) {
		case "logout":
			me.closed = true;
			conns.remove(me.id);
			tellDevices(me, false);
			log(me.account + " (" + me.device + ") logged out");
			return r;
		case "send":
			return sendMessage(me, req.getAsJsonObject("message"));
		case "state": {
			JsonArray states = new JsonArray();
			for (JsonElement u : req.getAsJsonArray("users")) {
				JsonObject s = new JsonObject();
				s.addProperty("user", u.getAsString());
				s.addProperty("online", online(u.getAsString()));
				states.add(s);
			}
			r.add("states", states);
			return r;
		}
		case "devices": {
			JsonArray devices = new JsonArray();
			for (Conn c : conns.values()) {
				if (c != me && c.account.equals(me.account) && !c.closed) {
					JsonObject d = new JsonObject();
					d.addProperty("device", c.device);
					d.addProperty("online", true);
					devices.add(d);
				}
			}
			r.add("devices", devices);
			return r;
		}
		case "person":
			if (req.has("nick")) {
				nicks.put(me.account, str(req, "nick"));
			}
			r.addProperty("nick", nicks.getOrDefault(me.account, ""));
			return r;
		case "group":
			return group(me, req);
		default:
			throw new Refusal(400, "Unknown op: " + op);
		}
	}

	private JsonObject login(JsonObject req) {
		String userid = str(req, "userid");
		if (!("standin-" + seed.ecid).equals(str(req, "appKey")) || !appToken(seed).equals(str(req, "token"))) {
			throw new Refusal(BAD_LOGIN, "Wrong app key or token");
		}
		if (!isAccount(userid)) {
			throw new Refusal(BAD_LOGIN, "Unknown IM account: " + userid);
		}
		String device = str(req, "device").isEmpty() ? "ANDROID_PHONE" : str(req, "device");
		// one connection per account and device type: the newer login puts the older one out
		for (Conn c : conns.values()) {
			if (c.account.equals(userid) && c.device.equals(device) && !c.closed) {
				c.closed = true;
				JsonObject kicked = new JsonObject();
				kicked.addProperty("event", "kicked");
				c.events.add(kicked);
				log(userid + " (" + device + ") logged in elsewhere: the older connection is put out");
			}
		}
		Conn c = new Conn();
		c.id = Long.toHexString(RANDOM.nextLong()) + Long.toHexString(RANDOM.nextLong());
		c.account = userid;
		c.device = device;
		conns.put(c.id, c);
		tellDevices(c, true);
		List<JsonObject> queued = offline.remove(userid);
		JsonArray off = new JsonArray();
		if (queued != null) {
			queued.forEach(off::add);
		}
		log(userid + " (" + device + ") logged in, " + off.size() + " offline messages");
		JsonObject r = new JsonObject();
		r.addProperty("session", c.id);
		r.add("offline", off);
		return r;
	}

	/** The account's other connections hear that this device came online or went off. */
	private void tellDevices(Conn c, boolean online) {
		for (Conn other : conns.values()) {
			if (other != c && other.account.equals(c.account) && !other.closed && !other.device.equals(c.device)) {
				JsonObject e = new JsonObject();
				e.addProperty("event", "device");
				e.addProperty("device", c.device);
				e.addProperty("online", online);
				other.events.add(e);
			}
		}
	}

	private JsonObject sendMessage(Conn me, JsonObject m) {
		String to = str(m, "to");
		List<String> targets = new ArrayList<String>();
		Group g = groups.get(to);
		if (g != null) {
			if (!g.members.contains(me.account)) {
				throw new Refusal(NOT_MEMBER, "Not a member of group " + to);
			}
			targets.addAll(g.members);
			targets.remove(me.account);
		} else if (isAccount(to)) {
			targets.add(to);
		} else {
			throw new Refusal(NO_ACCOUNT, "No such account or group: " + to);
		}
		// the sender's own message id, as the SDK gives it at once; the relay makes one when none is given
		String id = str(m, "id").isEmpty() ? me.account + "-" + System.currentTimeMillis() + "-" + (++seq) : str(m, "id");
		long time = System.currentTimeMillis();
		for (String target : targets) {
			JsonObject out = m.deepCopy();
			out.addProperty("event", "message");
			out.addProperty("id", id);
			out.addProperty("from", me.account);
			out.addProperty("time", time);
			out.addProperty("session", g != null ? g.id : me.account);
			out.addProperty("nick", nicks.getOrDefault(me.account, ""));
			deliver(target, out, true);
		}
		log(me.account + " -> " + to + ": " + str(m, "type") + " " + id);
		JsonObject r = new JsonObject();
		r.addProperty("id", id);
		r.addProperty("time", time);
		return r;
	}

	/** Hands the event to each connection of the account; a message is kept for its next login when none is up. */
	private void deliver(String account, JsonObject event, boolean keepOffline) {
		boolean any = false;
		for (Conn c : conns.values()) {
			if (c.account.equals(account) && !c.closed) {
				c.events.add(event);
				any = true;
			}
		}
		if (!any && keepOffline) {
			offline.computeIfAbsent(account, k -> new ArrayList<JsonObject>()).add(event);
		}
	}

	private JsonObject group(Conn me, JsonObject req) {
		String action = str(req, "action");
		JsonObject r = new JsonObject();
		if ("create".equals(action)) {
			Group g = new Group();
			g.id = "g" + (8000000 + (++seq));
			g.name = str(req, "name");
			g.declare = str(req, "declare");
			g.permission = str(req, "permission");
			g.scope = str(req, "scope");
			g.discuss = req.has("discuss") && req.get("discuss").getAsBoolean();
			g.owner = me.account;
			g.created = String.valueOf(System.currentTimeMillis());
			g.members.add(me.account);
			groups.put(g.id, g);
			log(me.account + " created group " + g.id + " " + g.name);
			r.add("group", json(g, me.account));
			return r;
		}
		if ("own".equals(action)) {
			JsonArray list = new JsonArray();
			for (Group g : groups.values()) {
				if (g.members.contains(me.account)) {
					list.add(json(g, me.account));
				}
			}
			r.add("groups", list);
			return r;
		}
		Group g = groups.get(str(req, "groupId"));
		if (g == null) {
			throw new Refusal(NO_GROUP, "No such group: " + str(req, "groupId"));
		}
		switch (action) {
		case "detail":
			r.add("group", json(g, me.account));
			return r;
		case "members": {
			JsonArray list = new JsonArray();
			g.members.forEach(list::add);
			r.add("members", list);
			return r;
		}
		case "invite": {
			member(g, me);
			JsonArray added = new JsonArray();
			for (JsonElement e : req.getAsJsonArray("members")) {
				String m = e.getAsString();
				if (isAccount(m) && g.members.add(m)) {
					added.add(m);
				}
			}
			for (JsonElement e : added) {
				JsonObject n = notice("INVITE", g);
				n.addProperty("admin", me.account);
				n.addProperty("member", e.getAsString());
				n.addProperty("confirm", 1);
				n.addProperty("declared", g.declare);
				n.addProperty("dateCreated", Long.parseLong(g.created));
				n.addProperty("discuss", g.discuss);
				tell(g.members, me.account, n);
			}
			r.add("members", added);
			return r;
		}
		case "remove": {
			owner(g, me);
			String m = str(req, "member");
			if (!g.members.contains(m)) {
				throw new Refusal(NOT_MEMBER, m + " is not a member of " + g.id);
			}
			JsonObject n = notice("REMOVE_MEMBER", g);
			n.addProperty("member", m);
			tell(g.members, me.account, n);
			g.members.remove(m);
			return r;
		}
		case "delete":
			owner(g, me);
			tell(g.members, me.account, notice("DISMISS", g));
			groups.remove(g.id);
			return r;
		case "quit": {
			member(g, me);
			g.members.remove(me.account);
			JsonObject n = notice("QUIT", g);
			n.addProperty("member", me.account);
			tell(g.members, me.account, n);
			return r;
		}
		case "modify": {
			owner(g, me);
			JsonObject doc = new JsonObject();
			if (req.has("name") && !str(req, "name").equals(g.name)) {
				g.name = str(req, "name");
				doc.addProperty("groupName", g.name);
			}
			if (req.has("declare") && !str(req, "declare").equals(g.declare)) {
				g.declare = str(req, "declare");
				doc.addProperty("groupDeclared", g.declare);
			}
			JsonObject n = notice("MODIFY_GROUP", g);
			n.addProperty("member", me.account);
			n.addProperty("modifyDoc", doc.toString());
			tell(g.members, me.account, n);
			r.add("group", json(g, me.account));
			return r;
		}
		case "option":
			member(g, me);
			if ("SILENCE".equals(str(req, "rule"))) {
				g.silenced.add(me.account);
			} else {
				g.silenced.remove(me.account);
			}
			return r;
		default:
			throw new Refusal(400, "Unknown group action: " + action);
		}
	}

	private static void member(Group g, Conn me) {
		if (!g.members.contains(me.account)) {
			throw new Refusal(NOT_MEMBER, "Not a member of group " + g.id);
		}
	}

	private static void owner(Group g, Conn me) {
		if (!g.owner.equals(me.account)) {
			throw new Refusal(NOT_OWNER, "Only the owner may do this in group " + g.id);
		}
	}

	private static JsonObject notice(String type, Group g) {
		JsonObject n = new JsonObject();
		n.addProperty("event", "notice");
		n.addProperty("type", type);
		n.addProperty("groupId", g.id);
		n.addProperty("groupName", g.name);
		return n;
	}

	/** Group notices go to the members but the one who acted; like messages, they wait for an offline member. */
	private void tell(Collection<String> members, String actor, JsonObject notice) {
		for (String m : new ArrayList<String>(members)) {
			if (!m.equals(actor)) {
				deliver(m, notice, true);
			}
		}
	}

	private static JsonObject json(Group g, String viewer) {
		JsonObject o = new JsonObject();
		o.addProperty("groupId", g.id);
		o.addProperty("name", g.name);
		o.addProperty("declare", g.declare);
		o.addProperty("owner", g.owner);
		o.addProperty("count", g.members.size());
		o.addProperty("dateCreated", g.created);
		o.addProperty("permission", g.permission);
		o.addProperty("scope", g.scope);
		o.addProperty("discuss", g.discuss);
		o.addProperty("notice", !g.silenced.contains(viewer));
		return o;
	}

	private boolean online(String account) {
		for (Conn c : conns.values()) {
			if (c.account.equals(account) && !c.closed) {
				return true;
			}
		}
		return false;
	}

	private boolean isAccount(String imAccount) {
		for (StandInServer.Account a : seed.accounts) {
			if ((a.loginid + "_" + seed.ecid).equals(imAccount)) {
				return true;
			}
		}
		return false;
	}

	private static String str(JsonObject o, String name) {
		JsonElement e = o.get(name);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	private static void log(String message) {
		System.out.println("[standin] im " + message);
	}
}
