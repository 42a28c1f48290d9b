/*
 * Keeps the signed-in user's account, passwords, nickname, last login time and auto-login flags in
 * the private preferences file PREFS_NAME. Each getter reads the stored value when called and
 * falls back to a default when the key is absent. Each setter writes one key at once with commit.
 * Global creates the single cached instance per application context and calls clear to forget the
 * user.
 */
package com.welmerex.mobileark.model;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The signed-in user, kept in SharedPreferences. lastLoginTime (ms) and
 * clientAutologinValidtime (hours, -1 = no limit) are numeric strings. Setters write through.
 */
public class PersonInfo {

	public static final String PREFS_NAME = "mobark_personinfo";

	private final SharedPreferences sp;

	/**
	 * The constructor is package-private, so code outside this package gets instances only through
	 * Global.getPersonInfo.
	 */
	PersonInfo(Context context) {
		sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public String getAccount() {
		return sp.getString("account", "");
	}

	public void setAccount(String account) {
		// commit writes to disk before returning; its boolean result is ignored here.
		sp.edit().putString("account", account).commit();
	}

	public String getPassword() {
		return sp.getString("password", "");
	}

	public void setPassword(String password) {
		sp.edit().putString("password", password).commit();
	}

	/** The password kept for auto login when the visible one is not remembered. */
	public String getHidePassword() {
		return sp.getString("hidePassword", "");
	}

	public void setHidePassword(String hidePassword) {
		sp.edit().putString("hidePassword", hidePassword).commit();
	}

	public String getNickName() {
		return sp.getString("nickName", "");
	}

	public void setNickName(String nickName) {
		sp.edit().putString("nickName", nickName).commit();
	}

	public String getLastLoginTime() {
		// Returns "0" when no login time has been stored yet.
		return sp.getString("lastLoginTime", "0");
	}

	public void setLastLoginTime(String lastLoginTime) {
		sp.edit().putString("lastLoginTime", lastLoginTime).commit();
	}

	public String getClientAutologinValidtime() {
		return sp.getString("clientAutologinValidtime", "-1");
	}

	public void setClientAutologinValidtime(String clientAutologinValidtime) {
		sp.edit().putString("clientAutologinValidtime", clientAutologinValidtime).commit();
	}

	public boolean isAutoLogin() {
		return sp.getBoolean("autoLogin", false);
	}

	public void setAutoLogin(boolean autoLogin) {
		sp.edit().putBoolean("autoLogin", autoLogin).commit();
	}

	public boolean isAllowRememberPasswd() {
		return sp.getBoolean("allowRememberPasswd", false);
	}

	public void setAllowRememberPasswd(boolean allowRememberPasswd) {
		sp.edit().putBoolean("allowRememberPasswd", allowRememberPasswd).commit();
	}

	void clear() {
		// Removes every key, so each getter afterwards returns its default: "" for strings, false
		// for both flags, "0" for the time and "-1" for the limit.
		sp.edit().clear().commit();
	}
}
