/*
 * Answers connectivity questions from the active network that ConnectivityManager reports,
 * treating a missing manager or no active network as offline. getCurrentNetwork turns a connected
 * network's type and subtype into a short label. getWifiSSID first checks for Wi-Fi through the
 * same path, then asks WifiManager. getClientIp does not use the context at all and scans the
 * device's interfaces instead.
 */
package com.welmerex.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Network state through ConnectivityManager / WifiManager.
 */
public class NetworkUtil {

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = getActiveInfo(context);
		// A network that exists but is not connected counts as unavailable.
		return info != null && info.isConnected();
	}

	public static boolean isWifi(Context context) {
		NetworkInfo info = getActiveInfo(context);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * "wifi", "2g", "3g", "4g", "mobile" or "none".
	 */
	public static String getCurrentNetwork(Context context) {
		NetworkInfo info = getActiveInfo(context);
		if (info == null || !info.isConnected()) {
			return "none";
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "wifi";
		}
		// Reached only for a connected network that is not Wi-Fi, so the subtype is a
		// TelephonyManager network type. For example, LTE gives "4g", and an unlisted subtype such
		// as NETWORK_TYPE_UNKNOWN falls to "mobile".
		switch (info.getSubtype()) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
			return "2g";
		case TelephonyManager.NETWORK_TYPE_UMTS:
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
		case TelephonyManager.NETWORK_TYPE_HSDPA:
		case TelephonyManager.NETWORK_TYPE_HSUPA:
		case TelephonyManager.NETWORK_TYPE_HSPA:
		case TelephonyManager.NETWORK_TYPE_EHRPD:
		case TelephonyManager.NETWORK_TYPE_HSPAP:
			return "3g";
		case TelephonyManager.NETWORK_TYPE_LTE:
			return "4g";
		default:
			return "mobile";
		}
	}

	/**
	 * The device's first non-loopback IPv4 address, "" when there is none.
	 */
	public static String getClientIp(Context context) {
		try {
			// Interfaces are checked in the order they are enumerated, and the first match wins. A
			// null enumeration makes Collections.list throw; that is caught below and gives "".
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			L.e("NetworkUtil", "getClientIp: " + e.getMessage());
		}
		return "";
	}

	/**
	 * SSID of the connected Wi-Fi without quotes, "" when not on Wi-Fi.
	 */
	public static String getWifiSSID(Context context) {
		if (!isWifi(context)) {
			return "";
		}
		// Taken from the application context, so the service is not tied to the caller's activity.
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
		if (info == null || info.getSSID() == null) {
			return "";
		}
		// A reported SSID such as "office" wrapped in quotes comes back as office.
		return info.getSSID().replace("\"", "");
	}

	private static NetworkInfo getActiveInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null when there is no default network; callers read that as offline.
		return cm == null ? null : cm.getActiveNetworkInfo();
	}
}
