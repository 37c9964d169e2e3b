package com.telnovik.lifescale.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.telnovik.lifescale.LifescaleTestBase;
import com.telnovik.lifescale.R;
import com.telnovik.lifescale.activity.fragments.DataEntryFragment_;
import com.telnovik.lifescale.activity.fragments.HomeFragment_;
import com.telnovik.lifescale.activity.fragments.SettingsFragment_;
import com.telnovik.lifescale.data.modal.Account;

import java.text.DateFormat;
import java.time.Duration;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SettingsAndWebTest extends LifescaleTestBase {

    /**
     * Advancing the main looper by 1.5 seconds lets the delayed move after a save run.
     */
    private static void waitForReturn() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
    }

    @Test
    public void settingsShowSaveAndCheckAChangedEmailWithTheServer() throws Exception {
        LifescaleActivity_ main = openMainScreen("pat@company.example", "walk2work");
        // The cell number is set before Settings opens, and it is shown in groups of three, three
        // and four digits joined by dashes.
        provider().getActiveAccount().cellNumber = "5552013344";
        pick(main, "Settings");
        assertEquals("Pat", text(main, R.id.firstNameInput));
        assertEquals("Lee", text(main, R.id.lastNameInput));
        assertTrue(((RadioButton) main.findViewById(R.id.maleRadioButton)).isChecked());
        assertTrue(((CheckBox) main.findViewById(R.id.weeklyEmailCheckbox)).isChecked());
        assertEquals("5'10 (177 cm)", ((Spinner) main.findViewById(R.id.heightSpinner)).getSelectedItem().toString());
        assertEquals("pat@company.example", text(main, R.id.emailInput));
        assertEquals("555-201-3344", text(main, R.id.phoneInput));
        DateFormat dates = DateFormat.getDateInstance();
        // GregorianCalendar months start at 0, so month 2 is March.
        assertEquals(dates.format(new GregorianCalendar(1980, 2, 7).getTime()), text(main, R.id.birthDateButton));

        ((EditText) main.findViewById(R.id.firstNameInput)).setText("Patrick");
        ((Spinner) main.findViewById(R.id.heightSpinner)).setSelection(42);
        main.findViewById(R.id.birthDateButton).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(1979, 0, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(dates.format(new GregorianCalendar(1979, 0, 5).getTime()), text(main, R.id.birthDateButton));
        click(main, R.id.saveButton);
        assertEquals("Changes Saved.", ShadowToast.getTextOfLatestToast());
        waitForReturn();
        assertTrue(shown(main) instanceof HomeFragment_);
        // Account 1001 is selected again before reading, so the values checked come from the
        // provider after the save.
        provider().changeActiveAccount(1001);
        Account stored = provider().getActiveAccount();
        assertEquals("Patrick", stored.firstName);
        // Height selection 42 is stored as 72.
        assertEquals(72f, stored.height, 0f);
        // The birth date is stored as year-month-day, with the month counted from 1 and no zero
        // padding: January 5, 1979 gives "1979-1-5".
        assertEquals("1979-1-5", stored.birthDate);
        assertTrue(stored.requiresUpload);

        pick(main, "Settings");
        ((EditText) main.findViewById(R.id.emailInput)).setText("sam@company.example");
        click(main, R.id.saveButton);
        // The e-mail belongs to another member. The server refuses it, and the screen stays on
        // Settings after the wait.
        assertEquals("The e-mail address sam@company.example is already in use.", ShadowToast.getTextOfLatestToast());
        waitForReturn();
        assertTrue(shown(main) instanceof SettingsFragment_);

        ((EditText) main.findViewById(R.id.emailInput)).setText("patrick@company.example");
        click(main, R.id.saveButton);
        assertEquals("Changes Saved.", ShadowToast.getTextOfLatestToast());
        // An accepted new e-mail moves the member to that address on the server, carrying the new
        // first name.
        assertEquals("Patrick", server.member("patrick@company.example").firstName);
        assertEquals("patrick@company.example", provider().getActiveAccount().email);
        waitForReturn();
        assertTrue(shown(main) instanceof HomeFragment_);

        pick(main, "Settings");
        click(main, R.id.changePasswordButton);
        Activity login = follow();
        assertTrue(login instanceof LoginActivity_);
        // Change password opens LoginActivity_ with the account's username already entered.
        assertEquals(provider().getActiveAccount().username, ((EditText) login.findViewById(R.id.LoginInput)).getText().toString());

        // left with back during the wait, then before the server answers a changed e-mail
        main.onBackPressed();
        pick(main, "Settings");
        click(main, R.id.saveButton);
        // Back during the wait after a save must still leave the home fragment shown once the
        // delay passes.
        main.onBackPressed();
        waitForReturn();
        assertTrue(shown(main) instanceof HomeFragment_);
        pick(main, "Settings");
        ((EditText) main.findViewById(R.id.emailInput)).setText("pat@company.example");
        // The e-mail change is saved with background work held, and back is pressed before the
        // server's answer arrives. The answer is still applied to the active account.
        List<Runnable> held = holdBackgroundWork();
        click(main, R.id.saveButton);
        main.onBackPressed();
        held.get(0).run();
        settle();
        assertEquals("pat@company.example", provider().getActiveAccount().email);
    }

    @Test
    public void webFeaturesLoadWithTheAuthHeaderOnlyForAppUrlsAndHandleAppLinks() {
        LifescaleActivity_ main = openMainScreen("pat@company.example", "walk2work");
        String auth = "GDClient " + provider().getActiveAccount().authKey;
        pick(main, "Library");
        WebView web = main.findViewById(R.id.FeatureWebview);
        // The Library page is an outside URL, so it loads with no extra headers.
        assertEquals("https://library.partner.example/health", shadowOf(web).getLastLoadedUrl());
        assertNull(shadowOf(web).getLastAdditionalHttpHeaders());

        pick(main, "Challenge");
        web = main.findViewById(R.id.FeatureWebview);
        assertEquals(server.baseUrl() + "/web/challenge", shadowOf(web).getLastLoadedUrl());
        assertEquals(auth, shadowOf(web).getLastAdditionalHttpHeaders().get("Authorization"));

        WebViewClient client = shadowOf(web).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(web, "https://elsewhere.example/page"));
        assertEquals("https://elsewhere.example/page", shadowOf(web).getLastLoadedUrl());
        assertNull(shadowOf(web).getLastAdditionalHttpHeaders());
        assertTrue(client.shouldOverrideUrlLoading(web, server.baseUrl() + "/web/recipes"));
        assertEquals(server.baseUrl() + "/web/recipes", shadowOf(web).getLastLoadedUrl());
        assertEquals(auth, shadowOf(web).getLastAdditionalHttpHeaders().get("Authorization"));

        // urlLoading=outsideApp hands the full URL to another app through an ACTION_VIEW intent.
        String outside = "https://maps.partner.example/gym?urlLoading=outsideApp";
        assertTrue(client.shouldOverrideUrlLoading(web, outside));
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(outside, view.getDataString());

        // urlLoading=dataEntry with a measurement parameter opens data entry with that measurement
        // selected.
        assertTrue(client.shouldOverrideUrlLoading(web, server.baseUrl() + "/web/challenge?urlLoading=dataEntry&measurement=blood_pressure"));
        settle();
        assertTrue(shown(main) instanceof DataEntryFragment_);
        assertEquals("Blood Pressure", ((Spinner) main.findViewById(R.id.DataEntryTypes)).getSelectedItem().toString());
    }
}
