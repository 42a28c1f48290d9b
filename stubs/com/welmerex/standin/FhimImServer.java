/*
 * Stand-in for the Fhim IM server (not served), the IM side of StandInServer when the company's
 * IM product is Fhim (imtype "3"): a websocket server (Java-WebSocket) on a port of its own,
 * whose address the MA login answers in servers.imipaddress/import. The frames are the JSON of
 * com.welmerex.imsdk.network.IMCommService: {type,seq,...} requests answered with
 * {type,seq,result,msg,...}, and events without seq. Accounts are numbered (10001 for the first
 * account of the seed, and so on); the MOS login hands out the number and a secret. It keeps in
 * memory the messages with their undelivered recipients (offline sync), groups with members,
 * owner, notice and per-member block status, and the slices of media (by MD5) and documents (by
 * file id and index). The IM type is "1" (Yuntongxun) unless -Dstandin.imtype=3 or setImType.
 */
package com.welmerex.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class FhimImServer {

	static final int T_LOGIN = 1, T_HEARTBEAT = 2, T_MSG = 3, T_LOGOUT = 4, T_OFFLINE = 5, T_READED = 6, T_INPUT = 7,
			T_ONLINE = 8, T_KICKOFF = 9, T_GROUP_CHANGED = 10, T_GROUP_CREATE = 20, T_GROUP_DELETE = 21,
			T_GROUP_PROP = 22, T_GROUP_OWNER = 23, T_GROUP_ADD = 24, T_GROUP_REMOVE = 25, T_GROUP_BLOCK = 26,
			T_GROUPS = 27, T_GROUP_INFO = 28, T_UPLOAD = 30, T_DOWNLOAD = 31;
	private static final int FIRST_IMNO = 10001;

	private static final Map<StandInServer.Seed, FhimImServer> servers = new IdentityHashMap<StandInServer.Seed, FhimImServer>();

	static class Msg {
		long msgid;
		int sender;
		JsonObject frame;
		/** Recipients that have not received it yet. */
		Set<Integer> undelivered = new HashSet<Integer>();
	}

	static class Group {
		long id;
		String name, todo = "", type = "1", notice = "";
		int creator, lastupdate;
		List<Integer> members = new ArrayList<Integer>();
		Map<Integer, Integer> block = new HashMap<Integer, Integer>();
	}

	/** A signed-in connection. */
	static class Conn {
		int imno;
		int terminal;
	}

	private final StandInServer.Seed seed;
	private final SecureRandom random = new SecureRandom();
	private String imType = System.getProperty("standin.imtype", "1");
	private Socket socket;
	private final Map<Integer, Set<String>> secrets = new HashMap<Integer, Set<String>>();
	private final Map<WebSocket, Conn> conns = new HashMap<WebSocket, Conn>();
	/** The connection that receives an account's events (the last to sign in). */
	private final Map<Integer, WebSocket> active = new HashMap<Integer, WebSocket>();
	private final List<Msg> messages = new ArrayList<Msg>();
	private final Map<Long, Group> groups = new LinkedHashMap<Long, Group>();
	private final Map<String, byte[]> media = new HashMap<String, byte[]>();
	private final Map<String, Map<Integer, byte[]>> docs = new HashMap<String, Map<Integer, byte[]>>();
	private long lastMsgId;
	private long nextGroupId = 1001;

	private FhimImServer(StandInServer.Seed seed) {
		this.seed = seed;
	}

	static synchronized FhimImServer of(StandInServer.Seed seed) {
		FhimImServer s = servers.get(seed);
		if (s == null) {
			s = new FhimImServer(seed);
			servers.put(seed, s);
		}
		return s;
	}

	/** The IM server of a running stand-in server. */
	public static FhimImServer of(StandInServer server) {
		try {
			Field f = StandInServer.class.getDeclaredField("seed");
			f.setAccessible(true);
			return of((StandInServer.Seed) f.get(server));
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The company's IM product, as the MOS login answers it in imtype: "3" is Fhim. */
	public synchronized void setImType(String type) {
		imType = type;
	}

	synchronized String imType() {
		return imType;
	}

	private boolean isFhim() {
		return "3".equals(imType);
	}

	/** The IM account of a login: its number with Fhim, else the given one. */
	synchronized String imAccount(StandInServer.Account a, String other) {
		return isFhim() ? String.valueOf(FIRST_IMNO + seed.accounts.indexOf(a)) : other;
	}

	/** Records the IM secret the MOS login hands out. */
	synchronized String imPassword(String imAccount, String secret) {
		if (isFhim()) {
			int imno = Integer.parseInt(imAccount);
			if (!secrets.containsKey(imno)) {
				secrets.put(imno, new HashSet<String>());
			}
			secrets.get(imno).add(secret);
		}
		return secret;
	}

	/** Adds the IM server's address to the MA login's servers (host: the request's Host header). */
	void addServers(JsonObject servers, String host) {
		if (!isFhim()) {
			return;
		}
		String name = host == null ? "localhost" : host.replaceFirst(":\\d+$", "");
		servers.addProperty("imipaddress", name);
		servers.addProperty("import", String.valueOf(port()));
	}

	/** The websocket's port; the socket starts on first use. */
	public synchronized int port() {
		if (socket == null) {
			socket = new Socket(Integer.getInteger("standin.import", 0));
			socket.setDaemon(true);
			socket.setReuseAddr(true);
			socket.start();
			try {
				if (!socket.started.await(10, TimeUnit.SECONDS)) {
					throw new IllegalStateException("IM server did not start");
				}
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
			log("Fhim IM server on ws://0.0.0.0:" + socket.getPort() + "/im");
		}
		return socket.getPort();
	}

	private class Socket extends WebSocketServer {
		final CountDownLatch started = new CountDownLatch(1);

		Socket(int port) {
			super(new InetSocketAddress(port));
		}

		@Override
		public void onStart() {
			started.countDown();
		}

		@Override
		public void onOpen(WebSocket ws, ClientHandshake handshake) {
		}

		@Override
		public void onClose(WebSocket ws, int code, String reason, boolean remote) {
			synchronized (FhimImServer.this) {
				Conn c = conns.remove(ws);
				if (c != null && active.get(c.imno) == ws) {
					active.remove(c.imno);
				}
			}
		}

		@Override
		public void onMessage(WebSocket ws, String text) {
			JsonObject req = JsonParser.parseString(text).getAsJsonObject();
			JsonObject reply;
			synchronized (FhimImServer.this) {
				try {
					reply = answer(ws, req);
				} catch (Refusal r) {
					reply = new JsonObject();
					reply.addProperty("result", r.code);
					reply.addProperty("msg", r.getMessage());
				} catch (RuntimeException e) {
					reply = new JsonObject();
					reply.addProperty("result", 400);
					reply.addProperty("msg", "Bad request: " + e);
				}
			}
			if (reply != null && req.has("seq")) {
				reply.addProperty("type", req.get("type").getAsInt());
				reply.addProperty("seq", req.get("seq").getAsLong());
				if (!reply.has("result")) {
					reply.addProperty("result", 200);
				}
				int type = req.get("type").getAsInt();
				if (type != T_HEARTBEAT && type != T_UPLOAD && type != T_DOWNLOAD) {
					log("type " + type + " -> " + reply.get("result").getAsInt() + (reply.has("msg") ? " " + reply.get("msg").getAsString() : ""));
				}
				ws.send(reply.toString());
			}
		}

		@Override
		public void onError(WebSocket ws, Exception ex) {
			log("IM socket error: " + ex);
		}
	}

	static class Refusal extends RuntimeException {
		final int code;

		Refusal(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	private JsonObject answer(WebSocket ws, JsonObject req) {
		int type = req.get("type").getAsInt();
		if (type == T_LOGIN) {
			return login(ws, req);
		}
		Conn me = conns.get(ws);
		if (me == null) {
			throw new Refusal(401, "Not signed in");
		}
		JsonObject r = new JsonObject();
		switch (type) {
		case T_HEARTBEAT:
			return r;
		case T_LOGOUT:
			conns.remove(ws);
			if (active.get(me.imno) == ws) {
				active.remove(me.imno);
			}
			return null;
		case T_MSG:
			r.addProperty("msgid", send(me.imno, req));
			return r;
		case T_OFFLINE:
			r.add("msgs", offline(me.imno, req.get("from").getAsLong()));
			return r;
		case T_READED: {
			JsonObject e = event(T_READED);
			e.addProperty("sender", me.imno);
			e.add("msgids", req.get("msgids"));
			for (Map.Entry<WebSocket, Conn> c : conns.entrySet()) {
				if (c.getValue().imno == me.imno && c.getKey() != ws && c.getKey().isOpen()) {
					c.getKey().send(e.toString());
				}
			}
			return r;
		}
		case T_INPUT: {
			JsonObject e = event(T_INPUT);
			e.addProperty("sender", me.imno);
			e.addProperty("status", req.get("status").getAsInt());
			push(req.get("receiver").getAsInt(), e);
			return r;
		}
		case T_ONLINE: {
			JsonArray statuses = new JsonArray();
			for (JsonElement id : req.getAsJsonArray("ids")) {
				statuses.add(active.containsKey(id.getAsInt()) ? 1 : 0);
			}
			r.add("statuses", statuses);
			return r;
		}
		case T_UPLOAD:
			upload(req);
			return r;
		case T_DOWNLOAD:
			r.addProperty("data", Base64.getEncoder().encodeToString(download(req)));
			return r;
		default:
			return groupRequest(me.imno, type, req);
		}
	}

	private JsonObject login(WebSocket ws, JsonObject req) {
		int imno = req.get("imno").getAsInt();
		String sec = req.has("imsec") && !req.get("imsec").isJsonNull() ? req.get("imsec").getAsString() : "";
		if (!secrets.containsKey(imno) || !secrets.get(imno).contains(sec)) {
			throw new Refusal(401, "Wrong IM account or secret");
		}
		Conn c = new Conn();
		c.imno = imno;
		c.terminal = req.has("terminalType") ? req.get("terminalType").getAsInt() : 2;
		conns.put(ws, c);
		WebSocket old = active.put(imno, ws);
		if (old != null && old != ws) {
			// the account signed in elsewhere: the older connection gets no more events
			if (old.isOpen()) {
				old.send(event(T_KICKOFF).toString());
			}
			conns.remove(old);
		}
		log("IM " + imno + " signed in");
		return new JsonObject();
	}

	private static JsonObject event(int type) {
		JsonObject e = new JsonObject();
		e.addProperty("type", type);
		return e;
	}

	private boolean push(int imno, JsonObject event) {
		WebSocket ws = active.get(imno);
		if (ws == null || !ws.isOpen()) {
			return false;
		}
		ws.send(event.toString());
		return true;
	}

	// ---- messages

	private long send(int sender, JsonObject req) {
		long group = number(req, "group");
		Set<Integer> to = new LinkedHashSet<Integer>();
		if (group != 0) {
			Group g = groups.get(group);
			if (g == null || !g.members.contains(sender)) {
				throw new Refusal(403, "Not a member of group " + group);
			}
			to.addAll(g.members);
		} else {
			int receiver = (int) number(req, "receiver");
			if (receiver - FIRST_IMNO < 0 || receiver - FIRST_IMNO >= seed.accounts.size()) {
				throw new Refusal(404, "No such IM account: " + receiver);
			}
			to.add(receiver);
			to.add(sender);
		}
		Msg m = new Msg();
		m.msgid = Math.max(lastMsgId + 1, System.currentTimeMillis() / 1000 * 1000000);
		lastMsgId = m.msgid;
		m.sender = sender;
		m.frame = req.deepCopy();
		m.frame.remove("seq");
		m.frame.addProperty("type", T_MSG);
		m.frame.addProperty("msgid", m.msgid);
		m.frame.addProperty("sender", sender);
		messages.add(m);
		for (int imno : to) {
			// the sender's own copy is the echo that carries the new msgid
			if (!push(imno, m.frame) && imno != sender) {
				m.undelivered.add(imno);
			}
		}
		return m.msgid;
	}

	private static long number(JsonObject o, String name) {
		if (!o.has(name) || o.get(name).isJsonNull() || o.get(name).getAsString().isEmpty()) {
			return 0;
		}
		return o.get(name).getAsLong();
	}

	private JsonArray offline(int imno, long from) {
		JsonArray list = new JsonArray();
		for (Msg m : messages) {
			if (m.msgid > from && m.undelivered.remove(imno)) {
				list.add(m.frame);
			}
		}
		return list;
	}

	// ---- files

	private void upload(JsonObject req) {
		byte[] data = Base64.getDecoder().decode(req.get("data").getAsString());
		String fileid = req.get("fileid").getAsString();
		if ("media".equals(req.get("kind").getAsString())) {
			String hash = req.get("hash").getAsString();
			if (!hash.equals(md5(data))) {
				throw new Refusal(400, "Slice does not match its hash");
			}
			media.put(hash, data);
		} else {
			if (!docs.containsKey(fileid)) {
				docs.put(fileid, new HashMap<Integer, byte[]>());
			}
			docs.get(fileid).put(req.get("index").getAsInt(), data);
		}
	}

	private byte[] download(JsonObject req) {
		byte[] data;
		if ("media".equals(req.get("kind").getAsString())) {
			data = media.get(req.get("hash").getAsString());
		} else {
			Map<Integer, byte[]> slices = docs.get(req.get("fileid").getAsString());
			data = slices == null ? null : slices.get(req.get("index").getAsInt());
		}
		if (data == null) {
			throw new Refusal(404, "No such file slice");
		}
		return data;
	}

	private static String md5(byte[] data) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	// ---- groups

	private JsonObject groupRequest(int me, int type, JsonObject req) {
		JsonObject r = new JsonObject();
		if (type == T_GROUP_CREATE) {
			Group g = new Group();
			g.id = nextGroupId++;
			g.name = req.get("name").getAsString();
			g.notice = str(req, "declare");
			g.todo = str(req, "todo");
			g.type = str(req, "grouptype");
			g.creator = me;
			g.members.add(me);
			for (JsonElement e : req.getAsJsonArray("members")) {
				if (!g.members.contains(e.getAsInt())) {
					g.members.add(e.getAsInt());
				}
			}
			groups.put(g.id, g);
			changed(g, g.members);
			r.addProperty("group", g.id);
			return r;
		}
		if (type == T_GROUPS) {
			JsonArray ids = new JsonArray(), tss = new JsonArray();
			for (Group g : groups.values()) {
				if (g.members.contains(me)) {
					ids.add(g.id);
					tss.add(g.lastupdate);
				}
			}
			r.add("ids", ids);
			r.add("tss", tss);
			return r;
		}
		long id = req.get("group").getAsLong();
		Group g = groups.get(id);
		if (g == null) {
			throw new Refusal(404, "No such group: " + id);
		}
		if (type == T_GROUP_INFO) {
			JsonObject info = new JsonObject();
			info.addProperty("groupId", g.id);
			info.addProperty("name", g.name);
			info.addProperty("todo", g.todo);
			info.addProperty("type", g.type);
			info.addProperty("creator", g.creator);
			info.addProperty("notice", g.notice);
			info.addProperty("lastupdate", g.lastupdate);
			JsonArray members = new JsonArray(), block = new JsonArray();
			for (int m : g.members) {
				members.add(m);
				block.add(g.block.containsKey(m) ? g.block.get(m) : 0);
			}
			info.add("members", members);
			info.add("block_status", block);
			r.add("info", info);
			return r;
		}
		if (!g.members.contains(me)) {
			throw new Refusal(403, "Not a member of group " + id);
		}
		List<Integer> before = new ArrayList<Integer>(g.members);
		switch (type) {
		case T_GROUP_DELETE:
			owner(g, me);
			groups.remove(id);
			break;
		case T_GROUP_PROP:
			setProp(g, req);
			break;
		case T_GROUP_OWNER: {
			owner(g, me);
			int owner = Integer.parseInt(str(req, "owner"));
			if (!g.members.contains(owner)) {
				throw new Refusal(400, owner + " is not a member");
			}
			g.creator = owner;
			setProp(g, req);
			break;
		}
		case T_GROUP_ADD:
			for (JsonElement e : req.getAsJsonArray("members")) {
				if (!g.members.contains(e.getAsInt())) {
					g.members.add(e.getAsInt());
				}
			}
			break;
		case T_GROUP_REMOVE:
			for (JsonElement e : req.getAsJsonArray("members")) {
				// a member may leave; only the owner removes others
				if (e.getAsInt() != me) {
					owner(g, me);
				}
			}
			for (JsonElement e : req.getAsJsonArray("members")) {
				g.members.remove(Integer.valueOf(e.getAsInt()));
				g.block.remove(e.getAsInt());
			}
			break;
		case T_GROUP_BLOCK:
			g.block.put(me, req.get("status").getAsInt());
			return r;
		default:
			throw new Refusal(400, "Unknown request type " + type);
		}
		Set<Integer> told = new LinkedHashSet<Integer>(before);
		told.addAll(g.members);
		changed(g, told);
		return r;
	}

	private static void owner(Group g, int me) {
		if (g.creator != me) {
			throw new Refusal(403, "Only the owner of group " + g.id + " may do this");
		}
	}

	/** name, and the prop's notice, param (the to-do) and type. */
	private static void setProp(Group g, JsonObject req) {
		if (!str(req, "name").isEmpty()) {
			g.name = str(req, "name");
		}
		if (!str(req, "prop").isEmpty()) {
			JsonObject prop = JsonParser.parseString(str(req, "prop")).getAsJsonObject();
			g.notice = str(prop, "notice");
			g.todo = str(prop, "param");
			if (!str(prop, "type").isEmpty()) {
				g.type = str(prop, "type");
			}
		}
	}

	private void changed(Group g, Iterable<Integer> members) {
		g.lastupdate = Math.max(g.lastupdate + 1, (int) (System.currentTimeMillis() / 1000));
		JsonObject e = event(T_GROUP_CHANGED);
		e.addProperty("group", g.id);
		for (int m : members) {
			push(m, e);
		}
	}

	private static String str(JsonObject o, String name) {
		return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : "";
	}

	private static void log(String message) {
		System.out.println("[standin] " + message);
	}
}
