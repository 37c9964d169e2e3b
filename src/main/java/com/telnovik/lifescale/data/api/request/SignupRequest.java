/*
 * The body of the account signup post: name, email, password and signup code.
 */
package com.telnovik.lifescale.data.api.request;

public class SignupRequest {
	public String email;
	public String fullName;
	public String password;
	public String signupCode;
}
