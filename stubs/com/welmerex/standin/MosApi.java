/*
 * Stand-in for the company's MOS contact server (not served), the MOS side of StandInServer:
 *   POST /mos/api     form fields, the API name in "method" (as the app's DefaultFhClient sends
 *                     them); JSON answers with "code":"1" for success, else "code":"0" + message
 *   GET  /mos/files/NAME   files of the answers (the contact database made for getdb, the users' photos)
 * It answers from the seeded org (groups and accounts of seed.json; each account is a member of
 * its group) and keeps its own changes in memory: friend groups, friends and friend requests,
 * frequent contacts. mapps.userservice.login checks the account and password like the MA LOGIN
 * and grants no licence module (license.modules is empty).
 */
package com.welmerex.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Answers form-encoded POSTs on /mos/api and file GETs on /mos/files. handleApi first lets
 * MaNoticeApi try the exchange, then runs answer under this object's lock and wraps the reply as
 * "code":"1", or "code":"0" with the Refusal text or "Bad request" for any other runtime
 * exception. Every method except login must name a seeded account as "account@ecid", and group.get
 * and member.get also need a sessionId from login that maps to that account. Org data comes from
 * the seed, tagged with one orgVersion fixed at construction, so a caller holding that version
 * gets empty lists and any other version gets everything. Friend requests, friend groups and
 * frequent contacts live in memory, and friend.get uses each friendship's accepted and deleted
 * flags plus modifiedtime to build its incremental lists. getdb writes an SQLite contact database
 * into the files map, and handleFile serves that map first, then falls back to the MaUserApi
 * photos with "_min." mapped to ".".
 */
public class MosApi {

	static class Friendship {
		String friendid, req, acc, reqType, accType, reqmsg;
		boolean accepted, deleted;
		long modifiedtime;
	}

	private final StandInServer.Seed seed;
	/** The users' photos (MODIFYFAVICON of the MA side). */
	private final MaUserApi users;
	/** Version of the org data (groups, members, privileges): the seed does not change while running. */
	private final String orgVersion = String.valueOf(System.currentTimeMillis());
	private final SecureRandom random = new SecureRandom();
	/** MOS sessions: id -> login id. */
	private final Map<String, String> sessions = new HashMap<String, String>();
	/** Friend groups per login id: typeid -> typename (the default group has the user's name as id). */
	private final Map<String, LinkedHashMap<String, String>> friendTypes = new HashMap<String, LinkedHashMap<String, String>>();
	private final List<Friendship> friendships = new ArrayList<Friendship>();
	/** Frequent contacts per login id: member ids. */
	private final Map<String, List<String>> frequent = new HashMap<String, List<String>>();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();

	static class Refusal extends RuntimeException {
		Refusal(String message) {
			super(message);
		}
	}

	private MosApi(StandInServer.Seed seed, MaUserApi users) {
		this.seed = seed;
		this.users = users;
	}

	public static void register(HttpServer server, StandInServer.Seed seed, MaUserApi users) {
		MosApi api = new MosApi(seed, users);
		server.createContext("/mos/api", api::handleApi);
		server.createContext("/mos/files", api::handleFile);
	}

	// ---- transport

	private void handleApi(HttpExchange ex) throws IOException {
		if (MaNoticeApi.of(seed).content(ex)) return;
		Map<String, String> p = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		String method = p.getOrDefault("method", "");
		JsonObject reply;
		try {
			synchronized (this) {
				reply = answer(method, p);
			}
			reply.addProperty("code", "1");
		} catch (Refusal r) {
			reply = new JsonObject();
			reply.addProperty("code", "0");
			reply.addProperty("message", r.getMessage());
		} catch (RuntimeException e) {
			reply = new JsonObject();
			reply.addProperty("code", "0");
			reply.addProperty("message", "Bad request: " + e);
		}
		log(method + " " + p.getOrDefault("username", "") + " -> " + reply.get("code").getAsString()
				+ (reply.has("message") ? " " + reply.get("message").getAsString() : ""));
		send(ex, 200, "application/json;charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
	}

	private void handleFile(HttpExchange ex) throws IOException {
		String name = ex.getRequestURI().getPath().substring("/mos/files".length()).replaceFirst("^/", "");
		byte[] data;
		synchronized (this) {
			data = files.get(name);
		}
		// else a user's photo, also as its thumbnail NAME_min.jpg
		if (data == null) {
			data = users.photo(name.replace("_min.", "."));
		}
		log("files " + name + (data == null ? ": no such file" : " (" + data.length + " bytes)"));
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

	private static Map<String, String> form(String raw) {
		Map<String, String> map = new HashMap<String, String>();
		for (String pair : raw.isEmpty() ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return map;
	}

	// ---- the API

	private JsonObject answer(String method, Map<String, String> p) {
		if ("mapps.userservice.login".equals(method)) {
			return login(p);
		}
		StandInServer.Account me = user(p);
		switch (method) {
		case "mapps.contact.group.get":
		case "mapps.contact.member.get":
			if (!me.loginid.equals(sessions.get(p.get("sessionId")))) {
				throw new Refusal("Session unknown: sign in again");
			}
			return "mapps.contact.group.get".equals(method) ? groups(p) : members(p);
		case "mapps.contact.group.getchanged": {
			// the org does not change while the server runs: nothing after this version
			JsonObject r = versions(new JsonObject());
			r.add("new_list", list("group", changedSince(p) ? allGroups() : new JsonArray()));
			r.add("update_list", list("group", new JsonArray()));
			r.add("delete_list", list("group", new JsonArray()));
			r.addProperty("hasMore", "0");
			return r;
		}
		case "mapps.contact.member.check": {
			JsonObject r = new JsonObject();
			String v = orgVersion + "," + orgVersion + "," + orgVersion;
			r.addProperty("changed", v.equals(p.get("group_version")) && v.equals(p.get("member_version")) ? "0" : "1");
			return r;
		}
		case "mapps.contact.privilege.get": {
			// every member may see the whole org: no restricting privilege rows
			JsonObject r = new JsonObject();
			r.addProperty("priv_version", Long.parseLong(orgVersion));
			r.add("list", list("privilege", new JsonArray()));
			return r;
		}
		case "mapps.contact.member.photo": {
			JsonObject r = new JsonObject();
			r.addProperty("photo", photo(me));
			r.addProperty("user_id", "u_" + me.loginid);
			r.addProperty("username", me.loginid);
			return r;
		}
		case "mapps.contact.fieldattrs.get":
			return fieldattrs();
		case "mapps.contact.whoami": {
			JsonObject r = new JsonObject();
			r.addProperty("whoami", memberId(me));
			r.addProperty("activeFlag", "true");
			r.addProperty("open_flag", "1");
			r.addProperty("phone_open", "1");
			r.addProperty("photo_open", "1");
			return r;
		}
		case "mapps.contact.getdb":
			return getdb(me);
		case "mapps.contact.online.groupormember":
			return groupOrMember(me, p);
		case "mapps.contact.online.member":
		case "mapps.contact.online.immember":
		case "mapps.contact.online.mydepartment":
		case "mapps.contact.online.search":
		case "mapps.contact.online.searchorg":
		case "mapps.contact.online.searchfriend":
			return onlineMembers(me, method, p);
		case "mapps.contact.frequentcontact.get":
		case "mapps.contact.frequentcontact.add":
		case "mapps.contact.frequentcontact.delete":
			return frequentContacts(me, method, p);
		case "mapps.contact.friendtype.get":
		case "mapps.contact.friendtype.handle":
			return friendTypes(me, method, p);
		case "mapps.contact.friend.get":
		case "mapps.contact.friend.addordel":
		case "mapps.contact.friend.accorreject":
		case "mapps.contact.friend.changetype":
			return friends(me, method, p);
		default:
			throw new Refusal("Unknown method: " + method);
		}
	}

	/** The caller named by "username" = "account@ecid". */
	private StandInServer.Account user(Map<String, String> p) {
		String username = p.getOrDefault("username", "");
		int at = username.lastIndexOf('@');
		StandInServer.Account a = at < 0 || !seed.ecid.equals(username.substring(at + 1)) ? null
				: account(username.substring(0, at));
		if (a == null) {
			throw new Refusal("Unknown user: " + username);
		}
		return a;
	}

	private JsonObject login(Map<String, String> p) {
		StandInServer.Account a;
		try {
			a = user(p);
		} catch (Refusal r) {
			a = null;
		}
		if (a == null || !a.password.equals(p.get("password"))) {
			throw new Refusal("Wrong account or password");
		}
		String session = token();
		sessions.put(session, a.loginid);
		StandInServer.Group g = group(a.groupid);
		JsonObject r = new JsonObject();
		r.addProperty("sessionId", session);
		r.addProperty("userName", a.name);
		r.addProperty("memberId", memberId(a));
		r.addProperty("userId", "u_" + a.loginid);
		r.addProperty("groupId", g.id);
		r.addProperty("groupfullid", fullId(g));
		r.addProperty("groupname", g.name);
		r.addProperty("imAccount", imAccount(a));
		r.addProperty("imPassword", FhimImServer.of(seed).imPassword(imAccount(a), token()));
		r.addProperty("imtype", FhimImServer.of(seed).imType());
		r.addProperty("imgrouptype", "-3");
		r.addProperty("requestflag", "111");
		r.addProperty("contactpolicy", "0");
		r.addProperty("friendpolicy", "3");
		r.addProperty("frameworkpolicy", "3");
		r.addProperty("contactlevel", "10");
		JsonArray params = new JsonArray();
		param(params, "license.modules", "");
		param(params, "contact.organizationname", root().name);
		param(params, "contact.getdatatype", seed.contactdatatype);
		param(params, "im.appid", "standin-" + seed.ecid);
		param(params, "im.apptoken", ImRelay.appToken(seed));
		JsonObject wrap = new JsonObject();
		wrap.add("param", params);
		r.add("params", wrap);
		JsonObject info = new JsonObject();
		info.addProperty("activeFlag", "true");
		info.addProperty("whoami", memberId(a));
		r.add("userInfo", info);
		log("MOS session of " + a.loginid + " started");
		return r;
	}

	private static void param(JsonArray params, String name, String value) {
		JsonObject o = new JsonObject();
		o.addProperty("name", name);
		o.addProperty("value", value);
		params.add(o);
	}

	private JsonObject versions(JsonObject r) {
		r.addProperty("new_version", orgVersion);
		r.addProperty("update_version", orgVersion);
		r.addProperty("delete_version", orgVersion);
		return r;
	}

	/** Whether the caller's new_version is older than the org's. */
	private boolean changedSince(Map<String, String> p) {
		String v = p.getOrDefault("new_version", "0");
		return !orgVersion.equals(v);
	}

	private JsonObject groups(Map<String, String> p) {
		JsonObject r = versions(new JsonObject());
		r.add("list", list("group", changedSince(p) ? allGroups() : new JsonArray()));
		r.addProperty("hasMore", "0");
		return r;
	}

	private JsonArray allGroups() {
		JsonArray groups = new JsonArray();
		long sequ = seed.org.size();
		for (StandInServer.Group g : seed.org) {
			JsonObject o = new JsonObject();
			o.addProperty("group_id", g.id);
			o.addProperty("id", g.id);
			o.addProperty("pid", g.parentid == null || g.parentid.isEmpty() ? "-1" : g.parentid);
			o.addProperty("name", g.name);
			o.addProperty("pinyin", pinyin(g.name));
			o.addProperty("jianpin", jianpin(g.name));
			o.addProperty("full_name", fullName(g));
			o.addProperty("full_id", fullId(g));
			o.addProperty("member_count", membersOf(g.id, false).size());
			o.addProperty("member_countall", membersOf(g.id, true).size());
			o.addProperty("sequ", sequ--);
			o.addProperty("mail", "");
			o.addProperty("has_privilege", 1);
			o.addProperty("client_show", "1");
			groups.add(o);
		}
		return groups;
	}

	private JsonObject members(Map<String, String> p) {
		JsonObject r = versions(new JsonObject());
		JsonArray all = new JsonArray();
		String group = p.getOrDefault("id", "");
		if (changedSince(p)) {
			for (StandInServer.Account a : group.isEmpty() ? seed.accounts : membersOf(group, false)) {
				all.add(member(a));
			}
		}
		r.add("new_list", list("member", all));
		r.add("update_list", list("member", new JsonArray()));
		r.add("delete_list", list("member", new JsonArray()));
		r.addProperty("hasMore", "0");
		return r;
	}

	private JsonObject member(StandInServer.Account a) {
		StandInServer.Group g = group(a.groupid);
		JsonObject o = new JsonObject();
		o.addProperty("member_id", memberId(a));
		o.addProperty("user_id", "u_" + a.loginid);
		o.addProperty("username", a.loginid);
		o.addProperty("im_account", imAccount(a));
		o.addProperty("group_id", a.groupid);
		o.addProperty("display_name", a.name);
		o.addProperty("pinyin", pinyin(a.name));
		o.addProperty("jianpin", jianpin(a.name));
		o.addProperty("full_name", g == null ? "" : fullName(g));
		o.addProperty("mobile", a.phone == null ? "" : a.phone);
		o.addProperty("mail", a.loginid + "@" + seed.ecid);
		o.addProperty("sex", "0");
		o.addProperty("sequ", 0);
		o.addProperty("open_flag", "1");
		o.addProperty("photo_open", "1");
		o.addProperty("phone_open", "1");
		o.addProperty("contactlevel", "10");
		o.addProperty("photo", photo(a));
		return o;
	}

	private JsonObject fieldattrs() {
		JsonArray fields = new JsonArray();
		String[][] rows = { { "Mobile", "mobile" }, { "Mail", "mail" }, { "Department", "full_name" } };
		for (int i = 0; i < rows.length; i++) {
			JsonObject o = new JsonObject();
			o.addProperty("fieldname", rows[i][0]);
			o.addProperty("fieldcode", rows[i][1]);
			o.addProperty("fieldattr", "1");
			o.addProperty("fieldorder", i + 1);
			o.addProperty("fieldgroup", 1);
			o.addProperty("fieldpro", "");
			fields.add(o);
		}
		JsonObject r = new JsonObject();
		r.add("list", list("fieldattr", fields));
		return r;
	}

	/**
	 * The contact database of the user, made now as an SQLite file with the org tables the app
	 * reads (the app keeps it as its local contact database).
	 */
	private JsonObject getdb(StandInServer.Account me) {
		try {
			File f = File.createTempFile("mos-contact", ".db");
			f.delete();
			android.database.sqlite.SQLiteDatabase db = android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(f, null);
			try {
				db.execSQL("CREATE TABLE org_group (id TEXT,group_id TEXT,name TEXT,pid TEXT,mail TEXT,has_privilege INTEGER,pinyin TEXT,jianpin TEXT,full_id TEXT,full_name TEXT,sequ INTEGER,member_count INTEGER,member_countall INTEGER,new_version TEXT,update_version TEXT,delete_version TEXT,iscount TEXT,client_show text default 1)");
				db.execSQL("CREATE TABLE org_member (member_id TEXT, im_account TEXT, username TEXT, user_id TEXT, group_id TEXT,"
						+ " display_name TEXT, nickname TEXT, sex TEXT, description TEXT, officename TEXT, mobile TEXT, postaladdress TEXT,"
						+ " streetaddress TEXT, postalcode TEXT, employee_type TEXT, title TEXT, employee_number TEXT, signature TEXT,"
						+ " pinyin TEXT, jianpin TEXT, full_name TEXT, contactlevel TEXT, othermobile TEXT, othertelephone TEXT,"
						+ " telephonenumber TEXT, hometelephone TEXT, facsimiletelephonenumber TEXT, shortcode TEXT, ipphone TEXT,"
						+ " mail TEXT, othermail TEXT, photo TEXT, sequ TEXT, managers TEXT, open_flag TEXT, photo_open TEXT,"
						+ " phone_open TEXT, sub_accountid TEXT, expend TEXT, pinyinnumber TEXT, jianpinnumber TEXT, birthday TEXT,"
						+ " idcard TEXT, qq TEXT, manager TEXT, active_flag TEXT, create_time TEXT, modified_time TEXT,"
						+ " has_privilege TEXT, undisturb INTEGER DEFAULT 0, PRIMARY KEY (member_id))");
				db.execSQL("CREATE TABLE org_group_member (group_member_id TEXT, member_id TEXT, group_id TEXT, has_privilege TEXT DEFAULT '1', UNIQUE (member_id, group_id))");
				db.execSQL("CREATE TABLE org_group_member_vice (group_member_id TEXT, member_id TEXT, group_id TEXT, has_privilege TEXT DEFAULT '1', UNIQUE (member_id, group_id))");
				db.execSQL("CREATE TABLE org_global_timestamp (sort TEXT PRIMARY KEY, new_version TEXT, update_version TEXT, delete_version TEXT)");
				for (com.google.gson.JsonElement e : allGroups()) {
					db.insert("org_group", null, values(e.getAsJsonObject(), "new_version", "update_version", "delete_version"));
				}
				for (StandInServer.Account a : seed.accounts) {
					db.insert("org_member", null, values(member(a)));
					android.content.ContentValues link = new android.content.ContentValues();
					link.put("group_member_id", memberId(a) + "_" + a.groupid);
					link.put("member_id", memberId(a));
					link.put("group_id", a.groupid);
					db.insert("org_group_member", null, link);
				}
				for (String sort : new String[] { "group", "member", "privilege" }) {
					android.content.ContentValues v = new android.content.ContentValues();
					v.put("sort", sort);
					v.put("new_version", orgVersion);
					v.put("update_version", orgVersion);
					v.put("delete_version", orgVersion);
					db.insert("org_global_timestamp", null, v);
				}
			} finally {
				db.close();
			}
			String name = "db/" + me.loginid + "_" + token() + ".db";
			files.put(name, Files.readAllBytes(f.toPath()));
			f.delete();
			JsonObject r = new JsonObject();
			r.addProperty("url", "/" + name);
			return r;
		} catch (IOException e) {
			throw new Refusal("The contact database cannot be made: " + e);
		}
	}

	/** A JSON object's values (text, or whole numbers) as database values; the version columns as orgVersion. */
	private android.content.ContentValues values(JsonObject o, String... versionColumns) {
		android.content.ContentValues v = new android.content.ContentValues();
		for (Map.Entry<String, com.google.gson.JsonElement> e : o.entrySet()) {
			v.put(e.getKey(), e.getValue().getAsString());
		}
		for (String c : versionColumns) {
			v.put(c, orgVersion);
		}
		return v;
	}

	/** Online browsing: the child groups and members of a group (the root groups without one). */
	private JsonObject groupOrMember(StandInServer.Account me, Map<String, String> p) {
		String groupid = p.getOrDefault("groupid", "");
		int limit = number(p.get("limit"), 500);
		int from = number(p.get("from"), 0);
		JsonArray items = new JsonArray();
		for (StandInServer.Group g : seed.org) {
			String parent = g.parentid == null ? "" : g.parentid;
			if (parent.equals(groupid)) {
				JsonObject o = new JsonObject();
				o.addProperty("contactid", g.id);
				o.addProperty("displayname", g.name);
				o.addProperty("jianpin", jianpin(g.name));
				o.addProperty("type", "1");
				o.addProperty("memberCountAll", String.valueOf(membersOf(g.id, true).size()));
				items.add(o);
			}
		}
		if (!groupid.isEmpty()) {
			for (StandInServer.Account a : membersOf(groupid, false)) {
				JsonObject o = new JsonObject();
				o.addProperty("contactid", memberId(a));
				o.addProperty("displayname", a.name);
				o.addProperty("jianpin", jianpin(a.name));
				o.addProperty("photo", photo(a));
				o.addProperty("im_account", imAccount(a));
				o.addProperty("username", a.loginid);
				o.addProperty("type", "2");
				items.add(o);
			}
		}
		JsonArray page = new JsonArray();
		for (int i = from; i < items.size() && i < from + limit; i++) {
			page.add(items.get(i));
		}
		StandInServer.Group mine = group(me.groupid);
		JsonObject r = new JsonObject();
		r.add("list", list("contact", page));
		r.addProperty("groupId", mine.id);
		r.addProperty("groupfullid", fullId(mine));
		r.addProperty("groupname", mine.name);
		r.addProperty("groupcount", String.valueOf(membersOf(mine.id, true).size()));
		return r;
	}

	private JsonObject onlineMembers(StandInServer.Account me, String method, Map<String, String> p) {
		List<StandInServer.Account> found = new ArrayList<StandInServer.Account>();
		String condition = p.getOrDefault("condition", "").toLowerCase(Locale.ROOT);
		for (StandInServer.Account a : seed.accounts) {
			boolean match;
			switch (method) {
			case "mapps.contact.online.member":
				match = memberId(a).equals(p.get("memberid")) || imAccount(a).equals(p.get("im_account"));
				break;
			case "mapps.contact.online.immember":
				match = ("," + p.getOrDefault("im_accounts", "") + ",").contains("," + imAccount(a) + ",");
				break;
			case "mapps.contact.online.mydepartment":
				match = a.groupid.equals(me.groupid);
				break;
			default:
				match = !condition.isEmpty() && (a.name.toLowerCase(Locale.ROOT).contains(condition)
						|| a.loginid.contains(condition) || jianpin(a.name).contains(condition)
						|| (a.phone != null && !a.phone.isEmpty() && a.phone.contains(condition)));
				if ("mapps.contact.online.searchfriend".equals(method)) {
					match &= a != me;
				}
			}
			if (match) {
				found.add(a);
			}
		}
		// searches page by page: "from" is the offset of the page's first row
		int limit = number(p.get("limit"), found.size());
		int start = method.contains("search") ? number(p.get("from"), 0) : 0;
		JsonArray list = new JsonArray();
		for (int i = start; i < found.size() && i < start + limit; i++) {
			list.add(member(found.get(i)));
		}
		JsonObject r = new JsonObject();
		r.add("list", list("member", list));
		r.addProperty("hasMore", start + limit < found.size() ? "1" : "0");
		return r;
	}

	private JsonObject frequentContacts(StandInServer.Account me, String method, Map<String, String> p) {
		// an add sets the list to the picks the app sends (all that remain picked)
		List<String> mine = method.endsWith(".add") ? new ArrayList<String>() : frequent.computeIfAbsent(me.loginid, k -> new ArrayList<String>());
		String[] ids = p.getOrDefault("member_ids", "").split(",");
		for (String id : ids) {
			if (id.isEmpty()) {
				continue;
			}
			if (method.endsWith(".add") && !mine.contains(id)) {
				if (byMemberId(id) == null) {
					throw new Refusal("No such member: " + id);
				}
				mine.add(id);
			} else if (method.endsWith(".delete")) {
				mine.remove(id);
			}
		}
		frequent.put(me.loginid, mine);
		JsonArray list = new JsonArray();
		for (String id : mine) {
			StandInServer.Account a = byMemberId(id);
			JsonObject o = new JsonObject();
			o.addProperty("member_id", id);
			o.addProperty("display_name", a.name);
			o.addProperty("jianpin", jianpin(a.name));
			o.addProperty("photo", photo(a));
			o.addProperty("full_name", fullName(group(a.groupid)));
			list.add(o);
		}
		JsonObject r = new JsonObject();
		r.add("list", list("member", list));
		return r;
	}

	private LinkedHashMap<String, String> typesOf(StandInServer.Account a) {
		return friendTypes.computeIfAbsent(a.loginid, k -> {
			LinkedHashMap<String, String> types = new LinkedHashMap<String, String>();
			types.put(a.loginid + "@" + seed.ecid, "My friends");
			return types;
		});
	}

	private JsonObject typeInfo(StandInServer.Account me, String typeid, int sequ) {
		JsonObject o = new JsonObject();
		o.addProperty("typeid", typeid);
		o.addProperty("typename", typesOf(me).get(typeid));
		o.addProperty("deletable", typeid.equals(me.loginid + "@" + seed.ecid) ? "0" : "1");
		o.addProperty("sequ", sequ);
		return o;
	}

	/** Friend groups: flag 1 add, 2 rename, 3 delete (its friends move to the default group). */
	private JsonObject friendTypes(StandInServer.Account me, String method, Map<String, String> p) {
		LinkedHashMap<String, String> types = typesOf(me);
		JsonObject r = new JsonObject();
		if (method.endsWith(".handle")) {
			String flag = p.getOrDefault("flag", "");
			String typeid = p.getOrDefault("typeid", "");
			String typename = p.getOrDefault("typename", "").trim();
			if ("1".equals(flag)) {
				if (typename.isEmpty() || types.containsValue(typename)) {
					throw new Refusal("The friend group name is empty or taken");
				}
				typeid = "t_" + token();
				types.put(typeid, typename);
			} else if (!types.containsKey(typeid)) {
				throw new Refusal("No such friend group: " + typeid);
			} else if ("2".equals(flag)) {
				if (typename.isEmpty()) {
					throw new Refusal("The friend group name is empty");
				}
				types.put(typeid, typename);
			} else if ("3".equals(flag)) {
				String def = me.loginid + "@" + seed.ecid;
				if (typeid.equals(def)) {
					throw new Refusal("The default friend group cannot be deleted");
				}
				for (Friendship f : friendships) {
					if (me.loginid.equals(f.req) && typeid.equals(f.reqType)) {
						f.reqType = def;
						f.modifiedtime = System.currentTimeMillis();
					} else if (me.loginid.equals(f.acc) && typeid.equals(f.accType)) {
						f.accType = def;
						f.modifiedtime = System.currentTimeMillis();
					}
				}
				JsonObject gone = new JsonObject();
				gone.addProperty("typeid", typeid);
				gone.addProperty("typename", types.remove(typeid));
				r.add("typeinfo", gone);
				return r;
			} else {
				throw new Refusal("Unknown flag: " + flag);
			}
			r.add("typeinfo", typeInfo(me, typeid, new ArrayList<String>(types.keySet()).indexOf(typeid)));
			return r;
		}
		JsonArray list = new JsonArray();
		int sequ = 0;
		for (String typeid : types.keySet()) {
			list.add(typeInfo(me, typeid, sequ++));
		}
		r.add("typeinfo_list", list("typeinfo", list));
		return r;
	}

	private JsonObject friendInfo(Friendship f) {
		StandInServer.Account req = account(f.req), acc = account(f.acc);
		JsonObject o = new JsonObject();
		o.addProperty("friendid", f.friendid);
		o.addProperty("reqloginid", req.loginid);
		o.addProperty("reqmemberid", memberId(req));
		o.addProperty("reqname", req.name);
		o.addProperty("reqjianpin", jianpin(req.name));
		o.addProperty("reqphoto", "");
		o.addProperty("reqimaccount", imAccount(req));
		o.addProperty("accloginid", acc.loginid);
		o.addProperty("accmemberid", memberId(acc));
		o.addProperty("accname", acc.name);
		o.addProperty("accjianpin", jianpin(acc.name));
		o.addProperty("accphoto", "");
		o.addProperty("accimaccount", imAccount(acc));
		o.addProperty("modifiedtime", f.modifiedtime);
		o.addProperty("reqmsg", f.reqmsg == null ? "" : f.reqmsg);
		o.addProperty("isdeal", f.accepted ? "1" : "0");
		return o;
	}

	/** The friendship as the user sees it: typeid is the user's own friend group. */
	private JsonObject friendInfo(Friendship f, StandInServer.Account me) {
		JsonObject o = friendInfo(f);
		o.addProperty("typeid", me.loginid.equals(f.req) ? f.reqType : f.accType);
		return o;
	}

	private JsonObject friends(StandInServer.Account me, String method, Map<String, String> p) {
		JsonObject r = new JsonObject();
		long now = System.currentTimeMillis();
		switch (method) {
		case "mapps.contact.friend.get": {
			long since = number(p.get("timestamp"), 0L);
			JsonArray added = new JsonArray(), deleted = new JsonArray(), undeal = new JsonArray();
			long max = since;
			for (Friendship f : friendships) {
				boolean mine = me.loginid.equals(f.req) || me.loginid.equals(f.acc);
				if (!mine) {
					continue;
				}
				if (!f.accepted && !f.deleted && me.loginid.equals(f.acc)) {
					undeal.add(friendInfo(f, me));
				} else if (f.modifiedtime > since && (f.accepted || f.deleted)) {
					(f.deleted ? deleted : added).add(friendInfo(f, me));
				}
				max = Math.max(max, f.modifiedtime);
			}
			r.addProperty("timestamp", max);
			r.add("new_list", list("friend", added));
			r.add("delete_list", list("friend", deleted));
			r.add("undeallist", list("friend", undeal));
			return r;
		}
		case "mapps.contact.friend.addordel": {
			if ("2".equals(p.get("flag"))) {
				Friendship f = friendship(p.get("friendid"), me);
				f.deleted = true;
				f.modifiedtime = now;
				r.add("friend", friendInfo(f, me));
				return r;
			}
			StandInServer.Account other = account(p.getOrDefault("accloginid", "").replaceFirst("@.*$", ""));
			if (other == null || other == me) {
				throw new Refusal("No such account: " + p.get("accloginid"));
			}
			for (Friendship f : friendships) {
				if (!f.deleted && (f.req.equals(me.loginid) && f.acc.equals(other.loginid)
						|| f.acc.equals(me.loginid) && f.req.equals(other.loginid))) {
					throw new Refusal(f.accepted ? "Already friends" : "The request is waiting for an answer");
				}
			}
			Friendship f = new Friendship();
			f.friendid = "f_" + token();
			f.req = me.loginid;
			f.acc = other.loginid;
			f.reqType = typesOf(me).containsKey(p.get("typeid")) ? p.get("typeid") : me.loginid + "@" + seed.ecid;
			f.reqmsg = p.get("reqmsg");
			f.modifiedtime = now;
			friendships.add(f);
			r.add("friend", friendInfo(f, me));
			return r;
		}
		case "mapps.contact.friend.accorreject": {
			Friendship f = friendship(p.get("friendid"), me);
			if (f.accepted || !me.loginid.equals(f.acc)) {
				throw new Refusal("No request to answer");
			}
			if ("1".equals(p.get("flag"))) {
				f.accepted = true;
				f.accType = typesOf(me).containsKey(p.get("typeid")) ? p.get("typeid") : me.loginid + "@" + seed.ecid;
			} else {
				f.deleted = true;
			}
			f.modifiedtime = now;
			r.addProperty("modifiedtime", now);
			return r;
		}
		default: { // changetype
			Friendship f = friendship(p.get("friendid"), me);
			String typeid = p.getOrDefault("typeid", "");
			if (!f.accepted || !typesOf(me).containsKey(typeid)) {
				throw new Refusal("No such friend or friend group");
			}
			if (me.loginid.equals(f.req)) {
				f.reqType = typeid;
			} else {
				f.accType = typeid;
			}
			f.modifiedtime = now;
			return r;
		}
		}
	}

	private Friendship friendship(String friendid, StandInServer.Account me) {
		for (Friendship f : friendships) {
			if (f.friendid.equals(friendid) && !f.deleted && (me.loginid.equals(f.req) || me.loginid.equals(f.acc))) {
				return f;
			}
		}
		throw new Refusal("No such friend: " + friendid);
	}

	// ---- the seeded org

	private StandInServer.Account account(String loginid) {
		for (StandInServer.Account a : seed.accounts) {
			if (a.loginid.equals(loginid)) {
				return a;
			}
		}
		return null;
	}

	private StandInServer.Account byMemberId(String id) {
		for (StandInServer.Account a : seed.accounts) {
			if (memberId(a).equals(id)) {
				return a;
			}
		}
		return null;
	}

	private StandInServer.Group group(String id) {
		for (StandInServer.Group g : seed.org) {
			if (g.id.equals(id)) {
				return g;
			}
		}
		return null;
	}

	private StandInServer.Group root() {
		for (StandInServer.Group g : seed.org) {
			if (g.parentid == null || g.parentid.isEmpty()) {
				return g;
			}
		}
		return seed.org.get(0);
	}

	/** Ids from the root down to the group, "/" separated. */
	private String fullId(StandInServer.Group g) {
		StandInServer.Group parent = g.parentid == null || g.parentid.isEmpty() ? null : group(g.parentid);
		return parent == null ? g.id : fullId(parent) + "/" + g.id;
	}

	private String fullName(StandInServer.Group g) {
		StandInServer.Group parent = g.parentid == null || g.parentid.isEmpty() ? null : group(g.parentid);
		return parent == null ? g.name : fullName(parent) + "/" + g.name;
	}

	/** The members of the group; with deep, also those of its sub-groups. */
	private List<StandInServer.Account> membersOf(String groupid, boolean deep) {
		List<StandInServer.Account> list = new ArrayList<StandInServer.Account>();
		for (StandInServer.Account a : seed.accounts) {
			StandInServer.Group g = group(a.groupid);
			if (a.groupid.equals(groupid) || deep && g != null && ("/" + fullId(g) + "/").contains("/" + groupid + "/")) {
				list.add(a);
			}
		}
		return list;
	}

	private String memberId(StandInServer.Account a) {
		return "m_" + a.loginid;
	}

	/** The account's photo as a path under /mos/files ("" when none). */
	private String photo(StandInServer.Account a) {
		String name = users.photoOf(a.loginid);
		return name == null ? "" : "/" + name;
	}

	private String imAccount(StandInServer.Account a) {
		return FhimImServer.of(seed).imAccount(a, a.loginid + "_" + seed.ecid);
	}

	/** Latin names: the letters lower-cased as the "pinyin", the initials as the "jianpin". */
	private static String pinyin(String name) {
		return name.replaceAll("[^A-Za-z0-9]", "").toLowerCase(Locale.ROOT);
	}

	private static String jianpin(String name) {
		StringBuilder sb = new StringBuilder();
		for (String word : name.trim().split("\\s+")) {
			if (!word.isEmpty()) {
				sb.append(Character.toLowerCase(word.charAt(0)));
			}
		}
		return sb.toString();
	}

	private static JsonObject list(String itemName, JsonArray items) {
		JsonObject o = new JsonObject();
		o.add(itemName, items);
		return o;
	}

	private static int number(String value, int otherwise) {
		return (int) number(value, (long) otherwise);
	}

	private static long number(String value, long otherwise) {
		try {
			return Long.parseLong(value.trim());
		} catch (RuntimeException e) {
			return otherwise;
		}
	}

	private String token() {
		byte[] b = new byte[8];
		random.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02x", x));
		}
		return sb.toString();
	}

	private static void log(String message) {
		System.out.println("[standin/mos] " + message);
	}
}
