/*
 * Formats the digits of any text as a US phone number, dropping other characters and adding dashes
 * as each group fills.
 */
package com.telnovik.lifescale.util;

public class PhoneNumberUtils {

	/** Formats a phone number with the US standard. '1-nnn-nnn-nnnn' */
	public static String formatUS(String v) {
		String ret;
		
		if (StringUtils.isEmpty(v)) {
			ret = "";
		} else {
			StringBuilder buffer = new StringBuilder(20);
			
			String digits = v.replaceAll("[^0-9]+", "");
			
			int pos = 0;
			
			// A leading 1 becomes the country prefix: 12345 gives 1-234-5.
			if (digits.length() > 0 && digits.charAt(0) == '1') {
				buffer.append("1-");
				pos++;
			}
			
			if (digits.length() >= pos + 3) {
				buffer.append(StringUtils.subString(digits, pos, 3)).append('-');
				pos += 3;
			}
			
			if (digits.length() >= pos + 3) {
				buffer.append(StringUtils.subString(digits, pos, 3)).append('-');
				pos += 3;
			}
			
			// Digits past the groups are kept as they are; exactly three digits give 555- with a
			// trailing dash.
			if (digits.length() >= pos) {
				buffer.append(StringUtils.subString(digits, pos));	
			}
			
			ret = buffer.toString();
		}
		
		return ret;
		
	}
}
