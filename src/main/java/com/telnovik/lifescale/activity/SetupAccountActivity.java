/*
 * Collects the last profile details for the active account: sex, height, the weekly email opt-in,
 * and an age when no birth date is stored. It then saves the account and syncs it with the server.
 * afterViews fills the widgets from the stored account. nextTouched copies the widget state back
 * into that account, shows a progress dialog and passes the account to saveChanges on a background
 * thread. saveChanges saves locally, uploads the changes, then downloads config and barcode,
 * stopping at the first failed response. finishedSave runs on the UI thread, closes the dialog,
 * and either opens LifescaleActivity_ or shows a toast.
 */
package com.telnovik.lifescale.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.telnovik.lifescale.R;
import com.telnovik.lifescale.data.LifescaleDataProvider;
import com.telnovik.lifescale.data.LifescaleServerConnector;
import com.telnovik.lifescale.data.api.response.Response;
import com.telnovik.lifescale.data.modal.Account;
import com.telnovik.lifescale.ui.UiUtils;
import com.telnovik.lifescale.util.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@SuppressWarnings("FieldCanBeLocal")
@EActivity(R.layout.setup_account)
public class SetupAccountActivity extends Activity {
	@Bean
	LifescaleDataProvider dataProvider;
	@Bean
	LifescaleServerConnector serverConnector;
	@ViewById(R.id.pageTitle)
	TextView pageTitle;
	@ViewById(R.id.drawerButton)
	ImageButton drawerButton;

	@ViewById(R.id.ageGroup)
	LinearLayout ageGroup;
	@ViewById(R.id.ageSpinner)
	Spinner ageSpinner;
	@ViewById(R.id.heightSpinner)
	Spinner heightSpinner;
	@ViewById(R.id.maleRadioButton)
	RadioButton maleRadioButton;
	@ViewById(R.id.femaleRadioButton)
	RadioButton femaleRadioButton;
	@ViewById(R.id.weeklyEmailCheckbox)
	CheckBox weeklyEmailCheckBox;
	
	ProgressDialog progressDialog;

	@AfterViews
	void afterViews() {
		Account account = dataProvider.getActiveAccount();

		pageTitle.setText("Account Setup");
		pageTitle.setVisibility(View.VISIBLE);
		if (drawerButton != null) {
			drawerButton.setVisibility(View.INVISIBLE);
		}

		List<Integer> ages = new ArrayList<Integer>();
		int minAge = 12;
		// Ages run from 12 to 119, so the list holds 108 entries and index i stands for age 12 +
		// i.
		for (int age = minAge; age < 120; age ++) {
			ages.add(age);
		}
		
		ArrayAdapter<Integer> adapter = new ArrayAdapter<Integer>(this, android.R.layout.simple_spinner_item, ages);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		ageSpinner.setAdapter(adapter);
		// The value is used as a list index, not an age: index 13 selects 12 + 13 = 25.
		ageSpinner.setSelection(minAge + 1);

		// The visibility set here is read again in nextTouched to decide whether to derive a birth
		// date.
		if (account.birthDate == null) {
			ageGroup.setVisibility(View.VISIBLE);
		} else {
			ageGroup.setVisibility(View.GONE);
		}

		// isMale is a Boolean; when it is null neither button is checked, and nextTouched then
		// stores false.
		if (Boolean.TRUE.equals(account.isMale)) {
			maleRadioButton.setChecked(true);
		} else if (Boolean.FALSE.equals(account.isMale)) {
			femaleRadioButton.setChecked(true);
		}
		// A height of 65 is passed when none is stored.
		UiUtils.setupHeightsSpinner(this, heightSpinner, account.height == null ? 65 : account.height.intValue());
	}
	
	@Click(R.id.nextButton)
	void nextTouched() {
		Account account = dataProvider.getActiveAccount();
		account.isMale = maleRadioButton.isChecked();
		account.height = (float) UiUtils.getHeightSelected(heightSpinner);
		account.weeklyEmail = weeklyEmailCheckBox.isChecked();

		// A cell number held by the data provider is moved into the account and then cleared, so
		// it is applied only once.
		if (StringUtils.isNotEmpty(dataProvider.getCellNumber())) {
			account.cellNumber = dataProvider.getCellNumber();
			dataProvider.setCellNumber(null);
		}

		if (ageGroup.getVisibility() == View.VISIBLE) {
			Calendar birthdate = Calendar.getInstance();
			// Only the year changes, to the current year minus the chosen age, so the month and
			// day stay today's. The month gets +1 because Calendar months start at 0, and "%d"
			// writes single-digit months and days without a leading zero.
			birthdate.set(Calendar.YEAR, birthdate.get(Calendar.YEAR) - (Integer) ageSpinner.getSelectedItem());
			account.birthDate = String.format("%d-%d-%d", birthdate.get(Calendar.YEAR), birthdate.get(Calendar.MONTH) + 1, birthdate.get(Calendar.DATE));
		}

		// The account is marked for upload before it is saved locally in saveChanges.
		account.requiresUpload = true;

		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Setting up Account...");
		progressDialog.show();
		
		saveChanges(account);
	}
	
	@Background
	void saveChanges(final Account account) {
		boolean success = false;
		String message = null;
		// The server steps run in a fixed order after the local save; the first failed response
		// skips the rest and leaves success false.
		try {
			dataProvider.saveAccount(account);
			Response response = serverConnector.uploadAccountChanges();
			checkResponse(response);
			response = serverConnector.downloadConfig();
			checkResponse(response);
			response = serverConnector.downloadBarcode();
			checkResponse(response);
			success = true;
		} catch (IOException e) {
			message = e.getMessage();
		}
		finishedSave(success, message);
	}

	/**
	 * Turns a null or non-OK response into an IOException whose message is the server's error
	 * text, or null when there was no response.
	 */
	private void checkResponse(Response response) throws IOException {
		if (response == null || !response.isOK()) {
			throw new IOException(response == null ? null : response.errorMessage);
		}
	}

	@UiThread
	void finishedSave(boolean success, String msg) {
		// Guards against the dialog never having been created.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		if (success) 
		{
			LifescaleActivity_.intent(SetupAccountActivity.this).start();
			finish();
		} else {
			// On failure the activity stays open, so the user can press Next again.
			Toast.makeText(this, "Unable to setup account at this time. " + msg, Toast.LENGTH_SHORT).show();
		}
		
	}
	
}
