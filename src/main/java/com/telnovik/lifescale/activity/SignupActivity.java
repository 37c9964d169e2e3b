/*
 * Signs up a new user from a name, email and password form, then opens SetupAccountActivity_.
 * Tapping the agreement text swaps the form for an in-app web view of the terms, and the back
 * button swaps it back. signupClicked locks orientation, shows a dialog and calls doSignup on a
 * background thread. doSignup resets the active account to 0 before calling the server.
 * handleResponse then runs on the UI thread, closes the dialog, unlocks orientation and either
 * moves on or shows the server's error. Debug builds pre-fill the form with random values.
 */
package com.telnovik.lifescale.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.telnovik.lifescale.R;
import com.telnovik.lifescale.application.AppConfig;
import com.telnovik.lifescale.application.LifescaleApp;
import com.telnovik.lifescale.data.LifescaleDataProvider;
import com.telnovik.lifescale.data.LifescaleServerConnector;
import com.telnovik.lifescale.data.api.response.Response;
import com.telnovik.lifescale.util.GDCommon;
import com.telnovik.lifescale.util.Log;
import com.telnovik.lifescale.util.StringUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@SuppressWarnings("FieldCanBeLocal")
@EActivity(R.layout.signup)
public class SignupActivity extends Activity {
	
	private static final String TAG = "SIGNUP";

	@Bean
	LifescaleDataProvider dataProvider;
	@Bean
	LifescaleServerConnector serverConnector;
	@ViewById(R.id.emailInput)
	EditText emailInput;
	@ViewById(R.id.passwordInput)
	EditText passwordInput;
	@ViewById(R.id.fullNameInput)
	EditText fullNameInput;
	@ViewById(R.id.tosAgreementText)
	TextView tosAgreementText;
	@ViewById(R.id.webView)
	WebView webView;
	@ViewById(R.id.drawerButton)
	ImageButton drawerButton;
	@ViewById(R.id.standardView)
	ViewGroup standardView;
	@ViewById(R.id.termsAndConditionsView)
	ViewGroup termsAndConditionsView;

	ProgressDialog statusDialog;

	@AfterViews
	void afterViews() {
		if (drawerButton != null) {
			drawerButton.setVisibility(View.INVISIBLE);
		}

		// The text is HTML, so Html.fromHtml renders the bold span; the whole view handles the tap
		// that opens the terms.
		String tosAgreement = "By Tapping Sign Up, you agree to the <b>Terms and Conditions</b>";
		Log.i(TAG, "Signup TOS agreement: %s", tosAgreement);
		tosAgreementText.setText(Html.fromHtml(tosAgreement));
		tosAgreementText.setMovementMethod(LinkMovementMethod.getInstance());

		if (LifescaleApp.isDebug()) {
			generateRandom();
		}
	}

	@Click(R.id.tosAgreementText)
	void agreementTextClicked() {
		termsAndConditionsView.setVisibility(View.VISIBLE);
		standardView.setVisibility(View.GONE);
		setupTerms();
	}

	@Click(R.id.backButton)
	void backButton() {
		termsAndConditionsView.setVisibility(View.GONE);
		standardView.setVisibility(View.VISIBLE);
	}

	@Click(R.id.signupButton)
	void signupClicked() {
		// Orientation stays locked until handleResponse unlocks it, after the background call
		// returns.
		LifescaleApp.blockOrientationChange(SignupActivity.this);

		statusDialog = new ProgressDialog(this);
		statusDialog.setMessage("Please Wait...");
		statusDialog.show();

		// The inputs are read on the UI thread and passed as strings, because doSignup runs in the
		// background.
		doSignup(fullNameInput.getText().toString(), emailInput.getText().toString(), passwordInput.getText().toString());
	}
	
	@Background
	void doSignup(String fullName, String email, String password) {
		// The active account is switched to id 0 before signing up, so that signup state is not
		// stored under a previous account.
		dataProvider.changeActiveAccount(0L);
		Response response = serverConnector.signup(fullName, email, password);
		handleResponse(response);
	}
	
	@UiThread
	void handleResponse(Response response) {
		// This relies on signupClicked having created the dialog; it is nulled after dismissal.
		statusDialog.dismiss();
		statusDialog = null;
		LifescaleApp.unblockOrientationChange(SignupActivity.this);

		if (response.isOK()) {
			SetupAccountActivity_.intent(SignupActivity.this).start();
			finish();
		} else {
			Toast.makeText(SignupActivity.this, response.errorMessage, Toast.LENGTH_SHORT).show();
		}
	}
	
	void generateRandom() {
		emailInput.setText(GDCommon.generateRandom(8) + "@" + GDCommon.generateRandom(8) + ".com");
		passwordInput.setText(GDCommon.generateRandom(8));
		fullNameInput.setText(GDCommon.generateRandom(8) + " " + GDCommon.generateRandom(8));
	}

	void setupTerms() {
		// The app's user agent is appended to the default one, so reopening the terms does not
		// append it again.
		String ua = String.format("%s %s", WebSettings.getDefaultUserAgent(this),
				LifescaleApp.getAppUserAgent());
		webView.getSettings().setUserAgentString(ua);
		// The terms page is loaded with JavaScript enabled.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new MyBrowser());
		webView.loadUrl(getTermsUrl());
	}

	/**
	 * Loads every link inside the same WebView and returns true, so navigation from the terms page
	 * stays in the app rather than going to a browser.
	 */
	private static class MyBrowser extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}

	/**
	 * The signup code is appended with '&', so the configured terms URL must already carry a query
	 * string; the code is encoded first.
	 */
	String getTermsUrl() {
		String termsUrl = AppConfig.getTosUrl();
		if (StringUtils.isNotEmpty(dataProvider.getSignupCode())) {
			termsUrl += "&signupCode=" + GDCommon.encode(dataProvider.getSignupCode());
		}
		return termsUrl;
	}

}
