/*
 * Converts dates to and from one ISO-8601 style text form and measures gaps in whole seconds.
 * Methods that touch the shared formatter are synchronized because SimpleDateFormat is not
 * thread-safe.
 */
package com.telnovik.lifescale.util;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
	/**
	 * Z formats the zone offset as a signed four-digit value, for example -0500.
	 */
	private static final SimpleDateFormat isoSDF = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.CANADA);
	private static final DateFormat readingDate = SimpleDateFormat.getDateTimeInstance();
	
	public static synchronized Date toDate(String val) {
		Date ret = null;
		
		// Null, empty and unparsable input all give null; parse errors are only printed.
		if (!StringUtils.isEmpty(val)) {
			try {
				ret = isoSDF.parse(val);	
			} catch (ParseException e) {
				System.out.println("Unable to parse \"" + val + "\": " + e.getMessage());
			}
		}
		
		return ret;
	}

	public static synchronized Date toDate(Timestamp sql) {
		return new Date(sql.getTime());
	}
	
	public static synchronized String fromDate(Date date) {
		return isoSDF.format(date);
	}
	
	public static synchronized String fromDate(Timestamp date) {
		return isoSDF.format(date);
	}
	
	public static long secondsDiff(Date date1, Date date2) {
		if (date1 == null || date2 == null) {
			throw new NullPointerException();
		}
		
		// Positive when date1 is later; division truncates, so 1999 ms gives 1 and -1999 ms gives
		// -1.
		return (((date1.getTime() - date2.getTime()) / 1000));
	}

	public static long secondsDiff(Date date) {
		return ((System.currentTimeMillis() - date.getTime()) / 1000); 
	}
	
}
