package com.welmerex.pushsdk;

/**
 * config params
 */
public class TCPPushConfig {

	/**
	 * These values are mutable statics shared by the whole process.
	 */
	public static boolean DEBUG = true;

	public static int TIMER_INTERVAL = 10000;//10s

	public static int TIMER_INTERVALFAST = 1000;//1s

	public static int PORT = 8002;

	public static int RECEIVE_TIMEOUT = 10;

	public static int RESET_CONNECT = 5000;

	public static int CONNECT_TIMEOUT = 10000;

	public static int RETRY_LOGIN_INTERVAL = 120000;

	public static final String PNSENABLE = "pnsenable";//whether push is enabled
	public static final String PUSHDEFAULTESN = "defaultesn";
	public static final String PUSHPNSURL = "pushPNSUrl";
	/**
	 * Read on connectivity changes; "true" makes registration run again.
	 */
	public static final String PUSHREREGISTER = "reregister";

	public static final String USERDEFAULTNOTIFY = "userdefaultnotify";

	/**
	 * Same name as the intent extra passed to TCPPushServiceBG.
	 */
	public static final String PUSHCHANGEFREQUENCY = "changefrequency";

	// workdays as seven characters of 1 or 0 (e.g. 1111111)
	public static final String PUSHWORKDAY = "pushworkday";

	// set dont disturb mode start time
	public static final String PUSHWORKDAYSTARTTIME = "pushworkdaystarttime";
	// set dont disturb mode endtime
	public static final String PUSHWORKDAYENDTIME = "pushworkdayendtime";

	public static final String PUSHDEFAULTLOGPATH = "defaultlogpath";

	public static final String PUSHPNSTCPURL = "pushPnsTCPUrl";

	/**
	 * Not constant: setDefaultLogPath rewrites it, and the log path is built from it.
	 */
	public static String Tag = "PushSDK";

}
