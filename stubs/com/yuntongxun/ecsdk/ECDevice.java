/* Stand-in for the Yuntongxun IM SDK (not served): the device entry point. Initialisation is local; login, presence and the managers' calls need the IM relay server, which is not connected yet, so they answer with ECError.NOT_CONNECTED. */
package com.yuntongxun.ecsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ECDevice {
	public enum ECConnectState {
		CONNECT_FAILED, CONNECTING, CONNECT_SUCCESS
	}

	public interface InitListener {
		void onInitialized();

		void onError(Exception exception);
	}

	public interface OnECDeviceConnectListener {
		void onConnect();

		void onDisconnect(ECError error);

		void onConnectState(ECConnectState state, ECError error);
	}

	public interface OnLogoutListener {
		void onLogout();
	}

	public interface OnGetOnlineMultiDeviceListener {
		void onGetOnlineMultiDevice(ECError error, ECMultiDeviceState... deviceStates);
	}

	public interface OnGetUsersStateListener {
		void onGetUsersState(ECError error, ECUserState... userStates);
	}

	private static final Pattern CONNECTOR = Pattern.compile(
			"<Connector>\\s*<server>\\s*<host>([^<]*)</host>\\s*<port>([^<]*)</port>");

	private static boolean initialized;
	private static ECChatManager chatManager;
	private static ECGroupManager groupManager;
	private static String serverHost;
	private static String serverPort;

	static final Handler MAIN = new Handler(Looper.getMainLooper());

	public static boolean isInitialized() {
		return initialized;
	}

	/** Initialises the SDK and answers listener.onInitialized on the main thread. */
	public static void initial(Context ctx, final InitListener listener) {
		initialized = true;
		chatManager = new ECChatManager();
		groupManager = new ECGroupManager();
		MAIN.post(new Runnable() {
			@Override
			public void run() {
				listener.onInitialized();
			}
		});
	}

	public static void unInitial() {
		initialized = false;
		chatManager = null;
		groupManager = null;
	}

	/** Takes the server address XML (Connector/LVS/FileServer); true when it names a connector host and port. */
	public static boolean initServer(Context ctx, String serverXml) {
		Matcher m = CONNECTOR.matcher(serverXml);
		if (!m.find()) {
			return false;
		}
		serverHost = m.group(1).trim();
		serverPort = m.group(2).trim();
		return serverHost.length() > 0 && serverPort.length() > 0;
	}

	/** No IM relay server is connected yet: the connect listener is told the connection failed. */
	public static void login(ECInitParams params) {
		final ECDevice.OnECDeviceConnectListener listener = params.getOnDeviceConnectListener();
		if (listener == null) {
			return;
		}
		MAIN.post(new Runnable() {
			@Override
			public void run() {
				listener.onConnectState(ECConnectState.CONNECT_FAILED, ECError.notConnected());
			}
		});
	}

	public static void logout(final OnLogoutListener listener) {
		MAIN.post(new Runnable() {
			@Override
			public void run() {
				listener.onLogout();
			}
		});
	}

	public static ECChatManager getECChatManager() {
		return chatManager;
	}

	public static ECGroupManager getECGroupManager() {
		return groupManager;
	}

	public static void getOnlineMultiDevice(final OnGetOnlineMultiDeviceListener listener) {
		MAIN.post(new Runnable() {
			@Override
			public void run() {
				listener.onGetOnlineMultiDevice(ECError.notConnected());
			}
		});
	}

	public static void getUsersState(String[] users, final OnGetUsersStateListener listener) {
		MAIN.post(new Runnable() {
			@Override
			public void run() {
				listener.onGetUsersState(ECError.notConnected());
			}
		});
	}
}
