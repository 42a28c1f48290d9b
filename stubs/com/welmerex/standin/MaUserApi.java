/*
 * Stand-in for the MA server's user-page commands (not served), part of StandInServer: the
 * user's profile and its attributes (GETUSERATTRIBUTE, MODIFYUSERATTRIBUTE), the photo
 * (MODIFYFAVICON, served back by /clientdownload), feedback items and their messages
 * (GETPROPOSAL, PROPOSALREPORT) and the two-phase log/picture upload (no cmd header; "fileid",
 * "type", "index", "length" headers). Everything lives in memory, per server.
 */
package com.welmerex.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class MaUserApi {

	private static final Map<StandInServer, MaUserApi> APIS = new WeakHashMap<StandInServer, MaUserApi>();
	/** The binary body (photo, log bytes) of the request this thread is answering. */
	private static final ThreadLocal<byte[]> RAW = new ThreadLocal<byte[]>();
	private static final List<String> CMDS = Arrays.asList("GETUSERATTRIBUTE", "MODIFYUSERATTRIBUTE",
			"MODIFYFAVICON", "GETPROPOSAL", "PROPOSALREPORT");

	/** One attribute of a profile; an empty range means free text. */
	static class Attr {
		final String id, name, group;
		final boolean edit;
		final List<String> range;
		String value;

		Attr(String group, String id, String name, String value, boolean edit, String... range) {
			this.group = group;
			this.id = id;
			this.name = name;
			this.value = value == null ? "" : value;
			this.edit = edit;
			this.range = Arrays.asList(range);
		}
	}

	static class Proposal {
		String loginid;
		final List<JsonObject> messages = new ArrayList<JsonObject>();
	}

	static class Upload {
		String loginid, fileName, number;
		long length;
		final ByteArrayOutputStream data = new ByteArrayOutputStream();
	}

	private final Map<String, Map<String, Attr>> profiles = new HashMap<String, Map<String, Attr>>();
	private final Map<String, String> favicons = new HashMap<String, String>();
	private final Map<String, byte[]> photos = new HashMap<String, byte[]>();
	private final Map<String, Proposal> proposals = new LinkedHashMap<String, Proposal>();
	private final Map<String, Upload> uploads = new HashMap<String, Upload>();
	private int photoCount, proposalCount, uploadCount;

	static synchronized MaUserApi of(StandInServer server) {
		MaUserApi api = APIS.get(server);
		if (api == null) {
			api = new MaUserApi();
			APIS.put(server, api);
		}
		return api;
	}

	/**
	 * Reads the request body for handleMa. A body that is not JSON (a photo, log bytes) is kept
	 * for this thread's answer and handleMa sees an empty body.
	 */
	static byte[] body(HttpExchange ex) throws IOException {
		byte[] raw = ex.getRequestBody().readAllBytes();
		boolean json = raw.length == 0 || raw[0] == '{';
		RAW.set(json ? new byte[0] : raw);
		return json ? raw : new byte[0];
	}

	/** The commands answered here; a log upload comes without a cmd header. */
	static boolean handles(String cmd, Headers h) {
		return cmd == null ? h.containsKey("fileid") : CMDS.contains(cmd);
	}

	JsonObject answer(String cmd, Headers h, JsonObject req, StandInServer.Seed seed, StandInServer.Account a) {
		if (cmd == null) {
			return upload(h, a);
		}
		switch (cmd) {
		case "GETUSERATTRIBUTE":
			return profile(seed, a);
		case "MODIFYUSERATTRIBUTE": {
			Attr attr = attrs(seed, a).get(str(req, "attrid"));
			String value = str(req, "attrvalue");
			if (attr == null || !attr.edit) {
				throw new StandInServer.Refusal("-1", "This attribute cannot be changed");
			}
			if (value.trim().isEmpty() || (!attr.range.isEmpty() && !attr.range.contains(value))) {
				throw new StandInServer.Refusal("-1", "Not a valid value for " + attr.name);
			}
			attr.value = value;
			log(a.loginid + " set " + attr.id + " to " + value);
			return new JsonObject();
		}
		case "MODIFYFAVICON": {
			byte[] photo = RAW.get();
			if (photo == null || !isImage(photo)) {
				throw new StandInServer.Refusal("-1", "The request carries no picture");
			}
			String name = "face_" + a.loginid + "_" + (++photoCount) + ".jpg";
			photos.put(name, photo);
			favicons.put(a.loginid, "file=" + name);
			log(a.loginid + " changed the photo (" + photo.length + " bytes)");
			JsonObject r = new JsonObject();
			r.addProperty("faviconurl", "file=" + name);
			return r;
		}
		case "GETPROPOSAL": {
			Proposal p = proposal(str(req, "proposalid"), a);
			int size = Math.max(1, num(req, "pagesize", 5));
			int from = (Math.max(1, num(req, "pageindex", 1)) - 1) * size;
			JsonArray page = new JsonArray();
			for (int i = from; i < Math.min(from + size, p.messages.size()); i++) {
				page.add(p.messages.get(i).deepCopy());
			}
			JsonObject r = new JsonObject();
			r.addProperty("hasmore", from + size < p.messages.size() ? "1" : "0");
			r.add("proposalreports", page);
			return r;
		}
		case "PROPOSALREPORT": {
			String message = str(req, "message").trim();
			if (message.isEmpty()) {
				throw new StandInServer.Refusal("-1", "The feedback is empty");
			}
			String id = str(req, "proposalid");
			Proposal p;
			if (id.isEmpty()) {
				id = "p" + (++proposalCount);
				p = new Proposal();
				p.loginid = a.loginid;
				proposals.put(id, p);
			} else {
				p = proposal(id, a);
			}
			p.messages.add(message(message, "0"));
			log(a.loginid + " wrote to feedback " + id);
			JsonObject r = new JsonObject();
			r.addProperty("proposalid", id);
			return r;
		}
		default:
			throw new StandInServer.Refusal("-1", "Unknown command: " + cmd);
		}
	}

	/**
	 * "checkindex": where to send from (1-based; "0" the file is already complete). Else the bytes
	 * from "index" on; once all "length" bytes are in, the upload's number.
	 */
	private JsonObject upload(Headers h, StandInServer.Account a) {
		String fileid = h.getFirst("fileid");
		String type = h.getFirst("type");
		Upload u = uploads.get(fileid);
		JsonObject r = new JsonObject();
		if ("checkindex".equals(type)) {
			if (u == null) {
				u = new Upload();
				u.loginid = a.loginid;
				u.fileName = h.getFirst("fileName");
				u.length = Long.parseLong(h.getFirst("length"));
				uploads.put(fileid, u);
			}
			r.addProperty("index", u.number != null ? "0" : String.valueOf(u.data.size() + 1));
			return r;
		}
		if (!"client-log".equals(type) && !"client-image".equals(type)) {
			throw new StandInServer.Refusal("-1", "Unknown upload type: " + type);
		}
		if (u == null || !u.loginid.equals(a.loginid) || u.number != null) {
			throw new StandInServer.Refusal("-1", "Check the upload index first");
		}
		if (!String.valueOf(u.data.size() + 1).equals(h.getFirst("index"))) {
			throw new StandInServer.Refusal("-1", "The upload must go on from byte " + (u.data.size() + 1));
		}
		byte[] raw = RAW.get();
		u.data.write(raw, 0, raw.length);
		if (u.data.size() != u.length) {
			throw new StandInServer.Refusal("-1", "Upload incomplete: " + u.data.size() + " of " + u.length + " bytes");
		}
		u.number = String.valueOf(++uploadCount);
		log(a.loginid + " uploaded " + u.fileName + " (" + u.length + " bytes) as number " + u.number);
		r.addProperty("index", u.number);
		return r;
	}

	/** Serves a stored photo at /clientdownload?file=NAME; false when NAME is not one. */
	synchronized boolean sendPhoto(HttpExchange ex, String file) throws IOException {
		byte[] photo = file == null ? null : photos.get(file);
		if (photo == null) {
			return false;
		}
		ex.getResponseHeaders().set("Content-Type", "image/jpeg");
		ex.sendResponseHeaders(200, photo.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(photo);
		}
		return true;
	}

	/** The file name of the account's current photo, or null. */
	synchronized String photoOf(String loginid) {
		String url = favicons.get(loginid);
		return url == null ? null : url.substring("file=".length());
	}

	/** The stored photo of this file name, or null. */
	synchronized byte[] photo(String name) {
		return photos.get(name);
	}

	/** The file names of the finished uploads of an account, oldest first (for a tester). */
	public static List<String> uploadedFiles(StandInServer server, String loginid) {
		MaUserApi api = of(server);
		synchronized (server) {
			List<String> names = new ArrayList<String>();
			for (int n = 1; n <= api.uploadCount; n++) {
				for (Upload u : api.uploads.values()) {
					if (String.valueOf(n).equals(u.number) && u.loginid.equals(loginid)) {
						names.add(u.fileName);
					}
				}
			}
			return names;
		}
	}

	/** A reply from the company's support staff in a feedback item (for a tester). */
	public static void supportReply(StandInServer server, String proposalid, String message) {
		MaUserApi api = of(server);
		synchronized (server) {
			api.proposals.get(proposalid).messages.add(api.message(message, "1"));
		}
	}

	private JsonObject profile(StandInServer.Seed seed, StandInServer.Account a) {
		JsonObject r = new JsonObject();
		r.addProperty("username", a.name);
		r.addProperty("faviconurl", favicons.containsKey(a.loginid) ? favicons.get(a.loginid) : "");
		JsonArray groups = new JsonArray();
		JsonObject group = null;
		for (Attr attr : attrs(seed, a).values()) {
			if (group == null || !attr.group.equals(group.get("groupname").getAsString())) {
				group = new JsonObject();
				group.addProperty("groupname", attr.group);
				group.add("attrs", new JsonArray());
				groups.add(group);
			}
			JsonObject o = new JsonObject();
			o.addProperty("attrid", attr.id);
			o.addProperty("attrname", attr.name);
			o.addProperty("attrvalue", attr.value);
			o.addProperty("isedit", attr.edit ? "1" : "0");
			JsonArray range = new JsonArray();
			for (String v : attr.range) {
				range.add(v);
			}
			o.add("range", range);
			group.getAsJsonArray("attrs").add(o);
		}
		r.add("groups", groups);
		return r;
	}

	/** The account's attributes: the seed's fixed ones, then those the user may change. */
	private Map<String, Attr> attrs(StandInServer.Seed seed, StandInServer.Account a) {
		Map<String, Attr> attrs = profiles.get(a.loginid);
		if (attrs == null) {
			String dept = "";
			for (StandInServer.Group g : seed.org) {
				if (g.id.equals(a.groupid)) {
					dept = g.name;
				}
			}
			attrs = new LinkedHashMap<String, Attr>();
			for (Attr attr : new Attr[] {
					new Attr("Account", "loginid", "Account", a.loginid, false),
					new Attr("Account", "department", "Department", dept, false),
					new Attr("Account", "mobile", "Mobile", a.phone, false),
					new Attr("Contact", "email", "E-mail", "", true),
					new Attr("Contact", "sex", "Sex", "", true, "Male", "Female") }) {
				attrs.put(attr.id, attr);
			}
			profiles.put(a.loginid, attrs);
		}
		return attrs;
	}

	private Proposal proposal(String id, StandInServer.Account a) {
		Proposal p = proposals.get(id);
		if (p == null || !p.loginid.equals(a.loginid)) {
			throw new StandInServer.Refusal("-1", "No such feedback: " + id);
		}
		return p;
	}

	private JsonObject message(String text, String flag) {
		JsonObject m = new JsonObject();
		m.addProperty("message", text);
		m.addProperty("flag", flag);
		m.addProperty("reporttime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		return m;
	}

	/** JPEG, PNG or GIF by its first bytes. */
	private static boolean isImage(byte[] b) {
		return b.length > 4 && ((b[0] == (byte) 0xFF && b[1] == (byte) 0xD8)
				|| (b[0] == (byte) 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G')
				|| (b[0] == 'G' && b[1] == 'I' && b[2] == 'F'));
	}

	private static String str(JsonObject o, String name) {
		return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : "";
	}

	private static int num(JsonObject o, String name, int def) {
		try {
			return Integer.parseInt(str(o, name));
		} catch (NumberFormatException e) {
			return def;
		}
	}

	private static void log(String message) {
		System.out.println("[standin] " + message);
	}
}
