/*
 * Reads a count response (message number 1056) whose body is read according to the module set
 * through setM. init decodes the body itself, ungzipping it when Content-Encoding is gzip. It then
 * either fills nums from a "corner" object or keeps a purely numeric body as msgNum. setM must be
 * called before init: with m null, isPayload throws and the outer catch leaves both results unset.
 */
package com.welmerex.mobileark.net.rsp.app;

import com.welmerex.mobileark.net.HttpUtil;
import com.welmerex.mobileark.net.rsp.BaseJsonResponseMsg;
import com.welmerex.util.L;

import java.util.HashMap;
import java.util.Iterator;

import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class GetModuelNumRsp extends BaseJsonResponseMsg {
	private String msgNum;
	private com.welmerex.exmobi.Module m;
	private HashMap<String, String> nums = new HashMap<String, String>();

	public GetModuelNumRsp() {
		super();
		setMsgno(1056);
	}

	@Override
	public void init(HttpResponse httpresponse) {

		try {
			String string = (String) getHttpReponseHead(httpresponse).get(
					"Content-Encoding");
			// 如果消息体是gzip压缩的, 需要解压
			if ((string != null) && string.equals("gzip")) {
				strResult = HttpUtil.unGzip(httpresponse.getEntity()
						.getContent());
			}
			// 其它情况
			else {
				strResult = EntityUtils.toString(httpresponse.getEntity(), "utf-8");
			}
			// Payload modules expect JSON; for example {"corner":{"mail":3}} puts "mail" -> "3"
			// into nums, with every value turned into a string.
			if (m.isPayload()) {
				jso = new JSONObject(strResult);
				if (jso.has("corner")) {
					try {
						JSONObject jsonObject = jso.getJSONObject("corner");
						Iterator<String> keys = jsonObject.keys();
						while (keys.hasNext()) {
							String next = keys.next();
							String value = jsonObject.get(next).toString();
							nums.put(next, value);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {
				// isNumeric accepts digits only, so "12" is kept, while "-1", "1.5" or any other
				// text leaves msgNum null.
				if (StringUtils.isNotEmpty(strResult)
						&& StringUtils.isNumeric(strResult)) {
					msgNum = strResult;
				}
			}
			// Logged only after a successful read; an exception earlier in init skips this line.
			L.d("GetModuelNumRsp", strResult);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean isOK() {
		// Always true, whatever the body held.
		return true;
	}

	public String getMsgNum() {
		return msgNum;
	}

	public void setMsgNum(String msgNum) {
		this.msgNum = msgNum;
	}

	public com.welmerex.exmobi.Module getM() {
		return m;
	}

	public void setM(com.welmerex.exmobi.Module m) {
		this.m = m;
	}

	public HashMap<String, String> getNums() {
		return nums;
	}
}
