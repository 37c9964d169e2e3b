/*
 * Edits the active account. After injection the form is filled from the data provider's account,
 * and save copies the fields back and flags the account for upload. If the email changed, the
 * account is sent to the server on a background thread and the result is reported on the UI
 * thread. Otherwise saveAccount is called at once. Both success paths show a toast and pop back to
 * the previous fragment 1.5 s later. The birth date lives in a Calendar and is written back only
 * after a pick in the date picker.
 */
package com.telnovik.lifescale.activity.fragments;

import android.app.DatePickerDialog;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Toast;

import com.telnovik.lifescale.R;
import com.telnovik.lifescale.activity.LoginActivity_;
import com.telnovik.lifescale.data.LifescaleDataProvider;
import com.telnovik.lifescale.data.LifescaleServerConnector;
import com.telnovik.lifescale.data.api.response.Response;
import com.telnovik.lifescale.data.modal.Account;
import com.telnovik.lifescale.ui.UiUtils;
import com.telnovik.lifescale.util.NumberUtils;
import com.telnovik.lifescale.util.PhoneNumerFormatter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.settings)
public class SettingsFragment extends LifescaleFragment {

    @Bean
    LifescaleDataProvider dataProvider;

    @Bean
    LifescaleServerConnector serverConnector;

    @ViewById(R.id.firstNameInput)
    EditText firstNameInput;
    @ViewById(R.id.lastNameInput)
    EditText lastNameInput;
    @ViewById(R.id.maleRadioButton)
    RadioButton maleRadioButton;
    @ViewById(R.id.femaleRadioButton)
    RadioButton femaleRadioButton;
    @ViewById(R.id.weeklyEmailCheckbox)
    CheckBox weeklyEmailCheckBox;
    @ViewById(R.id.heightSpinner)
    Spinner heightSpinner;
    @ViewById(R.id.emailInput)
    EditText emailInput;
    @ViewById(R.id.phoneInput)
    EditText phoneInput;
    @ViewById(R.id.birthDateButton)
    Button birthDateButton;

    /**
     * Defaults to now, so without a stored birth date the picker opens on today.
     */
    Calendar birthDate = Calendar.getInstance();
    /**
     * Set only by the picker, so a stored birth date is not rewritten just because it was
     * displayed.
     */
    boolean changedDate = false;

    @Override
    protected String getPageTitle() {
        return "Settings";
    }

    @AfterViews
    void afterViews() {
        // Added before the fields are filled, so the loaded phone number also passes through the
        // formatter.
        phoneInput.addTextChangedListener(new PhoneNumerFormatter(phoneInput));

        Account account = dataProvider.getActiveAccount();
        firstNameInput.setText(account.firstName);
        lastNameInput.setText(account.lastName);

        // isMale can be null, in which case neither radio button is checked.
        if (Boolean.TRUE.equals(account.isMale)) {
            maleRadioButton.setChecked(true);
        } else if (Boolean.FALSE.equals(account.isMale)) {
            femaleRadioButton.setChecked(true);
        }

        weeklyEmailCheckBox.setChecked(Boolean.TRUE.equals(account.weeklyEmail));

        emailInput.setText(account.email);

        if (account.birthDate != null) {
            // Expects "year-month-day" with a 1-based month, while Calendar months are 0-based:
            // "1990-07-04" becomes set(1990, 6, 4), July 4.
            String[] split = account.birthDate.split("-");
            setBirthDateLabel(NumberUtils.toInt(split[0]), NumberUtils.toInt(split[1]) - 1, NumberUtils.toInt(split[2]));
        }
        phoneInput.setText(account.cellNumber);

        // Passes null when no height is stored, otherwise the height truncated to an int.
        UiUtils.setupHeightsSpinner(getLifescaleActivity(), heightSpinner, account.height == null ? null : account.height.intValue());
    }

    /**
     * month is 0-based as in Calendar. The label uses the locale's default date style.
     */
    void setBirthDateLabel(int year, int month, int day) {
        birthDate.set(year, month, day);
        DateFormat sdf = SimpleDateFormat.getDateInstance();
        birthDateButton.setText(sdf.format(birthDate.getTime()));
    }

    @Click(R.id.saveButton)
    void save() {
        Account account = dataProvider.getActiveAccount();
        account.firstName = firstNameInput.getText().toString();
        account.lastName = lastNameInput.getText().toString();
        account.cellNumber = phoneInput.getText().toString();
        int height = UiUtils.getHeightSelected(heightSpinner);
        // A selection of 0 or below leaves the stored height unchanged.
        if (height > 0) {
            account.height = (float)height;
        }
        if (changedDate) {
            // Written without zero padding, so July 4 1990 becomes "1990-7-4", which the split in
            // afterViews parses back.
            account.birthDate = String.format("%d-%d-%d", birthDate.get(Calendar.YEAR), (birthDate.get(Calendar.MONTH) + 1), birthDate.get(Calendar.DAY_OF_MONTH));
        }
        // Set on both paths below, whether or not the email changed.
        account.requiresUpload = true;

        // email is an edge case since we have server-side verification. Verify with server, etc.

        if (!account.email.equals(emailInput.getText().toString())) {
            account.email = emailInput.getText().toString();

            // validate changes with server

            validateChanges(account);
        }
        else {
            dataProvider.saveAccount(account);
            Toast.makeText(getLifescaleActivity(), "Changes Saved.", Toast.LENGTH_SHORT).show();
            delayReturn();
        }
    }

    /**
     * Runs off the UI thread because the server call blocks. The result is handed to
     * changesUploaded, which switches back to the UI thread.
     */
    @Background
    void validateChanges(Account account) {
        Response response = serverConnector.uploadAccountChange(account);
        if (response.isOK()) {
            changesUploaded(true, null);
        }
        else {
            changesUploaded(false, response.errorMessage);
        }
    }

    @UiThread
    void changesUploaded(boolean success, String errorMessage) {
        // Nothing to show once the screen was left before the server answered.
        if (getLifescaleActivity() == null) {
            return;
        }
        if (success) {
            Toast.makeText(getLifescaleActivity(), "Changes Saved.", Toast.LENGTH_SHORT).show();
            delayReturn();
        }
        else {
            // On failure the screen stays open and shows the server's message.
            Toast.makeText(getLifescaleActivity(), errorMessage, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * The delay lets the toast be seen first. The null check covers the fragment being detached
     * during the wait.
     */
    @UiThread(delay = 1500)
    void delayReturn() {
        if (getLifescaleActivity() != null) {
            getLifescaleActivity().backFragment();
        }
    }

    @Click(R.id.birthDateButton)
    void birthDateButton() {
        // The picker opens on the current birthDate, and monthOfYear is 0-based like Calendar, so
        // it passes straight to setBirthDateLabel.
        DatePickerDialog dialog = new DatePickerDialog(getLifescaleActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(final DatePicker view, final int year, final int monthOfYear,
                                  final int dayOfMonth) {
                setBirthDateLabel(year, monthOfYear, dayOfMonth);
                changedDate = true;
            }

        }, birthDate.get(Calendar.YEAR), birthDate.get(Calendar.MONTH), birthDate.get(Calendar.DAY_OF_MONTH));


        dialog.show();
    }

    @Click(R.id.changePasswordButton)
    public void changePassword() {
        LoginActivity_.intent(this).start();
    }

}
