package com.welmerex.mos.contact.net;

/**
 * Addresses of the MOS contact server and the work-circle server, set at run time by
 * MAContactManager.init and MAWorkGroupManager from the app's settings.
 */
public class Constants {
	public static final String IP_KEY = "mos.contact.ip";
	public static final String PORT_KEY = "mos.contact.port";
	public static String IP = "";
	public static String PORT = "";
	/** https://IP:PORT/mos/api */
	public static String URL = "";
	/** https://IP:PORT/mos/files */
	public static String PHOTOURL = "";

	public static final String WGIP_KEY = "mos.workgroup.ip";
	public static final String WGPORT_KEY = "mos.workgroup.port";
	public static String WGIP = "";
	public static String WGPORT = "";
	/** https://WGIP:WGPORT/qz/api */
	public static String WGURL = "";
	/** https://WGIP:WGPORT/qz/mpimg/ */
	public static String WGFILEURL = "";
}
