package com.welmerex.mobileark.net.event.more;

import com.welmerex.mobileark.net.event.BaseRequest;
import com.welmerex.util.KAesUtil;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;

/**
 * Sets a new password after a forgotten-password check (RESETPASSWORD): the reload id the
 * identify-code check answered, and the new password encrypted as LoginEvent sends it.
 */
public class ResetPasswordEvent extends BaseRequest {
	private String reloadId;
	private String password;

	public ResetPasswordEvent(String reloadId, String password) {
		super(12372);
		this.reloadId = reloadId;
		this.password = password;
	}

	@Override
	public ArrayList<Header> getHttpReqHead() {
		super.getHttpReqHead();
		headList.add(new BasicHeader("cmd", "RESETPASSWORD"));
		return headList;
	}

	@Override
	public String getHttpReqBody() {
		super.getHttpReqBody();
		try {
			json.put("reloadid", reloadId);
			json.put("encryptpwd", KAesUtil.encrypt(password));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json.toString();
	}
}
