package com.welmerex.mobileark.model;

import com.welmerex.mobileark.net.obj.Policy;

import java.util.ArrayList;

/**
 * Values of the current session, filled from the MA server's login answer (LoginRsp,
 * DataAuthRsp) and read across the app.
 */
public class GlobalSet {

	/** Tab shown first on the main screen. */
	public static final String PAGE_DEFAULT = "message";

	/** Key of the app's encrypted (SQLCipher) databases. */
	public static final String ENKEY = "mobileark";

	public static String SESSIONID;
	public static String LOGIN_ID;
	public static String USERNAME;
	public static String BINDPHONE;
	public static String FACE_IMG_URL;
	public static String PHOTO_MYSELF;
	public static String secrettoken = "";
	public static String tokentimeout = "";
	public static String encrykey;
	public static boolean ISPWDFORCED;
	public static Policy policy;

	// Push server (HTTP, HTTPS, TCP "host:port") and the variants used behind the VPN
	public static String PNS_URL;
	public static String PNSSSL_URL;
	public static String PNSTCP_URL;
	public static String PNS_URL_VPN;
	public static String PNSSSL_URL_VPN;
	// MOS contact/content server and ExMobi BCS server
	public static String MOSSSL_URL;
	public static String BCS_URL;
	public static String BCSSSL_URL;

	// IM servers and the variants used behind the VPN
	public static String im_ipaddress;
	public static String im_port;
	public static String im_lvsipaddr;
	public static String im_lvsport;
	public static String im_fileipaddr;
	public static String im_fileport;
	public static String im_ipaddress_vpn;
	public static String im_port_vpn;
	public static String im_lvsipaddr_vpn;
	public static String im_lvsport_vpn;
	public static String im_fileipaddr_vpn;
	public static String im_fileport_vpn;

	private static final ArrayList<LogoInfo> logoInfos = new ArrayList<LogoInfo>();

	public static String getSESSIONID() {
		return SESSIONID;
	}

	/** Banner images of the workbench; never null. */
	public static ArrayList<LogoInfo> getLogoInfos() {
		return logoInfos;
	}

	/** True when the server policy hides the IM online status ("imstatus" "0"). */
	public static boolean ImStausGone() {
		return policy != null && "0".equals(policy.imstatus);
	}
}
