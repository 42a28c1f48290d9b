/*
 * Turns an HTTP response into a parsed JSON body plus a result code and message that subclasses
 * read. init must run before any getter or subclass parsing, since it fills strResult and jso. On
 * any failure the error and status line are logged, and fields not yet set stay null.
 */
package com.welmerex.mobileark.net.rsp;

import android.util.Log;

import com.welmerex.mobileark.net.HttpUtil;

import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * json返回包
 * 
 */
public class BaseJsonResponseMsg extends ResponseMsg {
	private HttpResponse httpresponse;
	protected String strResult;
	protected JSONObject jso;

	@Override
	public void init(HttpResponse httpresponse) {
		this.httpresponse = httpresponse;
		try {
			// A gzip Content-Encoding header selects HttpUtil.unGzip; otherwise the body is
			// decoded as UTF-8.
			String string = (String) getHttpReponseHead(httpresponse).get("Content-Encoding");
			if (string != null && string.equals("gzip")) {
				strResult = HttpUtil.unGzip(httpresponse.getEntity().getContent());
			} else {
				strResult = EntityUtils.toString(httpresponse.getEntity(), "utf-8");
			}
			if (strResult != null) {
				jso = new JSONObject(strResult);
				// Accepts either naming, with resultcode taking precedence over code and
				// resultmessage over message; values become strings, so a numeric 0 compares as
				// "0".
				if (jso.has("resultcode")) {
					resultcode = jso.get("resultcode").toString();
				} else if (jso.has("code")) {
					resultcode = jso.get("code").toString();
				}
				if (jso.has("resultmessage")) {
					resultmessage = jso.get("resultmessage").toString();
				} else if (jso.has("message")) {
					resultmessage = jso.get("message").toString();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				Log.e(getClass().getName(), "presponse ( Error ):  " + httpresponse.getStatusLine().toString(), e);
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
	}

	public HttpResponse getHttpresponse() {
		return httpresponse;
	}
	
	@Override
	public boolean isOK() {
		return StringUtils.isNotEmpty(resultcode) ? "0".equals(resultcode) : false;
	}
	
	public boolean isSessionTimeOut() {
		// "-100" and "1021" both signal an expired session.
		return StringUtils.isNotEmpty(resultcode) ? ("-100".equals(resultcode) || "1021".equals(resultcode)) : false;
	}
}
