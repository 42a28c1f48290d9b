/* Stand-in for the Yuntongxun IM SDK (not served): the device entry point. It logs in to the IM relay of the stand-in server (com.welmerex.standin.ImRelay, at the Connector address that initServer takes), keeps a long poll open for the account's messages, group notices, the state of its other devices (broadcast to the app's ECNotifyReceiver) and the "logged in elsewhere" event, and answers presence and multi-device queries. Callbacks run on the main thread. */
package com.yuntongxun.ecsdk;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.welmerex.standin.ImRelayClient;
import com.yuntongxun.ecsdk.booter.ECNotifyReceiver;
import com.yuntongxun.ecsdk.im.group.ECGroupNoticeMessage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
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

	/** The device type this client logs in as: a pad from 600dp on, else a phone. */
	private static String device = ECDeviceType.ANDROID_PHONE.name();

	private static boolean initialized;
	private static ECChatManager chatManager;
	private static ECGroupManager groupManager;
	private static String serverHost, serverPort, fileHost, filePort;
	private static volatile ImRelayClient client;
	private static OnChatReceiveListener chatListener;
	private static Context appContext;

	static final Handler MAIN = new Handler(Looper.getMainLooper());
	static final ExecutorService IO = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "ecsdk-io");
		t.setDaemon(true);
		return t;
	});

	/** An SDK call that needs the relay: run off the main thread with the connection. */
	interface Call {
		void run(ImRelayClient relay) throws IOException;
	}

	public static boolean isInitialized() {
		return initialized;
	}

	/** Initialises the SDK and answers listener.onInitialized on the main thread. */
	public static void initial(Context ctx, final InitListener listener) {
		initialized = true;
		appContext = ctx.getApplicationContext();
		device = (appContext.getResources().getConfiguration().smallestScreenWidthDp >= 600 ? ECDeviceType.ANDROID_PAD
				: ECDeviceType.ANDROID_PHONE).name();
		chatManager = new ECChatManager();
		groupManager = new ECGroupManager();
		MAIN.post(new Runnable() {
			@Override
			public void run() {
				listener.onInitialized();
			}
		});
	}

	/** Ends the connection (its long poll stops) and the managers. */
	public static void unInitial() {
		initialized = false;
		chatManager = null;
		groupManager = null;
		client = null;
	}

	/** Takes the server address XML (Connector/LVS/FileServer); true when it names a connector host and port. */
	public static boolean initServer(Context ctx, String serverXml) {
		String[] connector = server(serverXml, "Connector");
		String[] files = server(serverXml, "FileServer");
		if (connector == null) {
			return false;
		}
		serverHost = connector[0];
		serverPort = connector[1];
		fileHost = files == null ? null : files[0];
		filePort = files == null ? null : files[1];
		return serverHost.length() > 0 && serverPort.length() > 0;
	}

	private static String[] server(String xml, String section) {
		Matcher m = Pattern.compile("<" + section + ">\\s*<server>\\s*<host>([^<]*)</host>\\s*<port>([^<]*)</port>").matcher(xml);
		return m.find() ? new String[] { m.group(1).trim(), m.group(2).trim() } : null;
	}

	/**
	 * Logs in to the relay with the account, app key and token; the connect listener hears
	 * CONNECT_SUCCESS (after onConnect) or CONNECT_FAILED with the relay's error, then the chat
	 * listener gets the messages kept while the account was offline.
	 */
	public static void login(ECInitParams params) {
		final OnECDeviceConnectListener listener = params.getOnDeviceConnectListener();
		final OnChatReceiveListener chat = params.getOnChatReceiveListener();
		final String userid = params.getUserid();
		final String appKey = (String) params.getInitParams().get("appKey");
		final String token = (String) params.getInitParams().get("token");
		chatListener = chat;
		// the new login replaces this device's connection: the old one ends without a word
		client = null;
		IO.execute(new Runnable() {
			@Override
			public void run() {
				final ImRelayClient relay = new ImRelayClient(serverHost, serverPort, fileHost, filePort);
				final JsonArray offline;
				try {
					if (serverHost == null) {
						throw new IOException("no IM server address");
					}
					offline = relay.login(userid, appKey, token, device);
				} catch (final IOException e) {
					MAIN.post(new Runnable() {
						@Override
						public void run() {
							if (listener != null) {
								listener.onConnectState(ECConnectState.CONNECT_FAILED, error(e));
							}
						}
					});
					return;
				}
				client = relay;
				MAIN.post(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							listener.onConnect();
							listener.onConnectState(ECConnectState.CONNECT_SUCCESS, new ECError(200, "success"));
						}
						deliverOffline(chat, offline);
					}
				});
				poll(relay, listener);
			}
		});
	}

	/** The long poll of one connection, until it is replaced, ended or put out. */
	private static void poll(ImRelayClient relay, final OnECDeviceConnectListener listener) {
		while (client == relay) {
			JsonArray events;
			try {
				events = relay.poll();
			} catch (final IOException e) {
				if (client == relay) {
					client = null;
					MAIN.post(new Runnable() {
						@Override
						public void run() {
							if (listener != null) {
								listener.onDisconnect(error(e));
								listener.onConnectState(ECConnectState.CONNECT_FAILED, error(e));
							}
						}
					});
				}
				return;
			}
			for (JsonElement e : events) {
				final JsonObject event = e.getAsJsonObject();
				if ("kicked".equals(event.get("event").getAsString())) {
					// a connection this device has already replaced ends without a word
					if (client == relay) {
						client = null;
						MAIN.post(new Runnable() {
							@Override
							public void run() {
								if (listener != null) {
									listener.onConnectState(ECConnectState.CONNECT_FAILED,
											new ECError(175004, "logged in on another device"));
								}
							}
						});
					}
					return;
				}
				if ("device".equals(event.get("event").getAsString())) {
					// the app's ECNotifyReceiver hears of the account's other devices
					Intent intent = new Intent(ECNotifyReceiver.ACTION_MULTI_DEVICE);
					intent.setPackage(appContext.getPackageName());
					intent.putExtra("device", event.get("device").getAsString());
					intent.putExtra("online", event.get("online").getAsBoolean());
					appContext.sendBroadcast(intent);
					continue;
				}
				final OnChatReceiveListener chat = chatListener;
				MAIN.post(new Runnable() {
					@Override
					public void run() {
						if (chat == null) {
							return;
						}
						if ("notice".equals(event.get("event").getAsString())) {
							chat.OnReceiveGroupNoticeMessage(ECGroupNoticeMessage.fromJson(event));
						} else {
							chat.OnReceivedMessage(ECMessage.fromJson(event));
						}
					}
				});
			}
		}
	}

	/** Offline messages as the SDK hands them on: the count, how many the app wants (-1 all), the list, the end; then the group notices. */
	private static void deliverOffline(OnChatReceiveListener chat, JsonArray offline) {
		if (chat == null) {
			return;
		}
		List<ECMessage> messages = new ArrayList<ECMessage>();
		List<ECGroupNoticeMessage> notices = new ArrayList<ECGroupNoticeMessage>();
		for (JsonElement e : offline) {
			JsonObject event = e.getAsJsonObject();
			if ("notice".equals(event.get("event").getAsString())) {
				notices.add(ECGroupNoticeMessage.fromJson(event));
			} else {
				messages.add(ECMessage.fromJson(event));
			}
		}
		if (!messages.isEmpty()) {
			chat.onOfflineMessageCount(messages.size());
			int wanted = chat.onGetOfflineMessage();
			if (wanted > 0 && wanted < messages.size()) {
				messages = messages.subList(messages.size() - wanted, messages.size());
			}
			if (wanted != 0) {
				chat.onReceiveOfflineMessage(new ArrayList<ECMessage>(messages));
			}
			chat.onReceiveOfflineMessageCompletion();
		}
		for (ECGroupNoticeMessage n : notices) {
			chat.OnReceiveGroupNoticeMessage(n);
		}
	}

	public static void logout(final OnLogoutListener listener) {
		final ImRelayClient relay = client;
		client = null;
		IO.execute(new Runnable() {
			@Override
			public void run() {
				if (relay != null) {
					try {
						relay.logout();
					} catch (IOException e) {
						// the relay ends the connection on its own when it is gone
					}
				}
				MAIN.post(new Runnable() {
					@Override
					public void run() {
						listener.onLogout();
					}
				});
			}
		});
	}

	public static ECChatManager getECChatManager() {
		return chatManager;
	}

	public static ECGroupManager getECGroupManager() {
		return groupManager;
	}

	/** The account's other devices that are online. */
	public static void getOnlineMultiDevice(final OnGetOnlineMultiDeviceListener listener) {
		call(new Call() {
			@Override
			public void run(ImRelayClient relay) throws IOException {
				JsonArray devices = relay.call("devices", new JsonObject()).getAsJsonArray("devices");
				final ECMultiDeviceState[] states = new ECMultiDeviceState[devices.size()];
				for (int i = 0; i < states.length; i++) {
					JsonObject d = devices.get(i).getAsJsonObject();
					states[i] = new ECMultiDeviceState(deviceType(d.get("device").getAsString()), d.get("online").getAsBoolean());
				}
				answer(new Runnable() {
					@Override
					public void run() {
						listener.onGetOnlineMultiDevice(new ECError(200, "success"), states);
					}
				});
			}
		}, new ErrorAnswer() {
			@Override
			public void run(ECError error) {
				listener.onGetOnlineMultiDevice(error);
			}
		});
	}

	public static void getUsersState(final String[] users, final OnGetUsersStateListener listener) {
		call(new Call() {
			@Override
			public void run(ImRelayClient relay) throws IOException {
				JsonObject req = new JsonObject();
				JsonArray list = new JsonArray();
				for (String u : users) {
					list.add(u);
				}
				req.add("users", list);
				JsonArray states = relay.call("state", req).getAsJsonArray("states");
				final ECUserState[] result = new ECUserState[states.size()];
				for (int i = 0; i < result.length; i++) {
					JsonObject s = states.get(i).getAsJsonObject();
					result[i] = new ECUserState(s.get("user").getAsString(), s.get("online").getAsBoolean());
				}
				answer(new Runnable() {
					@Override
					public void run() {
						listener.onGetUsersState(new ECError(200, "success"), result);
					}
				});
			}
		}, new ErrorAnswer() {
			@Override
			public void run(ECError error) {
				listener.onGetUsersState(error);
			}
		});
	}

	private static ECDeviceType deviceType(String name) {
		try {
			return ECDeviceType.valueOf(name);
		} catch (IllegalArgumentException e) {
			return ECDeviceType.UN_KNOW;
		}
	}

	/** The answer of a failed call. */
	interface ErrorAnswer {
		void run(ECError error);
	}

	/** Runs the call with the current connection off the main thread; a missing connection or a refusal answers onError. */
	static void call(final Call call, final ErrorAnswer onError) {
		final ImRelayClient relay = client;
		if (relay == null) {
			answer(new Runnable() {
				@Override
				public void run() {
					onError.run(ECError.notConnected());
				}
			});
			return;
		}
		IO.execute(new Runnable() {
			@Override
			public void run() {
				try {
					call.run(relay);
				} catch (final IOException e) {
					answer(new Runnable() {
						@Override
						public void run() {
							onError.run(error(e));
						}
					});
				}
			}
		});
	}

	static void answer(Runnable r) {
		MAIN.post(r);
	}

	static ECError error(IOException e) {
		return e instanceof ImRelayClient.RelayError ? new ECError(((ImRelayClient.RelayError) e).code, e.getMessage())
				: new ECError(ECError.NOT_CONNECTED, String.valueOf(e.getMessage()));
	}
}
