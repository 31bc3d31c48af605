/*
 * Small static formatting helpers that work in the default locale and time zone, building a new
 * SimpleDateFormat on every call.
 */
package com.sollavan.bandle.utilandviews;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date helpers for the chat times, record and order dates, refresh labels and the calendar.
 */
public class TimeUtil {
	/** Seconds since the epoch as "yyyy-MM-dd". */
	public static String tranforDate(long seconds) {
		// The multiplication is done in long, so second counts past the int range still convert.
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(seconds * 1000));
	}

	/** A new message shows its date when the previous one is more than five minutes old. */
	public static boolean isShowdate(Date last) {
		// last must not be null. A gap of exactly five minutes (300000 ms) gives false.
		return System.currentTimeMillis() - last.getTime() > 5 * 60 * 1000;
	}

	/** "HH:mm" for today, "yyyy-MM-dd HH:mm" for other days. */
	public static String formatChatTime(Date date) {
		// Compares the two calendar days as text, so any time earlier today shows hours and
		// minutes only.
		if (ConverToString(date).equals(ConverToString(new Date()))) {
			return new SimpleDateFormat("HH:mm").format(date);
		}
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
	}

	/** "yyyy-MM-dd". */
	public static String ConverToString(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd").format(date);
	}

	/** Today as "yyyy-MM-dd". */
	public static String getStringDateShort() {
		return ConverToString(new Date());
	}

	/** Number of days in the month; month runs from 1 to 12. */
	public static int getDaysByYearMonth(int year, int month) {
		Calendar calendar = Calendar.getInstance();
		// clear drops today's day and time, so a day number past the end of the target month
		// cannot roll it over. Calendar months start at 0, so month 2 is set as 1, and a leap
		// year's February gives 29.
		calendar.clear();
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, month - 1);
		return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
	}
}
