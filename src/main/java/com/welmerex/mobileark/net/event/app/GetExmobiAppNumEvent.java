/*
 * Builds a GET for an ExMobi module's count. The url is bcsUrl as given, the port is derived from
 * that same url, and the query pairs are parsed from param.
 */
package com.welmerex.mobileark.net.event.app;

import com.welmerex.mobileark.net.event.GetHttpRequest;

import java.net.URI;
import java.nio.charset.Charset;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

/**
 * GET to an ExMobi module's count url (bcsUrl) with the module's parameters ("a=1&b=2").
 */
public class GetExmobiAppNumEvent extends GetHttpRequest {
	public String bcsUrl;
	public String param;

	public GetExmobiAppNumEvent() {
		super(1056);
	}

	@Override
	public String getUrl() {
		return bcsUrl;
	}

	@Override
	public int getPort() {
		URI uri = URI.create(bcsUrl);
		if (uri.getPort() != -1) {
			return uri.getPort();
		}
		return "https".equals(uri.getScheme()) ? 443 : 80;
	}

	@Override
	public List<NameValuePair> getHttpGetParam() {
		// Null or empty param adds nothing. Pairs are decoded as UTF-8 and added to the inherited
		// params list.
		if (StringUtils.isNotEmpty(param)) {
			params.addAll(URLEncodedUtils.parse(param, Charset.forName("UTF-8")));
		}
		return params;
	}
}
