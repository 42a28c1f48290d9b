/* Stand-in for the ExMobi engine (not rebuilt): the cache of an app's loaded resources (none are loaded: no pages are drawn). */
package com.welmerex.gaea.client.resource;

import com.welmerex.gaea.client.data.config.AppConfig;

import java.util.HashMap;
import java.util.Map;

public class ResourceManager {
	private static final ResourceManager INSTANCE = new ResourceManager();
	private final Map<String, Object> cache = new HashMap<String, Object>();

	public static ResourceManager getInstance(AppConfig config) {
		return INSTANCE;
	}

	public void clear() {
		cache.clear();
	}
}
