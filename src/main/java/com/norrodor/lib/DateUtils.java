/*
 * Static helpers that format a Date and strictly parse a string with SimpleDateFormat, building a
 * new formatter on each call.
 */
package com.norrodor.lib;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {
	public static String exchgDate2String(Date date, String format) {
		SimpleDateFormat sfd = new SimpleDateFormat(format);

		return sfd.format(date);
	}

	public static Date exchgString2Date(String date, String format) {

		// Only this one colon-separated offset is rewritten, to +0900.
		if (date.contains("+09:00"))
			date = date.replace("+09:00", "+0900");

		try {
			SimpleDateFormat sdf = new SimpleDateFormat();
			sdf.setLenient(false);
			sdf.applyPattern(format);
			return sdf.parse(date);
		} catch (ParseException e) {
			// A parse failure is rethrown unchecked.
			throw new RuntimeException(e);
		}
	}
}
