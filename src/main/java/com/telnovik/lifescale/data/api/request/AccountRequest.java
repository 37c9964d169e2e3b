/*
 * The JSON body for uploading account profile changes, filled from an Account. The fields are
 * copied as they are, except that isMale becomes the gender string "male" or "female".
 */
package com.telnovik.lifescale.data.api.request;

import com.telnovik.lifescale.data.modal.Account;

public class AccountRequest {
	public String firstName;
	public String lastName;
	public String birthDate;
	public Boolean athlete;
	public String email;
	public String gender;
	public Float height;
	public Boolean weeklyEmail;
	public String cellNumber;

	public AccountRequest() {}

	public AccountRequest(Account account) {
		this.firstName = account.firstName;
		this.lastName = account.lastName;
		this.birthDate = account.birthDate;
		this.athlete = account.athlete;
		this.email = account.email;
		// A null isMale leaves gender null, not "female".
		if (account.isMale != null) {
			this.gender = account.isMale ? "male" : "female";
		}
		this.height = account.height;
		this.weeklyEmail = account.weeklyEmail;
		this.cellNumber = account.cellNumber;
	}
}
