/* Stand-in for the Sangfor VPN SDK (not served): its address helper. */
package com.sangfor.ssl.common;

public class VpnCommon {
	/** "a.b.c.d" to the number a<<24 | b<<16 | c<<8 | d. */
	public static long ipToLong(String ip) {
		String[] parts = ip.split("\\.");
		long value = 0;
		for (String part : parts) {
			value = (value << 8) | (Long.parseLong(part.trim()) & 0xff);
		}
		return value;
	}
}
