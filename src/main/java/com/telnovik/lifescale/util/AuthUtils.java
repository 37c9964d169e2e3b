/*
 * Builds the Authorization value as "GDClient " followed by the auth key, either returning it or
 * putting it into a header map.
 */
package com.telnovik.lifescale.util;

import java.util.Map;

public class AuthUtils {
	
	public static String generateAuthHeader(String username, String authKey) {
		//Authorization: GDClient <auth key>
		return "GDClient "+authKey;
	}
	
	public static void generateAuthHeader(Map<String,String> headers, String username, String authKey) {
		headers.put("Authorization", generateAuthHeader(username, authKey));
	}
}
