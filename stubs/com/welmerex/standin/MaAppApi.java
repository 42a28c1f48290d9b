/*
 * Stand-in for the app-store part of the company's MA server (not served): the company's app
 * catalogue, seeded from stubs/standin/apps.json (system property standin.apps), answering the
 * app commands of /services/ma from that state and serving the files it lists:
 *   GET /appstore/files/<appid>.zip      the app's package (config.xml, logo, index.html or application.apk)
 *   GET /appstore/images/<name>.png      icons and screenshots
 *   GET /appstore/modules/<appid>.zip    the app's module package (modules.xml)
 *   GET /appstore/count?appid=&module=   the unread count of a module (a plain number)
 */
package com.welmerex.standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class MaAppApi {

	static class Catalogue {
		List<Category> categories = new ArrayList<Category>();
		List<App> apps = new ArrayList<App>();
		List<ModuleCount> modules = new ArrayList<ModuleCount>();
	}

	static class Category {
		String categoryuuid, categoryname;
	}

	static class App {
		String appid, appname, version, minversion, apptype, category, author, releasedate;
		String briefdescription, updatelog, indexhtml, apppackage, appactivity;
		int installedcount;
		boolean mustinstall;
		List<String> screenshots = new ArrayList<String>();
		List<Comment> comments = new ArrayList<Comment>();
	}

	static class Comment {
		String loginid, starnumber, commentinfo, commenttime;
	}

	static class ModuleCount {
		String appid, modulename;
		int count;
	}

	/** A 1x1 PNG standing in for every icon and screenshot. */
	private static final byte[] PNG = Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

	private static final Map<StandInServer, MaAppApi> BY_SERVER = new HashMap<StandInServer, MaAppApi>();

	private final Catalogue catalogue;

	/** The app store of the server; made, and its file paths added, when the server starts. */
	static synchronized MaAppApi of(StandInServer owner, HttpServer server) {
		MaAppApi api = BY_SERVER.get(owner);
		if (api == null) {
			api = new MaAppApi();
			server.createContext("/appstore/", api::handleFile);
			BY_SERVER.put(owner, api);
		}
		return api;
	}

	private MaAppApi() {
		try {
			catalogue = new Gson().fromJson(Files.readString(Paths.get(
					System.getProperty("standin.apps", "stubs/standin/apps.json"))), Catalogue.class);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The answer to an app command of a signed-in user; host is the address the app used. */
	synchronized JsonObject answer(String cmd, String loginid, String host, JsonObject req) {
		String base = "https://" + host + "/appstore/";
		JsonObject r = new JsonObject();
		switch (cmd) {
		case "CHECKAPPINFO":
			return check(req, base);
		case "GETAPPDOWNLOADURL":
		case "GETAPPDOWNLOADURLFORPUSH": {
			App a = app(str(req, "appid"));
			r.addProperty("downloadurl", base + "files/" + a.appid + ".zip");
			r.addProperty("artworkurl", base + "images/" + a.appid + ".png");
			r.addProperty("apptype", a.apptype);
			r.addProperty("filesize", String.valueOf(pack(a).length));
			r.addProperty("appname", a.appname);
			r.addProperty("isdiffupgrade", "0");
			return r;
		}
		case "GETAPPUPDATELIST":
			return updateList(req, base);
		case "GETAPPCATEGORY": {
			JsonArray list = new JsonArray();
			for (Category c : catalogue.categories) {
				list.add(new Gson().toJsonTree(c));
			}
			r.add("categories", list);
			return r;
		}
		case "GETAPPLIST":
		case "GETAPPLISTBYCATEGORY":
		case "GETAPPLISTFORKEYWORD": {
			String category = str(req, "categoryuuid");
			String keyword = str(req, "keyword").toLowerCase();
			List<App> found = new ArrayList<App>();
			for (App a : catalogue.apps) {
				if (("GETAPPLISTBYCATEGORY".equals(cmd) && !a.category.equals(category))
						|| ("GETAPPLISTFORKEYWORD".equals(cmd) && !(a.appname.toLowerCase().contains(keyword)
								|| a.briefdescription.toLowerCase().contains(keyword)))) {
					continue;
				}
				found.add(a);
			}
			return page(found, req, base);
		}
		case "GETAPPDETAILS": {
			App a = app(str(req, "appid"));
			r = info(a, base);
			JsonArray shots = new JsonArray();
			for (String s : a.screenshots) {
				shots.add(base + "images/" + s);
			}
			r.add("screenshoturls", shots);
			r.add("commentinfos", comments(a.comments, 0, Math.min(10, a.comments.size())));
			return r;
		}
		case "GETAPPEVALUATION": {
			App a = app(str(req, "appid"));
			int index = number(req, "pageindex", 1), size = number(req, "pagesize", 10);
			int from = Math.min((index - 1) * size, a.comments.size());
			int to = Math.min(from + size, a.comments.size());
			r.addProperty("hasmore", to < a.comments.size() ? "1" : "0");
			r.addProperty("starnumber", stars(a));
			r.add("commentinfos", comments(a.comments, from, to));
			return r;
		}
		default:
			throw new StandInServer.Refusal("-1", "Unknown command: " + cmd);
		}
	}

	/**
	 * CHECKAPPINFO: "0" the user may use the app, with its latest version and whether the client's
	 * version must be updated (updateflag "1" below the app's minimum, "0" older than the latest,
	 * "2" current; "0" when the client has no version of it); "-1" no such app in the catalogue.
	 */
	private JsonObject check(JsonObject req, String base) {
		App a = app(str(req, "appid"));
		String version = str(req, "appversion");
		JsonObject r = info(a, base);
		r.addProperty("applicationid", a.appid);
		r.addProperty("latestversion", a.version);
		r.addProperty("updatescription", a.updatelog);
		r.addProperty("appversion", version);
		r.addProperty("updateflag", version.isEmpty() ? "0" : updateFlag(a, version));
		return r;
	}

	/** The installed apps the client sent, against the catalogue: updates, apps to remove, to install. */
	private JsonObject updateList(JsonObject req, String base) {
		JsonArray upgrade = new JsonArray(), uninstall = new JsonArray(), must = new JsonArray();
		Map<String, String> installed = new HashMap<String, String>();
		JsonArray sent = req.has("apps") ? req.getAsJsonArray("apps") : new JsonArray();
		for (JsonElement e : sent) {
			JsonObject o = e.getAsJsonObject();
			String appid = str(o, "appid");
			installed.put(appid, str(o, "appversion"));
			App a = find(appid);
			if (a == null) {
				JsonObject gone = new JsonObject();
				gone.addProperty("applicationid", appid);
				gone.addProperty("applicationname", appid);
				gone.addProperty("appversion", str(o, "appversion"));
				gone.addProperty("apptype", str(o, "apptype"));
				gone.addProperty("artworkurl", "");
				gone.addProperty("downloadurl", "");
				gone.addProperty("filesize", "0");
				uninstall.add(gone);
			} else if (compare(str(o, "appversion"), a.version) < 0) {
				JsonObject u = listed(a, base, "latestversion");
				u.addProperty("updatescription", a.updatelog);
				u.addProperty("updateflag", updateFlag(a, str(o, "appversion")));
				u.addProperty("isdiffupgrade", "0");
				u.addProperty("difffilesize", "0");
				u.addProperty("appactivity", a.appactivity == null ? "" : a.appactivity);
				upgrade.add(u);
			}
		}
		for (App a : catalogue.apps) {
			if (a.mustinstall && !installed.containsKey(a.appid)) {
				must.add(listed(a, base, "appversion"));
			}
		}
		JsonObject r = new JsonObject();
		r.add("upgradeapps", upgrade);
		r.add("installapps", new JsonArray());
		r.add("uninstallapps", uninstall);
		r.add("mustinstallapps", must);
		r.add("params", new JsonArray());
		JsonArray modules = new JsonArray();
		for (App a : catalogue.apps) {
			byte[] zip = modulePack(a.appid);
			if (zip != null && installed.containsKey(a.appid)) {
				JsonObject m = new JsonObject();
				m.addProperty("applicationid", a.appid);
				m.addProperty("apptype", a.apptype);
				m.addProperty("modulemd5", md5(zip));
				m.addProperty("appversion", a.version);
				m.addProperty("appmoduleurl", base + "modules/" + a.appid + ".zip");
				modules.add(m);
			}
		}
		r.add("appmodules", modules);
		return r;
	}

	private JsonObject listed(App a, String base, String versionKey) {
		JsonObject u = new JsonObject();
		u.addProperty("applicationid", a.appid);
		u.addProperty("applicationname", a.appname);
		u.addProperty(versionKey, a.version);
		u.addProperty("filesize", String.valueOf(pack(a).length));
		u.addProperty("artworkurl", base + "images/" + a.appid + ".png");
		u.addProperty("downloadurl", base + "files/" + a.appid + ".zip");
		u.addProperty("apptype", a.apptype);
		return u;
	}

	/** "1" the version is below the app's minimum (forced), "0" older than the latest, "2" current. */
	private static String updateFlag(App a, String version) {
		if (compare(version, a.minversion) < 0) {
			return "1";
		}
		return compare(version, a.version) < 0 ? "0" : "2";
	}

	private JsonObject page(List<App> found, JsonObject req, String base) {
		int index = number(req, "pageindex", 1), size = number(req, "pagesize", 10);
		int from = Math.min((index - 1) * size, found.size());
		int to = Math.min(from + size, found.size());
		JsonArray list = new JsonArray();
		for (App a : found.subList(from, to)) {
			list.add(info(a, base));
		}
		JsonObject r = new JsonObject();
		r.addProperty("hasmore", to < found.size() ? "1" : "0");
		r.add("applicationinfos", list);
		return r;
	}

	/** The fields the app-list, detail and check replies share. */
	private JsonObject info(App a, String base) {
		JsonObject o = new JsonObject();
		o.addProperty("appid", a.appid);
		o.addProperty("appname", a.appname);
		o.addProperty("version", a.version);
		o.addProperty("apptype", a.apptype);
		o.addProperty("appcategoryuuid", a.category);
		o.addProperty("appcategory", categoryName(a.category));
		o.addProperty("author", a.author);
		o.addProperty("briefdescription", a.briefdescription);
		o.addProperty("updatelog", a.updatelog);
		o.addProperty("releasedate", a.releasedate);
		o.addProperty("filesize", String.valueOf(pack(a).length));
		o.addProperty("downloadurl", base + "files/" + a.appid + ".zip");
		o.addProperty("artworkurl", base + "images/" + a.appid + ".png");
		o.addProperty("updateflag", "0");
		o.addProperty("apppackage", a.apppackage == null ? "" : a.apppackage);
		o.addProperty("appactivity", a.appactivity == null ? "" : a.appactivity);
		o.addProperty("iscomponent", "0");
		o.addProperty("starnumber", stars(a));
		o.addProperty("comments", String.valueOf(a.comments.size()));
		o.addProperty("installedcount", String.valueOf(a.installedcount));
		o.addProperty("screenshoturls", String.join(",", a.screenshots));
		o.addProperty("isdiffupgrade", "0");
		o.addProperty("difffilesize", "0");
		o.addProperty("html5url", "");
		o.addProperty("html5opentype", "");
		o.addProperty("thirdhttpurl", "");
		return o;
	}

	private String categoryName(String uuid) {
		for (Category c : catalogue.categories) {
			if (c.categoryuuid.equals(uuid)) {
				return c.categoryname;
			}
		}
		return "";
	}

	/** The average of the app's evaluations, rounded ("0" without any). */
	private static String stars(App a) {
		if (a.comments.isEmpty()) {
			return "0";
		}
		int sum = 0;
		for (Comment c : a.comments) {
			sum += Integer.parseInt(c.starnumber);
		}
		return String.valueOf(Math.round((float) sum / a.comments.size()));
	}

	private static JsonArray comments(List<Comment> list, int from, int to) {
		JsonArray array = new JsonArray();
		for (Comment c : list.subList(from, to)) {
			array.add(new Gson().toJsonTree(c));
		}
		return array;
	}

	private App find(String appid) {
		for (App a : catalogue.apps) {
			if (a.appid.equals(appid)) {
				return a;
			}
		}
		return null;
	}

	private App app(String appid) {
		App a = find(appid);
		if (a == null) {
			throw new StandInServer.Refusal("-1", "No such app: " + appid);
		}
		return a;
	}

	// ---- files

	private void handleFile(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().substring("/appstore/".length());
		byte[] data = null;
		String type = "application/zip";
		synchronized (this) {
			if (path.startsWith("files/") && path.endsWith(".zip")) {
				App a = find(path.substring(6, path.length() - 4));
				data = a == null ? null : pack(a);
			} else if (path.startsWith("modules/") && path.endsWith(".zip")) {
				data = modulePack(path.substring(8, path.length() - 4));
			} else if (path.startsWith("images/") && path.endsWith(".png")) {
				data = PNG;
				type = "image/png";
			} else if (path.equals("count")) {
				Map<String, String> q = query(ex.getRequestURI().getRawQuery());
				for (ModuleCount m : catalogue.modules) {
					if (m.appid.equals(q.get("appid")) && m.modulename.equals(q.get("module"))) {
						data = String.valueOf(m.count).getBytes(StandardCharsets.UTF_8);
						type = "text/plain";
					}
				}
			}
		}
		System.out.println("[standin] appstore " + path + (data == null ? ": not found" : " (" + data.length + " bytes)"));
		int status = data == null ? 404 : 200;
		if (data == null) {
			data = "not found".getBytes(StandardCharsets.UTF_8);
			type = "text/plain";
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, data.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(data);
		}
	}

	/** The app's package, made from its catalogue entry, as the client unzips it into its app folder. */
	private static byte[] pack(App a) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
				zip.putNextEntry(new ZipEntry("config.xml"));
				StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<config>\n");
				xml.append(" <appid>").append(a.appid).append("</appid>\n");
				xml.append(" <version>").append(a.version).append("</version>\n");
				xml.append(" <appname>").append(a.appname).append("</appname>\n");
				xml.append(" <vendor>").append(a.author).append("</vendor>\n");
				xml.append(" <description>").append(a.briefdescription).append("</description>\n");
				xml.append(" <icon>res:image/logo.png</icon>\n");
				xml.append(" <apptype>").append(a.apptype).append("</apptype>\n");
				if (a.indexhtml != null) {
					xml.append(" <indexhtml>").append(a.indexhtml).append("</indexhtml>\n");
				}
				if (a.apppackage != null) {
					xml.append(" <packageAndroid>").append(a.apppackage).append("</packageAndroid>\n");
					xml.append(" <activity>").append(a.appactivity).append("</activity>\n");
				}
				xml.append("</config>\n");
				zip.write(xml.toString().getBytes(StandardCharsets.UTF_8));
				zip.putNextEntry(new ZipEntry("image/logo.png"));
				zip.write(PNG);
				if (a.indexhtml != null) {
					zip.putNextEntry(new ZipEntry(a.indexhtml));
					zip.write(("<html><body><h1>" + a.appname + " " + a.version + "</h1></body></html>\n")
							.getBytes(StandardCharsets.UTF_8));
				}
				if (a.apppackage != null) {
					zip.putNextEntry(new ZipEntry("application.apk"));
					zip.write(("stand-in package " + a.apppackage + " " + a.version).getBytes(StandardCharsets.UTF_8));
				}
			}
			return bytes.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Compares dotted versions number by number ("1.10" > "1.9"; a missing part is 0). */
	private static int compare(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			String p = i < x.length ? x[i].replaceAll("\\D", "") : "", q = i < y.length ? y[i].replaceAll("\\D", "") : "";
			int d = Integer.compare(p.isEmpty() ? 0 : Integer.parseInt(p), q.isEmpty() ? 0 : Integer.parseInt(q));
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	/** The app's module package: modules.xml listing its modules with their count address; null without modules. */
	private byte[] modulePack(String appid) {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<modules>\n");
		boolean any = false;
		for (ModuleCount m : catalogue.modules) {
			if (m.appid.equals(appid)) {
				any = true;
				xml.append(" <module name=\"").append(m.modulename)
						.append("\" url=\"https://${ip}:${port}/appstore/count\" param=\"appid=${appid}&amp;module=")
						.append(m.modulename).append("\" payload=\"0\"/>\n");
			}
		}
		if (!any) {
			return null;
		}
		xml.append("</modules>\n");
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
				ZipEntry entry = new ZipEntry("modules.xml");
				entry.setTime(0);
				zip.putNextEntry(entry);
				zip.write(xml.toString().getBytes(StandardCharsets.UTF_8));
			}
			return bytes.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String md5(byte[] data) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : java.security.MessageDigest.getInstance("MD5").digest(data)) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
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

	private static String str(JsonObject o, String name) {
		JsonElement e = o.get(name);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	private static int number(JsonObject o, String name, int fallback) {
		String s = str(o, name);
		return s.matches("\\d+") && Integer.parseInt(s) > 0 ? Integer.parseInt(s) : fallback;
	}
}
