/*
 * Stand-in for the MA server's location reports (not served), part of StandInServer: LOCATIONREPORT
 * keeps each account's reported locations in memory, per server.
 */
package com.welmerex.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class MaLocationApi {
	private static final Map<StandInServer, MaLocationApi> APIS = new WeakHashMap<StandInServer, MaLocationApi>();
	private final Map<String, List<JsonObject>> reports = new HashMap<String, List<JsonObject>>();

	static synchronized MaLocationApi of(StandInServer server) {
		MaLocationApi api = APIS.get(server);
		if (api == null) {
			api = new MaLocationApi();
			APIS.put(server, api);
		}
		return api;
	}

	static boolean handles(String cmd) {
		return "LOCATIONREPORT".equals(cmd);
	}

	JsonObject answer(String loginid, JsonObject req) {
		JsonArray locations = req.has("locations") ? req.getAsJsonArray("locations") : new JsonArray();
		List<JsonObject> list = reports.get(loginid);
		if (list == null) {
			list = new ArrayList<JsonObject>();
			reports.put(loginid, list);
		}
		for (JsonElement e : locations) {
			list.add(e.getAsJsonObject());
		}
		return new JsonObject();
	}

	/** The locations an account has reported, oldest first. */
	public static synchronized List<JsonObject> reported(StandInServer server, String loginid) {
		List<JsonObject> list = of(server).reports.get(loginid);
		return list == null ? new ArrayList<JsonObject>() : new ArrayList<JsonObject>(list);
	}
}
