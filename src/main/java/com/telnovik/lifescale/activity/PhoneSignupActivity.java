/*
 * First signup step: the user enters a phone number, formatted as it is typed, and it is sent to
 * the server in the background before the general signup screen opens. Skipping goes straight to
 * signup without storing a number; a failed check shows a toast and stays on this screen.
 */
package com.telnovik.lifescale.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.EditText;
import android.widget.Toast;

import com.telnovik.lifescale.R;
import com.telnovik.lifescale.data.LifescaleDataProvider;
import com.telnovik.lifescale.data.LifescaleServerConnector;
import com.telnovik.lifescale.data.api.response.Response;
import com.telnovik.lifescale.util.GDCommon;
import com.telnovik.lifescale.util.PhoneNumerFormatter;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.phone_signup2)
public class PhoneSignupActivity extends Activity {
	@Bean
	LifescaleDataProvider dataProvider;
	@Bean
	LifescaleServerConnector serverConnector;

	@ViewById(R.id.phoneInput)
	EditText phoneInput;

	ProgressDialog progressDialog;

	@AfterViews
	void afterViews(){
		// Attaches the formatter so the field is reformatted as the user types.
		phoneInput.addTextChangedListener(new PhoneNumerFormatter(phoneInput));
	}

	@Click(R.id.phoneSkipButton)
	void skip(){
		SignupActivity_.intent(this).start();
	}

	@Click(R.id.phoneValidateButton)
	void validatePhone(){
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Validating...");
		progressDialog.show();
		// The field text, with any formatting, is read here on the UI thread and passed to the
		// background call.
		doValidatePhone(phoneInput.getText().toString());
	}

	@Background
	void doValidatePhone(String cellNumber) {
		Response response = serverConnector.sendCellMeta(cellNumber);

		phoneValidationDone(response);
	}


	@UiThread
	void phoneValidationDone(Response response) {
		GDCommon.dismissDialog(progressDialog);

		if(response.isOK()) {
			// Stored from the field as it reads now, which matches the value sent only if it was
			// not edited during validation.
			dataProvider.setCellNumber(phoneInput.getText().toString());
			SignupActivity_.intent(this).start();
		} else  {
			Toast.makeText(this, "Unable to validate phone number: " + response.errorMessage, Toast.LENGTH_SHORT).show();
		}
	}
}
