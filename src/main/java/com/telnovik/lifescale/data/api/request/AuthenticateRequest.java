package com.telnovik.lifescale.data.api.request;

/**
 * Body for POST /authenticate, which is sent without an Authorization header.
 */
public class AuthenticateRequest {
	public String username;
	public String password;

	public AuthenticateRequest(String username, String password) {
		this.username = username;
		this.password = password;
	}
}
