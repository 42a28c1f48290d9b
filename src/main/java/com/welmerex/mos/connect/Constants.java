package com.welmerex.mos.connect;

/**
 * Addresses of the MOS server read by the contact helpers: the API URL and the prefix of photo
 * paths. Both are set from the server settings after login.
 */
public class Constants {

	public static String MOSURL;

	public static String PHOTOMOSURL;
}
