/*
 * Declares two private static key names for cached login values.
 */
package com.welmerex.util;

public class LoginCacheUtil {
   private static String SESSIONID_KEY="SESSIONID_KEY";
   private static String PNS_URL_KEY="PNS_URL_KEY";
}
