package com.welmerex.mos.connect.util;

import com.welmerex.util.StringUtil;

/**
 * String helpers of the MOS client: the emptiness tests of util.StringUtil plus digit checks and
 * number parsing of answer values.
 */
public class StringUtils extends StringUtil {

	/**
	 * True when the text is made of digits only (false for null or empty).
	 */
	public static boolean isNumeric(String str) {
		if (isEmpty(str)) {
			return false;
		}
		for (int i = 0; i < str.length(); i++) {
			if (!Character.isDigit(str.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * A number or numeric text as int; 0 when it is neither.
	 */
	public static int ObjtoInt(Object obj) {
		if (obj instanceof Number) {
			return ((Number) obj).intValue();
		}
		try {
			return Integer.parseInt(String.valueOf(obj).trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * A number or numeric text as long; 0 when it is neither.
	 */
	public static long ObjtoLong(Object obj) {
		if (obj instanceof Number) {
			return ((Number) obj).longValue();
		}
		try {
			return Long.parseLong(String.valueOf(obj).trim());
		} catch (Exception e) {
			return 0;
		}
	}
}
