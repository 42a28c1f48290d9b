/* Stand-in for the maker's usage-analytics agent (not served): events are written to the log only; nothing is sent. */
package com.welmerex.mobileark.uaa;

import android.content.Context;
import android.util.Log;

public class MobileArkUAAAgent {
	public enum HttpType {
		HTTP, HTTPS
	}

	private static final String TAG = "MobileArkUAAAgent";
	private static MobileArkUAAAgent instance;

	private final Context context;

	private MobileArkUAAAgent(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized MobileArkUAAAgent getInstance(Context context) {
		if (instance == null) {
			instance = new MobileArkUAAAgent(context);
		}
		return instance;
	}

	/**
	 * Sets the analytics server and the app being reported; nothing is uploaded by this stand-in,
	 * so the settings are only logged.
	 */
	public void init(HttpType httpType, String ip, String port, String ecid, String packageName,
			String versionName, int uploadInterval, String clientType) {
		Log.d(TAG, "init " + httpType + " " + ip + ":" + port + " ec=" + ecid + " " + packageName + " " + versionName);
	}

	/** eventId: the event's code; nickName: its readable name; source: the screen it came from. */
	public void onEvent(String eventId, String nickName, String source) {
		Log.d(TAG, eventId + " (" + nickName + ") from " + source);
	}
}
