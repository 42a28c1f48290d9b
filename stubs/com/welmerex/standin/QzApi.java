/*
 * Stand-in for the company's work-circle server (not served), the /qz side of StandInServer:
 *   POST /qz/api       form fields (multipart with parts file1..fileN for uploads), the API name
 *                      in "method", the caller in "sessionId" (the secrettoken of the MA login);
 *                      JSON answers with "code":"100000" for success, else an error code and
 *                      "message"
 *   GET  /qz/mpimg/PATH   an uploaded file; a trailing "_WxH" (a size the list asks for) is ignored
 * It starts from stubs/standin/workcircle.json (circles with their administrator and followers,
 * posts with replies) and keeps every change in memory: circles made, edited, followed and
 * dropped, posts, replies, likes, favourites, pins, uploads and message settings. Values are
 * strings except the times and counts of pages (ts, pt, total), as the app's parsers read them.
 */
package com.welmerex.standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

public class QzApi {

	static final String OK = "100000";

	/** The seed file: circles and posts. */
	static class Seed {
		List<SeedCircle> circles = new ArrayList<SeedCircle>();
		List<SeedPost> posts = new ArrayList<SeedPost>();
	}

	static class SeedCircle {
		String id, name, remarks, admin;
		List<String> followers = new ArrayList<String>();
	}

	static class SeedPost {
		String circle, author, subject;
		List<SeedReply> replies = new ArrayList<SeedReply>();
		List<String> likes = new ArrayList<String>();
	}

	static class SeedReply {
		String from, to, c;
	}

	static class Circle {
		String id, name, remarks, cover = "", creator, administrator;
		long seq;
		boolean deleted;
	}

	static class Article {
		String id, groupId, type, author, subject, location = "", gps = "", mars = "", snapshot = "", video = "";
		boolean top, deleted;
		long pt;
		List<String> images = new ArrayList<String>();
		List<Reply> replies = new ArrayList<Reply>(); // newest first
		Set<String> likes = new LinkedHashSet<String>();
		Set<String> favs = new LinkedHashSet<String>();
	}

	static class Reply {
		String id, from, to, c;
		long ts;
	}

	static class Refusal extends RuntimeException {
		final String code;

		Refusal(String code, String message) {
			super(message);
			this.code = code;
		}
	}

	private final StandInServer.Seed seed;
	private final Function<String, String> loginOfToken;
	private final Map<String, Circle> circles = new LinkedHashMap<String, Circle>();
	private final Map<String, Article> articles = new LinkedHashMap<String, Article>();
	/** The circles each user follows, in the user's order. */
	private final Map<String, List<String>> follows = new HashMap<String, List<String>>();
	/** Message settings per user: reply, notice. */
	private final Map<String, String[]> msgSetup = new HashMap<String, String[]>();
	/** Messages per user (replies to the user's posts), newest first. */
	private final Map<String, List<JsonObject>> messages = new HashMap<String, List<JsonObject>>();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private long clock = System.currentTimeMillis();
	private int ids;

	private QzApi(StandInServer.Seed seed, Seed qz, Function<String, String> loginOfToken) {
		this.seed = seed;
		this.loginOfToken = loginOfToken;
		for (SeedCircle sc : qz.circles) {
			Circle c = new Circle();
			c.id = sc.id;
			c.name = sc.name;
			c.remarks = sc.remarks;
			c.creator = c.administrator = sc.admin;
			c.seq = tick();
			circles.put(c.id, c);
			for (String f : sc.followers) {
				followed(f).add(c.id);
			}
		}
		for (SeedPost sp : qz.posts) {
			Article a = new Article();
			a.id = "a" + (++ids);
			a.groupId = sp.circle;
			a.type = "1";
			a.author = sp.author;
			a.subject = sp.subject;
			a.pt = tick();
			a.likes.addAll(sp.likes);
			for (SeedReply sr : sp.replies) {
				a.replies.add(0, reply(sr.from, sr.to, sr.c));
			}
			articles.put(a.id, a);
		}
	}

	/** Hooks /qz/api and /qz/mpimg/ into the server; loginOfToken maps a secrettoken to its login id. */
	public static void register(HttpServer server, StandInServer.Seed seed, Function<String, String> loginOfToken) throws IOException {
		Path file = Path.of(System.getProperty("standin.workcircle", "stubs/standin/workcircle.json"));
		QzApi api = new QzApi(seed, new Gson().fromJson(Files.readString(file), Seed.class), loginOfToken);
		server.createContext("/qz/api", api::handleApi);
		server.createContext("/qz/mpimg/", api::handleFile);
	}

	// ---- transport

	private void handleApi(HttpExchange ex) throws IOException {
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		Map<String, String> p = new HashMap<String, String>();
		Map<String, byte[]> parts = new LinkedHashMap<String, byte[]>();
		Map<String, String> partNames = new HashMap<String, String>();
		if (type != null && type.startsWith("multipart/form-data")) {
			multipart(body, type.substring(type.indexOf("boundary=") + 9).split(";")[0].trim(), p, parts, partNames);
		} else {
			p = form(new String(body, StandardCharsets.UTF_8));
		}
		String method = p.getOrDefault("method", "");
		JsonObject reply;
		String me = null;
		try {
			synchronized (this) {
				me = loginOfToken.apply(p.getOrDefault("sessionId", ""));
				if (me == null) {
					throw new Refusal("200002", "Session unknown: sign in again");
				}
				reply = answer(method, me, p, parts, partNames);
			}
			reply.addProperty("code", OK);
		} catch (Refusal r) {
			reply = new JsonObject();
			reply.addProperty("code", r.code);
			reply.addProperty("message", r.getMessage());
		} catch (RuntimeException e) {
			reply = new JsonObject();
			reply.addProperty("code", "200001");
			reply.addProperty("message", "Bad request: " + e);
		}
		log(method + " " + (me == null ? "?" : me) + " -> " + reply.get("code").getAsString()
				+ (reply.has("message") ? " " + reply.get("message").getAsString() : ""));
		send(ex, 200, "application/json;charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
	}

	private void handleFile(HttpExchange ex) throws IOException {
		String name = ex.getRequestURI().getPath().substring("/qz/mpimg/".length());
		byte[] data;
		synchronized (this) {
			data = files.get(name);
			if (data == null) {
				data = files.get(name.replaceFirst("_\\d+x\\d+$", ""));
			}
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

	/** Splits multipart/form-data: text parts into p, file parts (with a filename) into parts. */
	private static void multipart(byte[] body, String boundary, Map<String, String> p, Map<String, byte[]> parts,
			Map<String, String> partNames) {
		byte[] delimiter = ("--" + boundary.replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
		int at = indexOf(body, delimiter, 0);
		while (at >= 0) {
			int start = at + delimiter.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			start += 2; // CRLF
			int next = indexOf(body, delimiter, start);
			if (next < 0) {
				break;
			}
			int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
			byte[] content = Arrays.copyOfRange(body, headersEnd + 4, next - 2);
			String name = attribute(headers, "name");
			String filename = attribute(headers, "filename");
			if (filename != null) {
				parts.put(name, content);
				partNames.put(name, filename);
			} else if (name != null) {
				p.put(name, new String(content, StandardCharsets.UTF_8));
			}
			at = next;
		}
	}

	private static String attribute(String headers, String key) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static void log(String line) {
		System.out.println("[standin qz] " + line);
	}

	// ---- the API

	private JsonObject answer(String method, String me, Map<String, String> p, Map<String, byte[]> parts,
			Map<String, String> partNames) {
		switch (method) {
		case "mapps.wg.group.myfollow":
			return withUsers(groupPage(followedCircles(me), me, 0, Integer.MAX_VALUE));
		case "mapps.wg.group.followandrecommend": {
			JsonObject r = new JsonObject();
			r.add("follow", groups(followedCircles(me), me));
			r.add("recommend", groupPage(recommended(me), me, num(p, "offset", 0), num(p, "limit", 16)).get("list"));
			return withUsers(r);
		}
		case "mapps.wg.group.recommend":
			return withUsers(groupPage(recommended(me), me, num(p, "offset", 0), num(p, "limit", 16)));
		case "mapps.wg.group.search":
			return withUsers(searchGroups(me, p.get("keywords"), num(p, "limit", 10), lnum(p, "ts")));
		case "mapps.wg.mix.search": {
			JsonObject r = new JsonObject();
			r.add("groups", searchGroups(me, p.get("keywords"), num(p, "limit", 10), lnum(p, "g_ts")));
			String kw = lower(p.get("keywords"));
			List<Article> found = live().filter(a -> lower(a.subject).contains(kw)).collect(Collectors.toList());
			r.add("articles", articlePage(found, me, num(p, "limit", 10), lnum(p, "a_ts"), 3));
			return withUsers(r);
		}
		case "mapps.wg.group.follow":
			for (String id : ids(p.get("ids"))) {
				circle(id);
				if (!followed(me).contains(id)) {
					followed(me).add(id);
				}
			}
			return new JsonObject();
		case "mapps.wg.group.cancelfollow":
			followed(me).removeAll(ids(p.get("ids")));
			return new JsonObject();
		case "mapps.wg.group.followedit": {
			List<String> order = new ArrayList<String>();
			for (String id : ids(p.get("ids"))) {
				circle(id);
				if (!order.contains(id)) {
					order.add(id);
				}
			}
			order.removeAll(ids(p.get("cancelIds")));
			follows.put(me, order);
			return new JsonObject();
		}
		case "mapps.wg.group.create": {
			String name = req(p, "name");
			if (circles.values().stream().anyMatch(c -> !c.deleted && c.name.equals(name))) {
				throw new Refusal("200003", "A circle of this name exists");
			}
			Circle c = new Circle();
			c.id = "c" + (++ids);
			c.name = name;
			c.remarks = p.getOrDefault("remarks", "");
			c.cover = p.getOrDefault("coverId", "");
			c.creator = c.administrator = me;
			c.seq = tick();
			circles.put(c.id, c);
			followed(me).add(c.id);
			JsonObject r = new JsonObject();
			r.addProperty("id", c.id);
			return r;
		}
		case "mapps.wg.group.edit": {
			Circle c = adminCircle(p.get("id"), me);
			c.name = req(p, "name");
			c.remarks = p.getOrDefault("remarks", "");
			if (!p.getOrDefault("coverId", "").isEmpty()) {
				c.cover = p.get("coverId");
			}
			return new JsonObject();
		}
		case "mapps.wg.group.delete":
			adminCircle(p.get("id"), me).deleted = true;
			return new JsonObject();
		case "mapps.wg.group.passto": {
			Circle c = adminCircle(p.get("id"), me);
			c.administrator = account(p.get("userId")).loginid;
			return new JsonObject();
		}
		case "mapps.wg.group.detail": {
			Circle c = circle(p.get("id"));
			JsonObject r = group(c, me);
			List<Article> list = live().filter(a -> a.groupId.equals(c.id)).collect(Collectors.toList());
			r.add("articles", articlePage(list, me, num(p, "articles", 10), 0, 3));
			return withUsers(r);
		}
		case "mapps.wg.group.followusers": {
			String kw = lower(p.get("keywords"));
			List<StandInServer.Account> found = seed.accounts.stream()
					.filter(a -> follows.containsKey(a.loginid) && !follows.get(a.loginid).isEmpty())
					.filter(a -> lower(a.name).contains(kw) || lower(a.loginid).contains(kw)).collect(Collectors.toList());
			int offset = Math.min(num(p, "offset", 0), found.size());
			JsonObject r = new JsonObject();
			r.addProperty("total", found.size());
			JsonArray users = new JsonArray();
			for (StandInServer.Account a : found.subList(offset, Math.min(found.size(), offset + num(p, "limit", 10)))) {
				users.add(person(a));
			}
			r.add("userInfo", users);
			return r;
		}
		case "mapps.wg.article.list": {
			String id = p.get("id");
			List<Article> list = live().filter(a -> id == null || a.groupId.equals(id)).collect(Collectors.toList());
			if (id != null) {
				// a circle's pinned posts come first
				list.sort(Comparator.comparing((Article a) -> !a.top));
			}
			return withUsers(articlePage(list, me, num(p, "limit", 5), lnum(p, "ts"), num(p, "replys", 3)));
		}
		case "mapps.wg.article.hotlist": {
			List<Article> list = live().sorted(Comparator.comparing((Article a) -> -(a.likes.size() + a.replies.size())))
					.collect(Collectors.toList());
			// here ts counts the posts already sent
			int from = (int) Math.min(lnum(p, "ts"), list.size());
			List<Article> page = list.subList(from, Math.min(list.size(), from + num(p, "limit", 5)));
			JsonObject r = new JsonObject();
			r.addProperty("total", list.size());
			r.addProperty("ts", from + page.size());
			r.add("list", articles(page, me, num(p, "replys", 3)));
			return withUsers(r);
		}
		case "mapps.wg.article.userlist": {
			String user = account(p.get("userId")).loginid;
			List<Article> list = live().filter(a -> a.author.equals(user)).collect(Collectors.toList());
			return withUsers(articlePage(list, me, num(p, "limit", 5), lnum(p, "ts"), num(p, "replys", 0)));
		}
		case "mapps.wg.article.detail": {
			Article a = article(p.get("id"));
			JsonObject o = article(a, me, num(p, "replys", 10));
			// the cursor morereply goes on from: the oldest reply included, else the post's time
			int shown = o.getAsJsonArray("rl").size();
			o.addProperty("ts", shown == 0 ? a.pt : a.replies.get(shown - 1).ts);
			return withUsers(o);
		}
		case "mapps.wg.article.morereply": {
			Article a = article(p.get("id"));
			long ts = lnum(p, "ts");
			List<Reply> older = a.replies.stream().filter(r -> ts <= 0 || r.ts < ts).limit(num(p, "limit", 10))
					.collect(Collectors.toList());
			JsonObject r = new JsonObject();
			r.addProperty("total", a.replies.size());
			r.addProperty("ts", older.isEmpty() ? ts : older.get(older.size() - 1).ts);
			JsonArray rl = new JsonArray();
			for (Reply reply : older) {
				rl.add(reply(reply));
			}
			r.add("rl", rl);
			return withUsers(r);
		}
		case "mapps.wg.article.likelist": {
			Article a = article(p.get("id"));
			List<String> likers = new ArrayList<String>(a.likes);
			int from = (int) Math.min(Math.max(lnum(p, "ts"), 0), likers.size());
			List<String> page = likers.subList(from, Math.min(likers.size(), from + num(p, "limit", 10)));
			JsonObject r = new JsonObject();
			r.addProperty("total", likers.size());
			r.addProperty("ts", from + page.size());
			JsonArray ll = new JsonArray();
			page.forEach(ll::add);
			r.add("ll", ll);
			return withUsers(r);
		}
		case "mapps.wg.article.fav": {
			List<Article> list = live().filter(a -> a.favs.contains(me)).collect(Collectors.toList());
			JsonObject r = articlePage(list, me, num(p, "limit", 10), lnum(p, "ts"), 3);
			r.add("articleList", r.remove("list"));
			return withUsers(r);
		}
		case "mapps.wg.article.publish":
		case "mapps.wg.article.add": {
			Circle c = circle(p.get("id"));
			Article a = new Article();
			a.id = "a" + (++ids);
			a.groupId = c.id;
			a.author = me;
			a.type = p.getOrDefault("type", "1");
			a.subject = p.containsKey("subject") ? p.get("subject") : p.getOrDefault("content", "");
			a.top = "1".equals(p.get("top"));
			a.location = p.getOrDefault("location", "");
			a.gps = p.getOrDefault("gps", "");
			a.mars = p.getOrDefault("mars", "");
			a.snapshot = p.getOrDefault("snapshot", "");
			a.video = p.getOrDefault("video", "");
			for (String upload : new String[] { a.snapshot, a.video }) {
				if (!upload.isEmpty() && !files.containsKey(upload)) {
					throw new Refusal("200004", "No such upload: " + upload);
				}
			}
			for (String image : ids(p.containsKey("images") ? p.get("images") : p.get("imgdocId"))) {
				if (!files.containsKey(image)) {
					throw new Refusal("200004", "No such upload: " + image);
				}
				a.images.add(image);
			}
			a.pt = tick();
			articles.put(a.id, a);
			JsonObject r = new JsonObject();
			r.addProperty("id", a.id);
			return r;
		}
		case "mapps.wg.article.reply": {
			Article a = article(p.get("id"));
			String to = null;
			String replyId = p.getOrDefault("replyId", "");
			if (!replyId.isEmpty()) {
				to = a.replies.stream().filter(r -> r.id.equals(replyId)).findFirst()
						.orElseThrow(() -> new Refusal("200005", "No such reply")).from;
			}
			Reply reply = reply(me, to, req(p, "content"));
			a.replies.add(0, reply);
			notify(a.author, me, a, reply);
			if (to != null && !to.equals(a.author)) {
				notify(to, me, a, reply);
			}
			JsonObject r = new JsonObject();
			r.addProperty("id", reply.id);
			return r;
		}
		case "mapps.wg.article.delreply": {
			Article a = article(p.get("id"));
			Reply reply = a.replies.stream().filter(r -> r.id.equals(p.get("replyId"))).findFirst()
					.orElseThrow(() -> new Refusal("200005", "No such reply"));
			if (!reply.from.equals(me) && !circle(a.groupId).administrator.equals(me)) {
				throw new Refusal("200006", "Only the author or the circle's administrator may delete this");
			}
			a.replies.remove(reply);
			JsonObject r = new JsonObject();
			r.addProperty("id", reply.id);
			return r;
		}
		case "mapps.wg.article.like":
			article(p.get("id")).likes.add(me);
			return new JsonObject();
		case "mapps.wg.article.unlike":
			article(p.get("id")).likes.remove(me);
			return new JsonObject();
		case "mapps.wg.article.addfav":
			article(p.get("id")).favs.add(me);
			return new JsonObject();
		case "mapps.wg.article.delfav":
			article(p.get("id")).favs.remove(me);
			return new JsonObject();
		case "mapps.wg.article.top":
		case "mapps.wg.article.untop": {
			Article a = article(p.get("id"));
			adminCircle(a.groupId, me);
			a.top = method.endsWith(".top");
			return new JsonObject();
		}
		case "mapps.wg.article.del": {
			Article a = article(p.get("id"));
			if (!a.author.equals(me) && !circle(a.groupId).administrator.equals(me)) {
				throw new Refusal("200006", "Only the author or the circle's administrator may delete this");
			}
			a.deleted = true;
			return new JsonObject();
		}
		case "mapps.wg.file.upload":
		case "mapps.wg.file.multiupload": {
			JsonArray infos = new JsonArray();
			JsonObject r = new JsonObject();
			for (Map.Entry<String, byte[]> part : parts.entrySet()) {
				String name = partNames.get(part.getKey()).replaceAll("[^A-Za-z0-9._-]", "_");
				String path = "u/" + (++ids) + "/" + (name.isEmpty() ? "file" : name);
				files.put(path, part.getValue());
				JsonObject info = new JsonObject();
				info.addProperty("fileName", part.getKey());
				info.addProperty("path", path);
				infos.add(info);
				r.addProperty("path", path);
				r.addProperty("url", "/qz/mpimg/" + path);
			}
			if (method.endsWith("multiupload") && infos.size() > 0) {
				r.remove("path");
				r.remove("url");
				r.add("fileinfos", infos);
			} else if (!method.endsWith("multiupload") && infos.size() == 0) {
				throw new Refusal("200007", "No file");
			}
			return r;
		}
		case "mapps.wg.msg.setup":
			msgSetup.put(me, new String[] { p.getOrDefault("reply", "1"), p.getOrDefault("notice", "1") });
			return new JsonObject();
		case "mapps.wg.msg.config": {
			String[] setup = msgSetup.getOrDefault(me, new String[] { "1", "1" });
			JsonObject r = new JsonObject();
			r.addProperty("reply", setup[0]);
			r.addProperty("notice", setup[1]);
			return r;
		}
		case "mapps.wg.msg.list": {
			long ts = lnum(p, "ts");
			List<JsonObject> mine = messages.getOrDefault(me, new ArrayList<JsonObject>()).stream()
					.filter(m -> ts <= 0 || m.get("occurtime").getAsLong() < ts).limit(num(p, "limit", 10))
					.collect(Collectors.toList());
			JsonObject r = new JsonObject();
			r.addProperty("total", messages.getOrDefault(me, new ArrayList<JsonObject>()).size());
			r.addProperty("ts", mine.isEmpty() ? ts : mine.get(mine.size() - 1).get("occurtime").getAsLong());
			JsonArray list = new JsonArray();
			mine.forEach(list::add);
			r.add("list", list);
			return withUsers(r);
		}
		case "mapps.wg.person.more": {
			JsonObject r = new JsonObject();
			r.addProperty("groupTotal", String.valueOf(followedCircles(me).size()));
			r.addProperty("articleTotal", String.valueOf(live().filter(a -> a.author.equals(me)).count()));
			r.addProperty("favTotal", String.valueOf(live().filter(a -> a.favs.contains(me)).count()));
			r.addProperty("draftTotal", "0");
			return r;
		}
		default:
			throw new Refusal("200008", "Unknown method: " + method);
		}
	}

	// ---- state

	private long tick() {
		clock = Math.max(clock + 1, System.currentTimeMillis());
		return clock;
	}

	private Reply reply(String from, String to, String c) {
		Reply r = new Reply();
		r.id = "r" + (++ids);
		r.from = from;
		r.to = to;
		r.c = c;
		r.ts = tick();
		return r;
	}

	private void notify(String user, String from, Article a, Reply reply) {
		if (user.equals(from) || "0".equals(msgSetup.getOrDefault(user, new String[] { "1", "1" })[0])) {
			return;
		}
		JsonObject m = new JsonObject();
		m.addProperty("id", "m" + (++ids));
		m.addProperty("msgtype", "1");
		m.addProperty("subtype", "reply");
		m.addProperty("title", reply.c);
		m.addProperty("payload", article(a, user, 0).toString());
		m.addProperty("from", from);
		m.addProperty("occurtime", reply.ts);
		messages.computeIfAbsent(user, k -> new ArrayList<JsonObject>()).add(0, m);
	}

	private List<String> followed(String user) {
		return follows.computeIfAbsent(user, k -> new ArrayList<String>());
	}

	private List<Circle> followedCircles(String me) {
		return followed(me).stream().map(circles::get).filter(c -> c != null && !c.deleted).collect(Collectors.toList());
	}

	private List<Circle> recommended(String me) {
		return circles.values().stream().filter(c -> !c.deleted && !followed(me).contains(c.id)).collect(Collectors.toList());
	}

	private java.util.stream.Stream<Article> live() {
		List<Article> list = new ArrayList<Article>(articles.values());
		list.sort(Comparator.comparing((Article a) -> -a.pt));
		return list.stream().filter(a -> !a.deleted && circles.containsKey(a.groupId) && !circles.get(a.groupId).deleted);
	}

	private Circle circle(String id) {
		Circle c = id == null ? null : circles.get(id);
		if (c == null || c.deleted) {
			throw new Refusal("200009", "No such circle: " + id);
		}
		return c;
	}

	private Circle adminCircle(String id, String me) {
		Circle c = circle(id);
		if (!c.administrator.equals(me)) {
			throw new Refusal("200006", "Only the circle's administrator may do this");
		}
		return c;
	}

	private Article article(String id) {
		Article a = id == null ? null : articles.get(id);
		if (a == null || a.deleted) {
			throw new Refusal("200010", "No such post: " + id);
		}
		return a;
	}

	private StandInServer.Account account(String loginid) {
		for (StandInServer.Account a : seed.accounts) {
			if (a.loginid.equals(loginid)) {
				return a;
			}
		}
		throw new Refusal("200011", "No such user: " + loginid);
	}

	private String name(String loginid) {
		for (StandInServer.Account a : seed.accounts) {
			if (a.loginid.equals(loginid)) {
				return a.name;
			}
		}
		return loginid;
	}

	// ---- answers

	private JsonObject searchGroups(String me, String keywords, int limit, long ts) {
		String kw = lower(keywords);
		List<Circle> found = circles.values().stream()
				.filter(c -> !c.deleted && (lower(c.name).contains(kw) || lower(c.remarks).contains(kw)))
				.sorted(Comparator.comparing((Circle c) -> -c.seq)).collect(Collectors.toList());
		List<Circle> page = found.stream().filter(c -> ts <= 0 || c.seq < ts).limit(limit).collect(Collectors.toList());
		JsonObject r = new JsonObject();
		r.addProperty("total", found.size());
		r.addProperty("ts", page.isEmpty() ? ts : page.get(page.size() - 1).seq);
		r.add("list", groups(page, me));
		return r;
	}

	private JsonObject groupPage(List<Circle> list, String me, int offset, int limit) {
		offset = Math.min(Math.max(offset, 0), list.size());
		JsonObject r = new JsonObject();
		r.addProperty("total", list.size());
		r.add("list", groups(list.subList(offset, (int) Math.min(list.size(), (long) offset + limit)), me));
		return r;
	}

	private JsonArray groups(List<Circle> list, String me) {
		JsonArray a = new JsonArray();
		int sequ = 0;
		for (Circle c : list) {
			JsonObject g = group(c, me);
			g.addProperty("sequ", String.valueOf(sequ++));
			a.add(g);
		}
		return a;
	}

	private JsonObject group(Circle c, String me) {
		JsonObject g = new JsonObject();
		g.addProperty("id", c.id);
		g.addProperty("type", "1");
		g.addProperty("name", c.name);
		g.addProperty("remarks", c.remarks);
		g.addProperty("cover", c.cover);
		g.addProperty("creator", c.creator);
		g.addProperty("creatorname", name(c.creator));
		g.addProperty("administrator", c.administrator);
		g.addProperty("administratorname", name(c.administrator));
		g.addProperty("followed", followed(me).contains(c.id) ? "1" : "0");
		g.addProperty("follows", String.valueOf(follows.values().stream().filter(l -> l.contains(c.id)).count()));
		g.addProperty("articles", String.valueOf(live().filter(a -> a.groupId.equals(c.id)).count()));
		return g;
	}

	/** A page of posts after the cursor ts (pt of the last post sent; 0 = from the start). */
	private JsonObject articlePage(List<Article> list, String me, int limit, long ts, int replys) {
		if (limit < 1) {
			limit = 5;
		}
		List<Article> page = new ArrayList<Article>();
		boolean past = ts <= 0;
		for (Article a : list) {
			if (page.size() >= limit) {
				break;
			}
			if (past) {
				page.add(a);
			} else if (a.pt == ts) {
				past = true;
			}
		}
		JsonObject r = new JsonObject();
		r.addProperty("total", list.size());
		r.addProperty("ts", page.isEmpty() ? ts : page.get(page.size() - 1).pt);
		r.add("list", articles(page, me, replys));
		return r;
	}

	private JsonArray articles(List<Article> list, String me, int replys) {
		JsonArray a = new JsonArray();
		for (Article article : list) {
			a.add(article(article, me, replys));
		}
		return a;
	}

	private JsonObject article(Article a, String me, int replys) {
		Circle c = circles.get(a.groupId);
		JsonObject o = new JsonObject();
		o.addProperty("id", a.id);
		o.addProperty("groupId", a.groupId);
		o.addProperty("groupName", c.name);
		o.addProperty("type", a.type);
		o.addProperty("top", a.top ? "1" : "0");
		o.addProperty("author_id", a.author);
		o.addProperty("author_name", name(a.author));
		o.addProperty("subject", a.subject);
		o.addProperty("location", a.location);
		o.addProperty("gps", a.gps);
		o.addProperty("mars", a.mars);
		o.addProperty("cover", "");
		o.addProperty("snapshot", a.snapshot);
		o.addProperty("video", a.video);
		o.addProperty("pt", a.pt);
		o.addProperty("ts", a.pt);
		o.addProperty("reply", String.valueOf(a.replies.size()));
		o.addProperty("likes", String.valueOf(a.likes.size()));
		o.addProperty("liked", a.likes.contains(me) ? "1" : "0");
		o.addProperty("isfav", a.favs.contains(me) ? "1" : "0");
		o.addProperty("administrator", c.administrator);
		o.addProperty("ft", "");
		JsonArray images = new JsonArray();
		a.images.forEach(images::add);
		o.add("images", images);
		JsonArray rl = new JsonArray();
		for (Reply reply : a.replies.subList(0, Math.min(Math.max(replys, 0), a.replies.size()))) {
			rl.add(reply(reply));
		}
		o.add("rl", rl);
		return o;
	}

	private JsonObject reply(Reply reply) {
		JsonObject r = new JsonObject();
		r.addProperty("id", reply.id);
		r.addProperty("ruid", reply.from);
		r.addProperty("runame", name(reply.from));
		r.addProperty("ouid", reply.to == null ? "" : reply.to);
		r.addProperty("ouname", reply.to == null ? "" : name(reply.to));
		r.addProperty("c", reply.c);
		return r;
	}

	/** Adds the persons every answer may name (all accounts). */
	private JsonObject withUsers(JsonObject r) {
		JsonArray users = new JsonArray();
		for (StandInServer.Account a : seed.accounts) {
			users.add(person(a));
		}
		r.add("userInfo", users);
		return r;
	}

	private static JsonObject person(StandInServer.Account a) {
		JsonObject u = new JsonObject();
		u.addProperty("userid", a.loginid);
		u.addProperty("name", a.name);
		StringBuilder initials = new StringBuilder();
		for (String word : a.name.split("\\s+")) {
			if (!word.isEmpty()) {
				initials.append(Character.toLowerCase(word.charAt(0)));
			}
		}
		u.addProperty("jianpin", initials.toString());
		u.addProperty("pinyin", a.name.toLowerCase(Locale.ROOT).replace(" ", ""));
		u.addProperty("photo", "");
		return u;
	}

	// ---- parameters

	private static String req(Map<String, String> p, String key) {
		String v = p.get(key);
		if (v == null || v.trim().isEmpty()) {
			throw new Refusal("200012", "Missing " + key);
		}
		return v;
	}

	private static int num(Map<String, String> p, String key, int dflt) {
		try {
			return Integer.parseInt(p.get(key));
		} catch (RuntimeException e) {
			return dflt;
		}
	}

	private static long lnum(Map<String, String> p, String key) {
		try {
			return Long.parseLong(p.get(key));
		} catch (RuntimeException e) {
			return 0;
		}
	}

	private static List<String> ids(String joined) {
		List<String> list = new ArrayList<String>();
		for (String id : joined == null ? new String[0] : joined.split(",")) {
			if (!id.trim().isEmpty()) {
				list.add(id.trim());
			}
		}
		return list;
	}

	private static String lower(String s) {
		return s == null ? "" : s.toLowerCase(Locale.ROOT);
	}
}
