package com.welmerex.standin;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The MA server's media service for H5 pages, /services/media (POST, header cmd):
 * UPLOADMEDIA (headers access_id, filename, type; the body is the file) keeps the file and
 * answers its media_id; GETMEDIAURL (form field media_id, same access_id) answers the file's
 * downloadurl, GET /services/media/<media_id>. Media belong to the access id they were uploaded
 * with; an empty access id or another page's media is refused.
 */
class MaMediaApi {
	private static class Media {
		String accessId, filename, type;
		byte[] data;
	}

	private final Map<String, Media> media = new HashMap<String, Media>();

	static void register(HttpServer server) {
		MaMediaApi api = new MaMediaApi();
		server.createContext("/services/media", api::handle);
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		if ("GET".equals(ex.getRequestMethod()) && path.startsWith("/services/media/")) {
			Media m;
			synchronized (this) {
				m = media.get(path.substring("/services/media/".length()));
			}
			log("GET " + path + (m == null ? ": not found" : " (" + m.data.length + " bytes)"));
			send(ex, m == null ? 404 : 200, m == null ? "text/plain" : "image/jpeg",
					m == null ? "not found".getBytes(StandardCharsets.UTF_8) : m.data);
			return;
		}
		String cmd = ex.getRequestHeaders().getFirst("cmd");
		String accessId = ex.getRequestHeaders().getFirst("access_id");
		byte[] body = ex.getRequestBody().readAllBytes();
		JsonObject r = new JsonObject();
		synchronized (this) {
			if (accessId == null || accessId.isEmpty()) {
				refuse(r, "-1", "access_id missing");
			} else if ("UPLOADMEDIA".equals(cmd)) {
				Media m = new Media();
				m.accessId = accessId;
				m.filename = ex.getRequestHeaders().getFirst("filename");
				m.type = ex.getRequestHeaders().getFirst("type");
				m.data = body;
				String id = UUID.randomUUID().toString().replace("-", "");
				media.put(id, m);
				r.addProperty("resultcode", "0");
				r.addProperty("media_id", id);
			} else if ("GETMEDIAURL".equals(cmd)) {
				String id = form(new String(body, StandardCharsets.UTF_8)).get("media_id");
				Media m = id == null ? null : media.get(id);
				if (m == null || !m.accessId.equals(accessId)) {
					refuse(r, "-1", "No such media: " + id);
				} else {
					r.addProperty("resultcode", "0");
					r.addProperty("downloadurl", "https://" + ex.getRequestHeaders().getFirst("Host")
							+ "/services/media/" + id);
				}
			} else {
				refuse(r, "-1", "Unknown command: " + cmd);
			}
		}
		log(cmd + " -> " + r.get("resultcode").getAsString());
		send(ex, 200, "application/json;charset=utf-8", r.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void refuse(JsonObject r, String code, String message) {
		r.addProperty("resultcode", code);
		r.addProperty("resultmessage", message);
	}

	private static Map<String, String> form(String body) throws IOException {
		Map<String, String> map = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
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

	private static void log(String message) {
		System.out.println("[standin/media] " + message);
	}
}
