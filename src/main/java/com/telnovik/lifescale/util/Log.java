/*
 * Wraps android.util.Log behind one static switch and optional printf-style formatting. A message
 * goes through String.format only when arguments are given, so text with a literal % logs
 * unchanged when no arguments are passed.
 */
package com.telnovik.lifescale.util;

public class Log {
	
	/**
	 * Starts on; setLogsEnabled silences or restores every level for all callers at once.
	 */
	private static boolean logEnabled = true;
	
	public static void setLogsEnabled(boolean enabled) {
		logEnabled = enabled;
	}
	
	public static void d(String TAG, String message, Object... args) {
		if (logEnabled) {
			android.util.Log.d(TAG, args.length > 0 ? String.format(message, args) : message);	
		}
	}

	public static void i(String TAG, String message, Object... args) {
		if (logEnabled) {
			android.util.Log.i(TAG, args.length > 0 ? String.format(message, args) : message);	
		}
	}
	
	public static void v(String TAG, String message, Object... args) {
		if (logEnabled) {
			android.util.Log.v(TAG, args.length > 0 ? String.format(message, args) : message);	
		}
	}

	public static void w(String TAG, String message, Object... args) {
		if (logEnabled) {
			android.util.Log.w(TAG, args.length > 0 ? String.format(message, args) : message);	
		}
	}

	public static void e(String TAG, String message, Object... args) {
		if (logEnabled) {
			android.util.Log.e(TAG, args.length > 0 ? String.format(message, args) : message);	
		}
	}

}
