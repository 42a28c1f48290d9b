package com.welmerex.common.components.httpclient;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Holds the Apache client the calls are made with; HttpCall sets its timeouts per request.
 */
public class OkHttpClient {
	private final HttpClient client = new DefaultHttpClient();

	public HttpClient getClient() {
		return client;
	}
}
