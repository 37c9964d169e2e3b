/*
 * Parses text into numbers and returns 0 instead of throwing for null or malformed input, so a
 * failed parse looks the same as a real zero.
 */
package com.telnovik.lifescale.util;

public class NumberUtils {
	public static int toInt(String val) {
		int ret = 0;
		
		try {
			ret = Integer.valueOf(val);
		} catch (Exception e) {}
		
		return ret;
	}

	public static long toLong(String val) {
		long ret = 0;
		
		try {
			ret = Long.valueOf(val);
		} catch (Exception e) {}
		
		return ret;
	}

	public static float toFloat(String val) {
		float ret = 0;
		
		try {
			ret = Float.valueOf(val);
		} catch (Exception e) {}
		
		return ret;
	}

	public static int defaultValue(Integer val) {
		return val == null ? 0 : val;
	}
}
