/*
 * Stand-in for the company servers' notices, to-dos, system messages and content channels (not
 * served), a part of StandInServer seeded from stubs/standin/notices.json:
 *   MA  GETNOTICELIST (notices newer than the time stamp, 5 a page), CHECKNOTICE (read mark),
 *       GETEVENTLIST (to-dos not yet delivered to the user), CHECKEVENTINFO (the to-do's app:
 *       "2" install when the client sends no version of it, else the app check), CHECKEVENTS
 *       (all read), GETMESSAGELIST (system messages not yet delivered, 5 a page)
 *   GET /clientdownload?info=ID   the zip of a system message (notice.html)
 *   GET /clientdownload?attach=UUID-N   the zip of a notice's attachment N (index.html)
 *   GET /mos/api?method=mapps.content.*   the channels: channel.get (followed), channel.query,
 *       channel.attention (follow "1" / unfollow "0"), get (new posts since the time stamp, or a
 *       channel's history), getbyid, channel.autoreply (key words), comment.get (10 a page, 4
 *       replies inline), commentreply.get (10 a page), comment.add, comment.reply
 * It answers from its own state: read marks, deliveries, follows, comments and replies per user.
 */
package com.welmerex.standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class MaNoticeApi {

	static class Notice {
		String noticeuuid, title, content, source, noticetime;
		List<String> attachments = new ArrayList<String>();
		Set<String> readBy = new HashSet<String>();
	}

	static class Event {
		String eventid, appid, apptype, appname, title;
		int minutesago;
		Set<String> delivered = new HashSet<String>(), readBy = new HashSet<String>();
	}

	static class SysMsg {
		/** to: the one account it is for, or null for all */
		String id, title, content, source, html, to;
		int minutesago;
		Set<String> delivered = new HashSet<String>();
	}

	static class Menu {
		String menuid, parentid, contentype, menuinfo, sequ, menuname, originalurl;
	}

	static class Content {
		String content_id, content_title, content_author, summary, text;
	}

	/** One push of a channel: one or more articles published at once. */
	static class Post {
		int minutesago;
		long stamp;
		List<Content> contents = new ArrayList<Content>();
	}

	static class AutoReply {
		String keyname, words;
	}

	static class Channel {
		String channel_code, channel_name, channel_type, logo_id, description, summary;
		List<String> followers = new ArrayList<String>();
		List<Menu> menus = new ArrayList<Menu>();
		List<Post> posts = new ArrayList<Post>();
		List<AutoReply> autoreplies = new ArrayList<AutoReply>();
	}

	static class Comment {
		String commid, contentid, text, loginid, name;
		long stamp;
		List<Comment> replys = new ArrayList<Comment>();
		/** a reply's addressee */
		String acceptor, auserid;
	}

	static class Seed {
		List<Notice> notices = new ArrayList<Notice>();
		List<Event> events = new ArrayList<Event>();
		List<SysMsg> messages = new ArrayList<SysMsg>();
		List<Channel> channels = new ArrayList<Channel>();
	}

	private static final int PAGE = 5;
	private static final Map<StandInServer.Seed, MaNoticeApi> BY_SEED = new HashMap<StandInServer.Seed, MaNoticeApi>();

	private final StandInServer.Seed server;
	private final Seed seed;
	private final long started = System.currentTimeMillis();
	private long stamps = started;
	private final List<Comment> comments = new ArrayList<Comment>();

	/** The part of the server with this seed; made on first use. */
	static synchronized MaNoticeApi of(StandInServer.Seed server) {
		MaNoticeApi api = BY_SEED.get(server);
		if (api == null) {
			api = new MaNoticeApi(server);
			BY_SEED.put(server, api);
		}
		return api;
	}

	private MaNoticeApi(StandInServer.Seed server) {
		this.server = server;
		try {
			seed = new Gson().fromJson(Files.readString(Paths.get(
					System.getProperty("standin.notices", "stubs/standin/notices.json"))), Seed.class);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		// posts of the seed, oldest first, stamped by their age
		for (Channel c : seed.channels) {
			c.posts.sort((a, b) -> Integer.compare(b.minutesago, a.minutesago));
			for (Post p : c.posts) {
				p.stamp = started - p.minutesago * 60000L;
			}
		}
	}

	static boolean handles(String cmd) {
		return cmd != null && cmd.matches("GETNOTICELIST|CHECKNOTICE|GETEVENTLIST|CHECKEVENTINFO|CHECKEVENTS|GETMESSAGELIST");
	}

	// ---- the MA commands

	/** The answer to a command of a signed-in user; apps answers the app check of a to-do. */
	synchronized JsonObject answer(String cmd, String loginid, JsonObject req, MaAppApi apps, String host) {
		JsonObject r = new JsonObject();
		switch (cmd) {
		case "GETNOTICELIST": {
			String since = str(req, "timestamp");
			List<Notice> newer = new ArrayList<Notice>();
			for (Notice n : seed.notices) {
				if (n.noticetime.compareTo(since) > 0) {
					newer.add(n);
				}
			}
			newer.sort((a, b) -> a.noticetime.compareTo(b.noticetime));
			JsonArray list = new JsonArray();
			for (Notice n : newer.subList(0, Math.min(PAGE, newer.size()))) {
				JsonObject o = new JsonObject();
				o.addProperty("noticeuuid", n.noticeuuid);
				o.addProperty("title", n.title);
				o.addProperty("content", n.content);
				o.addProperty("source", n.source);
				o.addProperty("noticetime", n.noticetime);
				o.addProperty("hasattach", n.attachments.isEmpty() ? "0" : "1");
				JsonArray attach = new JsonArray();
				for (int i = 0; i < n.attachments.size(); i++) {
					attach.add("attach=" + n.noticeuuid + "-" + (i + 1));
				}
				o.add("attachments", attach);
				o.addProperty("isread", n.readBy.contains(loginid) ? "1" : "0");
				list.add(o);
			}
			r.add("noticelist", list);
			r.addProperty("hasmore", newer.size() > PAGE);
			return r;
		}
		case "CHECKNOTICE": {
			notice(str(req, "noticeuuid")).readBy.add(loginid);
			return r;
		}
		case "GETEVENTLIST": {
			JsonArray list = new JsonArray();
			for (Event e : seed.events) {
				if (e.delivered.add(loginid)) {
					JsonObject o = new JsonObject();
					o.addProperty("eventid", e.eventid);
					o.addProperty("appid", e.appid);
					o.addProperty("apptype", e.apptype);
					o.addProperty("appname", e.appname);
					o.addProperty("title", e.title);
					o.addProperty("timestamp", time("yyyy-MM-dd HH:mm:ss", started - e.minutesago * 60000L));
					list.add(o);
				}
			}
			r.add("eventlist", list);
			return r;
		}
		case "CHECKEVENTINFO": {
			Event e = event(str(req, "eventid"));
			e.readBy.add(loginid);
			if (str(req, "appversion").isEmpty()) {
				// the client has no version of the app: it must install it first
				StandInServer.Refusal install = new StandInServer.Refusal("2", "Install " + e.appname + " first");
				JsonObject check = apps.answer("CHECKAPPINFO", loginid, host, req);
				for (String key : check.keySet()) {
					install.reply.add(key, check.get(key));
				}
				throw install;
			}
			return apps.answer("CHECKAPPINFO", loginid, host, req);
		}
		case "CHECKEVENTS": {
			for (Event e : seed.events) {
				if (e.delivered.contains(loginid)) {
					e.readBy.add(loginid);
				}
			}
			return r;
		}
		case "GETMESSAGELIST": {
			JsonArray list = new JsonArray();
			int left = 0;
			for (SysMsg m : seed.messages) {
				if (m.delivered.contains(loginid) || m.to != null && !m.to.equals(loginid)) {
					continue;
				}
				if (list.size() == PAGE) {
					left++;
					continue;
				}
				m.delivered.add(loginid);
				JsonObject o = new JsonObject();
				o.addProperty("title", m.title);
				o.addProperty("messagetime", time("yyyy-MM-dd HH:mm:ss", started - m.minutesago * 60000L));
				o.addProperty("downloadurl", "info=" + m.id);
				o.addProperty("content", m.content);
				o.addProperty("source", m.source);
				list.add(o);
			}
			r.add("messagelist", list);
			r.addProperty("hasmore", left > 0);
			return r;
		}
		default:
			throw new StandInServer.Refusal("-1", "Unknown command: " + cmd);
		}
	}

	/** A new system message to one account, delivered with its next GETMESSAGELIST. */
	synchronized void systemMessage(String loginid, String title, String content, String source) {
		SysMsg m = new SysMsg();
		m.id = "n" + (seed.messages.size() + 1);
		m.to = loginid;
		m.title = title;
		m.content = content;
		m.source = source;
		m.html = "<p>" + content + "</p>";
		m.minutesago = (int) ((started - System.currentTimeMillis()) / 60000L);
		seed.messages.add(m);
	}

	/** A new notice, listed by GETNOTICELIST as the newest. */
	synchronized void notice(String title, String source) {
		Notice n = new Notice();
		n.noticeuuid = "p" + (seed.notices.size() + 1);
		n.title = title;
		n.content = title;
		n.source = source;
		n.noticetime = time("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis());
		seed.notices.add(n);
	}

	/** Sends the zip of a system message (info=ID) or of a notice attachment (attach=UUID-N); false when the query names neither. */
	synchronized boolean sendFile(HttpExchange ex, Map<String, String> query) throws IOException {
		byte[] zip = null;
		if (query.containsKey("info")) {
			for (SysMsg m : seed.messages) {
				if (m.id.equals(query.get("info"))) {
					zip = zip("notice.html", "<html><head><title>" + m.title + "</title></head><body><h3>" + m.title
							+ "</h3>" + m.html + "</body></html>");
				}
			}
		} else if (query.containsKey("attach")) {
			String id = query.get("attach");
			int dash = id.lastIndexOf('-');
			for (Notice n : seed.notices) {
				if (dash > 0 && n.noticeuuid.equals(id.substring(0, dash))) {
					int i = Integer.parseInt(id.substring(dash + 1)) - 1;
					if (i >= 0 && i < n.attachments.size()) {
						zip = zip("index.html", "<html><head><title>" + n.attachments.get(i) + "</title></head><body><h3>"
								+ n.attachments.get(i) + "</h3><p>" + n.title + "</p></body></html>");
					}
				}
			}
		} else {
			return false;
		}
		if (zip == null) {
			send(ex, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
		} else {
			send(ex, 200, "application/zip", zip);
		}
		return true;
	}

	// ---- the MOS content API

	/** Answers a GET of mapps.content.*; false for any other request (the contact API's). */
	boolean content(HttpExchange ex) throws IOException {
		Map<String, String> p = form(ex.getRequestURI().getRawQuery());
		String method = p.getOrDefault("method", "");
		if (!"GET".equals(ex.getRequestMethod()) || !method.startsWith("mapps.content.")) {
			return false;
		}
		JsonObject reply;
		try {
			synchronized (this) {
				reply = content(method, user(p), p);
			}
			reply.addProperty("code", "1");
		} catch (RuntimeException e) {
			reply = new JsonObject();
			reply.addProperty("code", "0");
			reply.addProperty("message", e instanceof IllegalArgumentException ? e.getMessage() : "Bad request: " + e);
		}
		log(method + " " + p.getOrDefault("username", "") + " -> " + reply.get("code").getAsString());
		send(ex, 200, "application/json;charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
		return true;
	}

	private JsonObject content(String method, StandInServer.Account me, Map<String, String> p) {
		JsonObject r = new JsonObject();
		switch (method) {
		case "mapps.content.channel.get":
		case "mapps.content.channel.query": {
			String word = p.getOrDefault("channel", "").toLowerCase(Locale.ROOT);
			JsonArray list = new JsonArray();
			for (Channel c : seed.channels) {
				boolean followed = c.followers.contains(me.loginid);
				if ("mapps.content.channel.get".equals(method) ? followed
						: c.channel_name.toLowerCase(Locale.ROOT).contains(word) || c.channel_code.equals(word)) {
					JsonObject o = channel(c);
					o.addProperty("isattention", followed ? "1" : "0");
					list.add(o);
				}
			}
			r.add("channels", list);
			return r;
		}
		case "mapps.content.channel.attention": {
			Channel c = channel(p.get("channelcode"));
			if ("1".equals(p.get("attention"))) {
				if (!c.followers.contains(me.loginid)) {
					c.followers.add(me.loginid);
				}
			} else if (!"1".equals(c.channel_type)) {
				throw new IllegalArgumentException("This channel cannot be unfollowed");
			} else {
				c.followers.remove(me.loginid);
			}
			return r;
		}
		case "mapps.content.get": {
			long now = System.currentTimeMillis();
			JsonArray list = new JsonArray();
			if ("1".equals(p.get("type"))) {
				// a channel's history, newest first, 20 articles a page: limit is where the page ends
				Channel c = channel(p.get("channelCode"));
				int limit = Integer.parseInt(p.getOrDefault("limit", "20"));
				List<Post> page = new ArrayList<Post>();
				int n = 0;
				for (int i = c.posts.size() - 1; i >= 0; i--) {
					Post part = new Post();
					part.stamp = c.posts.get(i).stamp;
					for (Content x : c.posts.get(i).contents) {
						if (n >= limit - 20 && n < limit) {
							part.contents.add(x);
						}
						n++;
					}
					if (!part.contents.isEmpty()) {
						page.add(part);
					}
				}
				list.add(posts(c, page));
			} else {
				long since = number(p.get("timestamp"));
				for (Channel c : seed.channels) {
					if (c.followers.contains(me.loginid)) {
						List<Post> newer = new ArrayList<Post>();
						for (Post post : c.posts) {
							if (post.stamp > since) {
								newer.add(post);
							}
						}
						if (!newer.isEmpty()) {
							list.add(posts(c, newer));
						}
					}
				}
			}
			r.addProperty("timestamp", String.valueOf(now));
			r.add("channels", list);
			return r;
		}
		case "mapps.content.getbyid": {
			JsonArray list = new JsonArray();
			list.add(content(content(p.get("contentgid"))));
			r.add("contents", list);
			return r;
		}
		case "mapps.content.channel.autoreply": {
			Channel c = channel(p.get("channelcode"));
			String text = p.getOrDefault("keyname", "");
			JsonArray replies = new JsonArray();
			for (AutoReply a : c.autoreplies) {
				if (text.toLowerCase(Locale.ROOT).contains(a.keyname.toLowerCase(Locale.ROOT))) {
					JsonObject o = new JsonObject();
					o.addProperty("type", "1");
					o.addProperty("wordscontent", a.words);
					replies.add(o);
				}
			}
			r.add("replylist", replies);
			return r;
		}
		case "mapps.content.comment.get": {
			String contentid = p.get("contentid");
			content(contentid);
			long before = number(p.get("timestamp"));
			List<Comment> page = new ArrayList<Comment>();
			int count = 0;
			for (int i = comments.size() - 1; i >= 0; i--) {
				Comment c = comments.get(i);
				if (c.contentid.equals(contentid)) {
					count++;
					if ((before == 0 || c.stamp < before) && page.size() < 10) {
						page.add(c);
					}
				}
			}
			JsonArray list = new JsonArray();
			for (Comment c : page) {
				JsonObject o = comment(c);
				o.addProperty("jianpin", c.name);
				o.addProperty("photo", "");
				o.addProperty("userid", c.loginid);
				List<Comment> inline = c.replys.subList(0, Math.min(4, c.replys.size()));
				o.addProperty("replystamp", inline.isEmpty() ? "0" : String.valueOf(inline.get(inline.size() - 1).stamp));
				o.add("replys", replies(inline));
				list.add(o);
			}
			r.addProperty("userid", me.loginid);
			r.addProperty("timestamp", page.isEmpty() ? "0" : String.valueOf(page.get(page.size() - 1).stamp));
			r.addProperty("counts", String.valueOf(count));
			r.add("comments", list);
			return r;
		}
		case "mapps.content.commentreply.get": {
			Comment c = comment(p.get("commentid"));
			long after = number(p.get("timestamp"));
			List<Comment> page = new ArrayList<Comment>();
			for (Comment reply : c.replys) {
				if (reply.stamp > after && page.size() < 10) {
					page.add(reply);
				}
			}
			r.addProperty("timestamp", page.isEmpty() ? String.valueOf(after) : String.valueOf(page.get(page.size() - 1).stamp));
			r.add("replys", replies(page));
			return r;
		}
		case "mapps.content.comment.add":
		case "mapps.content.comment.reply": {
			String contentid = p.get("contentid");
			content(contentid);
			String text = p.getOrDefault("comment", "").trim();
			if (text.isEmpty()) {
				throw new IllegalArgumentException("Write a comment first");
			}
			Comment c = new Comment();
			c.contentid = contentid;
			c.text = text;
			c.loginid = me.loginid;
			c.name = me.name;
			c.stamp = ++stamps;
			c.commid = "cm" + c.stamp;
			if ("mapps.content.comment.reply".equals(method)) {
				Comment to = comment(p.get("commentid"));
				c.auserid = p.getOrDefault("auserid", to.loginid);
				StandInServer.Account a = account(c.auserid);
				c.acceptor = a == null ? c.auserid : a.name;
				to.replys.add(c);
			} else {
				comments.add(c);
			}
			int count = 0;
			for (Comment x : comments) {
				count += x.contentid.equals(contentid) ? 1 : 0;
			}
			r.addProperty("counts", String.valueOf(count));
			return r;
		}
		default:
			throw new IllegalArgumentException("Unknown method: " + method);
		}
	}

	private JsonObject channel(Channel c) {
		JsonObject o = new JsonObject();
		o.addProperty("channel_name", c.channel_name);
		o.addProperty("channel_code", c.channel_code);
		o.addProperty("channel_type", c.channel_type);
		o.addProperty("logo_id", c.logo_id);
		o.addProperty("description", c.description);
		o.addProperty("summary", c.summary);
		o.add("menus", new Gson().toJsonTree(c.menus));
		return o;
	}

	/** The posts of a channel as the app reads them: channel_code, contents_list[]. */
	private JsonObject posts(Channel c, List<Post> posts) {
		JsonArray list = new JsonArray();
		for (Post post : posts) {
			JsonObject o = new JsonObject();
			o.addProperty("publish_time", time("yyyy年MM月dd日", post.stamp));
			o.addProperty("publish_stamp", time("HH时mm分", post.stamp));
			JsonArray contents = new JsonArray();
			for (Content x : post.contents) {
				contents.add(content(x));
			}
			o.add("contents", contents);
			list.add(o);
		}
		JsonObject o = new JsonObject();
		o.addProperty("channel_code", c.channel_code);
		o.add("contents_list", list);
		return o;
	}

	private JsonObject content(Content x) {
		int count = 0;
		for (Comment c : comments) {
			count += c.contentid.equals(x.content_id) ? 1 : 0;
		}
		JsonObject o = new JsonObject();
		o.addProperty("thumb_imageid", "");
		o.addProperty("content_title", x.content_title);
		o.addProperty("content_author", x.content_author);
		o.addProperty("summary", x.summary);
		o.addProperty("content_id", x.content_id);
		o.addProperty("content_url", "/content?id=" + x.content_id);
		o.addProperty("commcount", String.valueOf(count));
		o.addProperty("commentflg", "1");
		return o;
	}

	private static JsonObject comment(Comment c) {
		JsonObject o = new JsonObject();
		o.addProperty("commid", c.commid);
		o.addProperty("commcontent", c.text);
		o.addProperty("commtime", time("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis()));
		o.addProperty("creator", c.name);
		return o;
	}

	private static JsonArray replies(List<Comment> list) {
		JsonArray a = new JsonArray();
		for (Comment c : list) {
			JsonObject o = comment(c);
			o.addProperty("cuserid", c.loginid);
			o.addProperty("acceptor", c.acceptor);
			o.addProperty("auserid", c.auserid);
			a.add(o);
		}
		return a;
	}

	/** The article page of a content (GET /mos/content?id=ID). */
	synchronized boolean sendArticle(HttpExchange ex) throws IOException {
		Content x = content(form(ex.getRequestURI().getRawQuery()).get("id"));
		send(ex, 200, "text/html;charset=utf-8", ("<html><head><title>" + x.content_title + "</title></head><body><h3>"
				+ x.content_title + "</h3>" + x.text + "</body></html>").getBytes(StandardCharsets.UTF_8));
		return true;
	}

	// ---- state helpers

	private StandInServer.Account user(Map<String, String> p) {
		String username = p.getOrDefault("username", "");
		int at = username.lastIndexOf('@');
		StandInServer.Account a = at < 0 || !server.ecid.equals(username.substring(at + 1)) ? null
				: account(username.substring(0, at));
		if (a == null) {
			throw new IllegalArgumentException("Unknown user: " + username);
		}
		return a;
	}

	private StandInServer.Account account(String loginid) {
		for (StandInServer.Account a : server.accounts) {
			if (a.loginid.equals(loginid)) {
				return a;
			}
		}
		return null;
	}

	private Notice notice(String uuid) {
		for (Notice n : seed.notices) {
			if (n.noticeuuid.equals(uuid)) {
				return n;
			}
		}
		throw new StandInServer.Refusal("-1", "No such notice: " + uuid);
	}

	private Event event(String id) {
		for (Event e : seed.events) {
			if (e.eventid.equals(id)) {
				return e;
			}
		}
		throw new StandInServer.Refusal("-1", "No such to-do: " + id);
	}

	private Channel channel(String code) {
		for (Channel c : seed.channels) {
			if (c.channel_code.equals(code)) {
				return c;
			}
		}
		throw new IllegalArgumentException("No such channel: " + code);
	}

	private Content content(String id) {
		for (Channel c : seed.channels) {
			for (Post p : c.posts) {
				for (Content x : p.contents) {
					if (x.content_id.equals(id)) {
						return x;
					}
				}
			}
		}
		throw new IllegalArgumentException("No such content: " + id);
	}

	private Comment comment(String id) {
		for (Comment c : comments) {
			if (c.commid.equals(id)) {
				return c;
			}
		}
		throw new IllegalArgumentException("No such comment: " + id);
	}

	/** Whether a user has read a notice or a to-do (for a tester; server is the StandInServer's seed). */
	public static boolean isRead(Object server, String id, String loginid) {
		MaNoticeApi api = of((StandInServer.Seed) server);
		synchronized (api) {
			for (Notice n : api.seed.notices) {
				if (n.noticeuuid.equals(id)) {
					return n.readBy.contains(loginid);
				}
			}
			return api.event(id).readBy.contains(loginid);
		}
	}

	private static long number(String s) {
		try {
			return Long.parseLong(s);
		} catch (RuntimeException e) {
			return 0;
		}
	}

	private static String time(String pattern, long millis) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
	}

	private static byte[] zip(String name, String html) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			zip.putNextEntry(new ZipEntry(name));
			zip.write(html.getBytes(StandardCharsets.UTF_8));
		}
		return bytes.toByteArray();
	}

	private static Map<String, String> form(String raw) {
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

	private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, data.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(data);
		}
	}

	private static String str(JsonObject o, String name) {
		return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : "";
	}

	private static void log(String message) {
		System.out.println("[standin] " + message);
	}
}
