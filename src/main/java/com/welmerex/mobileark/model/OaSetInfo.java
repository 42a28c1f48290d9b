package com.welmerex.mobileark.model;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Server settings (MA server ip/port, enterprise id, Sangfor VPN), kept in SharedPreferences so
 * that a later launch reads what the settings screen saved. Setters write through.
 */
public class OaSetInfo {

	public static final String PREFS_NAME = "mobark_settinfo";

	private final SharedPreferences sp;

	OaSetInfo(Context context) {
		sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public String getIp() {
		return sp.getString("ip", "");
	}

	public void setIp(String ip) {
		sp.edit().putString("ip", ip).commit();
	}

	/** 0 when no port has been set. */
	public int getPort() {
		return sp.getInt("port", 0);
	}

	public void setPort(int port) {
		sp.edit().putInt("port", port).commit();
	}

	public String getEcid() {
		return sp.getString("ecid", "");
	}

	public void setEcid(String ecid) {
		sp.edit().putString("ecid", ecid).commit();
	}

	/** "true" when the Sangfor VPN is switched on in the settings. */
	public String getVpnsangforis() {
		return sp.getString("vpnsangforis", "false");
	}

	public void setVpnsangforis(String vpnsangforis) {
		sp.edit().putString("vpnsangforis", vpnsangforis).commit();
	}

	public String getVpnsangforIp() {
		return sp.getString("vpnsangforIp", "");
	}

	public void setVpnsangforIp(String vpnsangforIp) {
		sp.edit().putString("vpnsangforIp", vpnsangforIp).commit();
	}

	public String getVpnsangforPort() {
		return sp.getString("vpnsangforPort", "");
	}

	public void setVpnsangforPort(String vpnsangforPort) {
		sp.edit().putString("vpnsangforPort", vpnsangforPort).commit();
	}

	public String getVpnsangforUsername() {
		return sp.getString("vpnsangforUsername", "");
	}

	public void setVpnsangforUsername(String vpnsangforUsername) {
		sp.edit().putString("vpnsangforUsername", vpnsangforUsername).commit();
	}

	public String getVpnsangforKey() {
		return sp.getString("vpnsangforKey", "");
	}

	public void setVpnsangforKey(String vpnsangforKey) {
		sp.edit().putString("vpnsangforKey", vpnsangforKey).commit();
	}

	/** True until the guide has been shown once. */
	public boolean isShowGuide() {
		return sp.getBoolean("isShowGuide", true);
	}

	public void setShowGuide(boolean isShowGuide) {
		sp.edit().putBoolean("isShowGuide", isShowGuide).commit();
	}

	void clear() {
		sp.edit().clear().commit();
	}
}
