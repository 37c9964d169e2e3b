/*
 * Login screen: the fields are prefilled from the active account or a stored default username. The
 * save button shows a progress dialog, blocks orientation changes and authenticates in the
 * background. A successful check also downloads account info, saves the username as the default,
 * and opens either account setup (when no height is stored) or the main activity. A failure shows
 * the server's error message.
 */
package com.telnovik.lifescale.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;

import com.telnovik.lifescale.R;
import com.telnovik.lifescale.application.LifescaleApp;
import com.telnovik.lifescale.data.LifescaleDataProvider;
import com.telnovik.lifescale.data.LifescaleServerConnector;
import com.telnovik.lifescale.data.api.response.Response;
import com.telnovik.lifescale.data.modal.Account;
import com.telnovik.lifescale.util.StringUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.login)
public class LoginActivity extends Activity {
	public static final String TAG = "LoginActivity";

	@Bean
	LifescaleServerConnector serverConnector;
	@Bean
	LifescaleDataProvider dataProvider;
	@SystemService
	InputMethodManager inputManager;
	@ViewById(R.id.drawerButton)
	ImageButton drawerButton;
	@ViewById(R.id.LoginInput)
	EditText usernameInput;
	@ViewById(R.id.PasswordInput)
	EditText passwordInput;

	ProgressDialog statusDialog;

	@AfterViews
	public void afterViews() {
		if (drawerButton != null) {
			drawerButton.setVisibility(View.INVISIBLE);
		}

		// If the active account is available, prefill the username. If not, see if there is a specified default username
		Account account = dataProvider.getActiveAccount();
		if (StringUtils.isNotEmpty(account.username)) {
			usernameInput.setText(account.username);
			passwordInput.requestFocus();
		} else {
			String defaultUsername = dataProvider.getDefaultUsername();
			if (StringUtils.isNotEmpty(defaultUsername)) {
				usernameInput.setText(defaultUsername);
				passwordInput.requestFocus();
			}
		}
	}

	@Click(2131492993)
	public void signupTouched() {
		PhoneSignupActivity_.intent(this).start();
	}

	@Click(2131492994)
	public void saveTouched() {
		// Orientation is locked so that the activity holding the dialog is not recreated before
		// the background result arrives; credentialsChecked unlocks it.
		LifescaleApp.blockOrientationChange(this);
		statusDialog = new ProgressDialog(this);
		statusDialog.setMessage("Checking Credentials... Please Wait.");
		statusDialog.show();
		checkCredentials();
	}

	@Background
	void checkCredentials() {
		// Runs off the UI thread. Account info is fetched only after authentication succeeds, and
		// its response replaces the login response, so the flag passed on reflects both steps.
		Response response = serverConnector.authenticate(usernameInput.getText().toString(), passwordInput.getText().toString());
		if (response.isOK()) {
			response = serverConnector.downloadAccountInfo();
		}
		credentialsChecked(response, response.isOK());
	}

	@UiThread
	void credentialsChecked(Response response, boolean credentialsOK) {
		statusDialog.dismiss();
		statusDialog = null;
		LifescaleApp.unblockOrientationChange(this);
		if (credentialsOK) {
			inputManager.hideSoftInputFromWindow(usernameInput.getWindowToken(), 0);
			// Stored so the next login prefills this username when the active account has none.
			dataProvider.setDefaultUsername(usernameInput.getText().toString());
			Account account = dataProvider.getActiveAccount();
			// A missing height routes to account setup instead of the main screen.
			if (account.height == null) {
				SetupAccountActivity_.intent(this).start();
			} else {
				LifescaleActivity_.intent(this).start();
			}
			// Finished so that back does not return to the login screen.
			finish();
		} else {
			AlertDialog.Builder alertBox = new AlertDialog.Builder(this);
			alertBox.setMessage(response.errorMessage);
			// The button has no action; it only closes the alert.
			alertBox.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			alertBox.show();
		}
	}
}
