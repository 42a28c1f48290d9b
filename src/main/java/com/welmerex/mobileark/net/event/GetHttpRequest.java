package com.welmerex.mobileark.net.event;

import com.welmerex.mobileark.exception.CusHttpException;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

/**
 * A request sent as a GET: the parameters of getHttpGetParam go into the query string.
 */
public class GetHttpRequest extends BaseRequest {
	protected List<NameValuePair> params = new ArrayList<NameValuePair>();

	public GetHttpRequest(int cmdId) {
		super(cmdId);
	}

	public List<NameValuePair> getHttpGetParam() {
		return params;
	}

	public String getGetHttpUrl() throws CusHttpException {
		params.clear();
		return getUrl() + "?" + URLEncodedUtils.format(getHttpGetParam(), "UTF-8");
	}
}
