/* Stand-in for the Yuntongxun IM SDK (not served): the login parameters. */
package com.yuntongxun.ecsdk;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps every login setting in one map under fixed keys that reset clears. ECDevice.login reads
 * back the user id, app key, token and both listeners, but not the mode or auth type.
 */
public class ECInitParams {
	public enum LoginMode {
		AUTO, FORCE_LOGIN
	}

	public enum LoginAuthType {
		NORMAL_AUTH
	}

	private final Map<String, Object> params = new HashMap<String, Object>();

	private ECInitParams() {
	}

	public static ECInitParams createParams() {
		return new ECInitParams();
	}

	public Map<String, Object> getInitParams() {
		return params;
	}

	public void reset() {
		params.clear();
	}

	public void setUserid(String userid) {
		params.put("userid", userid);
	}

	public void setAppKey(String appKey) {
		params.put("appKey", appKey);
	}

	public void setToken(String token) {
		params.put("token", token);
	}

	public void setMode(LoginMode mode) {
		params.put("mode", mode);
	}

	public void setAuthType(LoginAuthType authType) {
		params.put("authType", authType);
	}

	public void setOnChatReceiveListener(OnChatReceiveListener listener) {
		params.put("chatReceiveListener", listener);
	}

	public void setOnDeviceConnectListener(ECDevice.OnECDeviceConnectListener listener) {
		params.put("deviceConnectListener", listener);
	}

	/** Account, app key and token must all be given for a normal login. */
	public boolean validate() {
		return !TextUtils.isEmpty(getUserid()) && !TextUtils.isEmpty((String) params.get("appKey"))
				&& !TextUtils.isEmpty((String) params.get("token"));
	}

	String getUserid() {
		return (String) params.get("userid");
	}

	OnChatReceiveListener getOnChatReceiveListener() {
		return (OnChatReceiveListener) params.get("chatReceiveListener");
	}

	ECDevice.OnECDeviceConnectListener getOnDeviceConnectListener() {
		return (ECDevice.OnECDeviceConnectListener) params.get("deviceConnectListener");
	}
}
