package com.welmerex.util;

/**
 * Null-safe string tests.
 */
public class StringUtil {

	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	public static boolean areNotEmpty(String... values) {
		if (values == null || values.length == 0) {
			return false;
		}
		for (String value : values) {
			if (isEmpty(value)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Matches str against pattern, where the wildcard char stands for any run of characters
	 * (e.g. '*', "http://host/*", "http://host/a.html" matches).
	 */
	public static boolean wildcardMatching(char wildcard, String pattern, String str) {
		if (pattern == null || str == null) {
			return false;
		}
		String[] parts = pattern.split(java.util.regex.Pattern.quote(String.valueOf(wildcard)), -1);
		StringBuilder regex = new StringBuilder();
		for (int i = 0; i < parts.length; i++) {
			if (i > 0) {
				regex.append(".*");
			}
			regex.append(java.util.regex.Pattern.quote(parts[i]));
		}
		return str.matches(regex.toString());
	}
}
