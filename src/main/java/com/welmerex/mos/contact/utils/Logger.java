package com.welmerex.mos.contact.utils;

/**
 * The contact module's logger: the same switchable log as the push SDK's (setPrintLog, d, e...).
 */
public class Logger extends com.welmerex.pushsdk.utils.Log {

	public static void debugMessage(String logMessage) {
		if (printLog) {
			debugMessagePush(logMessage);
		}
	}
}
