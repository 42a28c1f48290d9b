package com.welmerex.util;

import com.gzcentaline.mobileark.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date formatting and the short time texts shown in lists.
 */
public class DateUtil {
	public static final String YYYYMMDD_HHMMSS = "yyyy-MM-dd HH:mm:ss";
	public static final String YYYYMMDD_HHMM_ = "yyyy-MM-dd HH:mm";

	public static String formatDate(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}

	/**
	 * Re-formats a "yyyy-MM-dd HH:mm:ss" time in the given pattern; an unparsable time is returned as it is.
	 */
	public static String formatTime(String time, String pattern) {
		Date date = parseDate(time);
		return date == null ? time : formatDate(date, pattern);
	}

	/**
	 * Parses "yyyy-MM-dd HH:mm:ss" (or "yyyy-MM-dd HH:mm"); null when it is neither.
	 */
	public static Date parseDate(String time) {
		if (time == null) {
			return null;
		}
		try {
			return new SimpleDateFormat(YYYYMMDD_HHMMSS).parse(time);
		} catch (ParseException e) {
			try {
				return new SimpleDateFormat(YYYYMMDD_HHMM_).parse(time);
			} catch (ParseException e1) {
				return null;
			}
		}
	}

	/**
	 * List time of a "yyyy-MM-dd HH:mm:ss" timestamp: "HH:mm" today, "yesterday" the day before,
	 * "MM-dd" this year, else "yyyy-MM-dd".
	 */
	public static String generateTimeDescription(String timestamp) {
		Date date = parseDate(timestamp);
		if (date == null) {
			return timestamp == null ? "" : timestamp;
		}
		return generateTimeDescription(date);
	}

	/** The same list time of a parsed date ("" for none). */
	public static String generateTimeDescription(Date date) {
		if (date == null) {
			return "";
		}
		switch (daysBefore(date)) {
		case 0:
			return formatDate(date, "HH:mm");
		case 1:
			return yesterday();
		default:
			return isThisYear(date) ? formatDate(date, "MM-dd") : formatDate(date, "yyyy-MM-dd");
		}
	}

	/**
	 * Chat time: "HH:mm" today, "yesterday HH:mm", "MM-dd HH:mm" this year, else "yyyy-MM-dd HH:mm".
	 */
	public static String generateTimeDescriptionforimchat(Date date) {
		if (date == null) {
			return "";
		}
		switch (daysBefore(date)) {
		case 0:
			return formatDate(date, "HH:mm");
		case 1:
			return yesterday() + " " + formatDate(date, "HH:mm");
		default:
			return isThisYear(date) ? formatDate(date, "MM-dd HH:mm") : formatDate(date, YYYYMMDD_HHMM_);
		}
	}

	private static String yesterday() {
		return Utils.getString(R.string.util_time_yesterday);
	}

	/** Whole calendar days from date to today (0 = today, negative = future). */
	private static int daysBefore(Date date) {
		Calendar day = Calendar.getInstance();
		day.setTime(date);
		clearTime(day);
		Calendar today = Calendar.getInstance();
		clearTime(today);
		return (int) Math.round((today.getTimeInMillis() - day.getTimeInMillis()) / 86400000.0);
	}

	private static boolean isThisYear(Date date) {
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		c.setTime(date);
		return c.get(Calendar.YEAR) == year;
	}

	private static void clearTime(Calendar c) {
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
	}
}
