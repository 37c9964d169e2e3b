/*
 * Offers emptiness and equality checks, VB-style substring cutting that clamps out-of-range
 * indexes instead of throwing, first-non-empty selection and single-group regex capture.
 */
package com.telnovik.lifescale.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Null-safe string helpers.
 */
public final class StringUtils {

    public static boolean isNotEmpty(String val) {
        return !isEmpty(val);
    }
	
	public static boolean isEmpty(String val) {
		return (val == null || val.length() == 0);
	}
		

    
    /** mimic vb6 mid() */
    public static String subString(String str, int pos, int len) {
    	
    	String ret = null;
		
		if (str == null) {
			ret = null;				
		} else if (pos > str.length()) {
			ret = "";				
		} else if (len == 0) {
			ret = "";				
		} else {			
			if (pos < 0) {
				pos = 0;
			}
			
			// A negative len counts back from the end: for "abcdef", pos 1 and len -2 give 6 - 2 -
			// 1 = 3, so "bcd".
			if (len < 0) {
				len = str.length() + len - pos;
			}
							
			if (len <= 0) {
				ret = "";
			} else if  (str.length() <= pos + len) {
				ret = str.substring(pos);
			} else {
				ret = str.substring(pos, pos + len);
			}				
		}
    	
		return ret;
		
	}

	/** mimic vb6 right() if start is negative */
    public static String subString(String str, int start) {    	
    	String ret;
		
		if (str == null) {
			ret = null;			
		} else {			
			// A negative start counts from the end: "abcdef" with -2 gives "ef", and -10 clamps to
			// the whole string.
			if (start < 0) {
				start += str.length();
			}

			if (start < 0) {
				start = 0;
			}
							
			if (start > str.length()) {
				ret = "";
			} else {
				ret = str.substring(start);
			}				
		}
    	
		return ret;
		
	}
    
    /** null-safe equality */
	public static boolean isEqual(String val, String comp) {
		boolean ret;
		
		if (val == null && comp == null) {
			ret = true;
		} else if (val == null) {
			ret = false;
		} else {
			ret= val.equals(comp);
		}
		
		return ret;
	}
	
	public static boolean isNotEqual(String val, String comp) {
		return !isEqual(val, comp);
	}

	/** check each string and return the first one that is not empty */
	public static String firstNonEmpty(String... vals) {
		// Stays null when every value is null or empty, or when none are passed.
		String ret = null;
		
		for (String v: vals) {
			if (isNotEmpty(v)) {
				ret = v;
				break;
			}
		}
		
		return ret;
	}

	public static String matchOne(String val, String regex) {
		String ret = null;
		
		Pattern p = Pattern.compile(regex);
		Matcher matcher = p.matcher(val);
		
		// matches requires the whole string to fit the pattern, and the pattern needs a capturing
		// group, otherwise group(1) throws.
		if (matcher.matches()) {
			ret = matcher.group(1);
		}
		
		return ret;
	}

	
	

	
}
