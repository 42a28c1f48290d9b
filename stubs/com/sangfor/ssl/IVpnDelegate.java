/* Stand-in for the Sangfor VPN SDK (not served): the callbacks of the VPN to its user. */
package com.sangfor.ssl;

public interface IVpnDelegate {
	/** vpnResult: negative on failure (-1 authentication, -2 initialisation, -3 L3VPN address). */
	void vpnCallback(int vpnResult, int authType);

	void vpnRndCodeCallback(byte[] rndCode);

	void reloginCallback(int code, int type);
}
