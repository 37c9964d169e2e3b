/*
 * Entry screen for a user with no active account. Its two buttons start the phone signup flow or
 * the login screen, and this screen is not finished, so it stays beneath them.
 */
package com.telnovik.lifescale.activity;

import android.app.Activity;

import com.telnovik.lifescale.R;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.initial)
public class InitialActivity extends Activity {
	public static final String TAG = "InitialActivity";

	@Click(R.id.InitialSignup)
	void signupTouched() {
		PhoneSignupActivity_.intent(this).start();
	}

	@Click(R.id.InitialLogin)
	void loginTouched() {
		LoginActivity_.intent(this).start();
	}
}
