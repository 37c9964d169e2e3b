/*
 * Drives the account screens end to end against the local API server the base class starts: the
 * initial screen, the phone and signup steps, account setup, login, upgrading from old stored
 * credentials, and install referrers. Each test launches an activity, types into fields and
 * clicks. click() settles the background work and the UI posts it causes, so the assertions right
 * after can read the next started intent, the latest toast or dialog, the provider's stored state
 * and the server's member records. nextStarted() takes intents off a queue, so each check sees
 * only the screen started since the previous one.
 */
package com.telnovik.lifescale.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;

import com.telnovik.lifescale.LifescaleTestBase;
import com.telnovik.lifescale.R;
import com.telnovik.lifescale.data.LifescaleServerConnector_;
import com.telnovik.lifescale.data.modal.Account;
import com.telnovik.lifescale.receivers.InstallReferrerReceiver_;
import com.telnovik.lifescale.stubs.ApiStandIn;
import com.telnovik.lifescale.util.GDCommon;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountScreensTest extends LifescaleTestBase {

    /**
     * Replaces the whole text in one step, unlike the per-digit append used for the phone field.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void initialScreenOpensSignupAndLogin() {
        // A null intent is enough because these screens read no extras.
        Activity initial = launch(InitialActivity_.class, null);
        click(initial, R.id.InitialSignup);
        // Because nextStarted took the signup intent off the queue, the next check sees only what
        // the login click started.
        assertEquals(PhoneSignupActivity_.class.getName(), nextStarted().getComponent().getClassName());
        click(initial, R.id.InitialLogin);
        assertEquals(LoginActivity_.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void phoneStepFormatsValidatesAndSkips() {
        Activity phone = launch(PhoneSignupActivity_.class, null);
        EditText input = phone.findViewById(R.id.phoneInput);
        // Digits are appended one at a time, as typing would, so formatting applies as they
        // arrive: ten digits become the 3-3-4 grouping with two dashes.
        for (char digit : "5551234567".toCharArray()) {
            input.append(String.valueOf(digit));
        }
        assertEquals("555-123-4567", input.getText().toString());

        click(phone, R.id.phoneValidateButton);
        assertEquals(SignupActivity_.class.getName(), nextStarted().getComponent().getClassName());
        // The number is stored with its dashes. A valid reply is also expected to set the signup
        // code and startup URL.
        assertEquals("555-123-4567", provider().getCellNumber());
        assertEquals("SPRING24", provider().getSignupCode());
        assertEquals(server.baseUrl() + "/competition/spring", provider().getStartupUrl());

        // Two digits fail validation, and the toast joins the screen's prefix to the server's
        // message.
        input.setText("12");
        click(phone, R.id.phoneValidateButton);
        assertEquals("Unable to validate phone number: That is not a valid cell phone number.", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());

        // The stored number is cleared first, so the empty value after skipping shows that
        // skipping stores nothing, rather than leaving the earlier validated number.
        provider().setCellNumber("");
        click(launch(PhoneSignupActivity_.class, null), R.id.phoneSkipButton);
        assertEquals(SignupActivity_.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("", provider().getCellNumber());
    }

    @Test
    public void signupSendsTheCodeRefusesATakenEmailAndShowsTheTerms() {
        // Stored in advance so the terms page URL is expected to carry it.
        provider().setSignupCode("SPRING24");
        Activity signup = launch(SignupActivity_.class, null);

        click(signup, R.id.tosAgreementText);
        assertEquals(View.VISIBLE, signup.findViewById(R.id.termsAndConditionsView).getVisibility());
        assertEquals(View.GONE, signup.findViewById(R.id.standardView).getVisibility());
        // The base class sets the terms URL with a query already present, so the signup code is
        // appended with an ampersand.
        assertEquals(server.baseUrl() + "/tos?show=true&signupCode=SPRING24",
                shadowOf((WebView) signup.findViewById(R.id.webView)).getLastLoadedUrl());
        click(signup, R.id.backButton);
        assertEquals(View.VISIBLE, signup.findViewById(R.id.standardView).getVisibility());

        type(signup, R.id.fullNameInput, "Jo Park");
        type(signup, R.id.emailInput, "pat@company.example");
        type(signup, R.id.passwordInput, "pw1234");
        click(signup, R.id.signupButton);
        // The server already has a member with this email, so signup is refused with a toast and
        // no screen opens.
        assertEquals("An account already exists for pat@company.example.", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());

        type(signup, R.id.emailInput, "jo@company.example");
        click(signup, R.id.signupButton);
        assertEquals(SetupAccountActivity_.class.getName(), nextStarted().getComponent().getClassName());
        // The server's record shows the stored signup code was sent with the signup.
        assertEquals("SPRING24", server.member("jo@company.example").signupCode);
        assertEquals("jo@company.example", provider().getActiveAccount().username);
    }

    @Test
    public void accountSetupSavesLocallyAndOnTheServer() {
        // Signing up through the connector gives an active account with a valid auth key, without
        // going through the signup screen.
        LifescaleServerConnector_.getInstance_(app()).signup("Jo Park", "jo@company.example", "pw1234");
        provider().setCellNumber("555-123-4567");
        Activity setup = launch(SetupAccountActivity_.class, null);
        setup.findViewById(R.id.femaleRadioButton).performClick();
        Spinner height = setup.findViewById(R.id.heightSpinner);
        // Index 40 shows 5 ft 10 in, which is stored below as 5 × 12 + 10 = 70 inches.
        height.setSelection(40);
        assertEquals("5'10 (177 cm)", height.getSelectedItem().toString());
        ((Spinner) setup.findViewById(R.id.ageSpinner)).setSelection(30 - 12);
        setup.findViewById(R.id.weeklyEmailCheckbox).performClick();

        String authKey = provider().getActiveAccount().authKey;
        // The key is replaced to make the server refuse the request, and it is restored before the
        // retry.
        provider().getActiveAccount().authKey = "expired";
        click(setup, R.id.nextButton);
        assertEquals("Unable to setup account at this time. Not authorized, please log in again", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());

        provider().getActiveAccount().authKey = authKey;
        click(setup, R.id.nextButton);
        assertEquals(LifescaleActivity_.class.getName(), nextStarted().getComponent().getClassName());
        Calendar birth = Calendar.getInstance();
        // The month is made 1-based by adding one, and no part is zero-padded.
        String birthDate = String.format("%d-%d-%d", birth.get(Calendar.YEAR) - 30, birth.get(Calendar.MONTH) + 1, birth.get(Calendar.DATE));
        Account account = provider().getActiveAccount();
        // The female button gives isMale FALSE locally and "female" on the server.
        assertEquals(Boolean.FALSE, account.isMale);
        assertEquals(70f, account.height, 0f);
        assertEquals(birthDate, account.birthDate);
        assertEquals("555-123-4567", account.cellNumber);
        ApiStandIn.Member member = server.member("jo@company.example");
        assertEquals("female", member.gender);
        assertEquals(70f, member.height, 0f);
        assertEquals(birthDate, member.birthDate);
        assertEquals("555-123-4567", member.cellNumber);
        // One click on the weekly email box is sent as TRUE.
        assertEquals(Boolean.TRUE, member.weeklyEmail);
        // Finishing setup is expected to also fetch the seven features and the barcode.
        assertEquals(7, provider().getFeatures().size());
        assertTrue(provider().hasBarcode());
    }

    @Test
    public void loginPrefillsTheUsernameAlertsOnAWrongPasswordAndOpensTheMainScreen() {
        provider().setDefaultUsername("pat@company.example");
        Activity login = launch(LoginActivity_.class, null);
        assertEquals("pat@company.example", ((EditText) login.findViewById(R.id.LoginInput)).getText().toString());

        // A wrong password is reported in an alert dialog carrying the server's message, not in a
        // toast.
        type(login, R.id.PasswordInput, "wrong");
        click(login, 2131492994);
        assertEquals("invalid username or password", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertNull(nextStarted());

        type(login, R.id.PasswordInput, "walk2work");
        click(login, 2131492994);
        assertEquals(LifescaleActivity_.class.getName(), nextStarted().getComponent().getClassName());
        // A successful login stores the server's account id and remembers the typed username as
        // the default.
        assertEquals(1001, provider().getActiveAccount().accountId);
        assertEquals("pat@company.example", provider().getDefaultUsername());

        // This control is expected to start the phone step of signup.
        click(login, 2131492993);
        assertEquals(PhoneSignupActivity_.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void loginOfAMemberWithoutHeightOpensAccountSetup() {
        // A member whose account has no height is sent to account setup instead of the main
        // screen.
        Activity login = launch(LoginActivity_.class, null);
        type(login, R.id.LoginInput, "sam@company.example");
        type(login, R.id.PasswordInput, "newstart");
        click(login, R.id.LoginButton);
        assertEquals(SetupAccountActivity_.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void firstStartAfterAnOldInstallMovesItsCredentials() throws Exception {
        // commit() writes synchronously, so these old-style credentials exist before the app
        // starts.
        app().getSharedPreferences("Lifescale", Context.MODE_PRIVATE).edit()
                .putString("login", "pat@company.example").putString("password", "walk2work").commit();

        // Startup is expected to go to the upgrade screen first, and follow() launches each
        // started intent in turn.
        startApp();
        assertTrue(follow() instanceof UpgradeActivity_);
        Activity main = follow();

        assertTrue(main instanceof LifescaleActivity_);
        assertFalse(main.isFinishing());
        // The main screen stays open and starts nothing further.
        assertNull(nextStarted());
        assertEquals(1001, provider().getActiveAccount().accountId);
        assertEquals(61, provider().getStoredVersionCode());
        // The graph file and the three rewards show that the main screen's update ran after the
        // upgrade.
        assertTrue(provider().getGraphFile("weight").exists());
        assertEquals(3, provider().getRewards().size());
    }

    @Test
    public void installReferrerStoresAppLinksCodesAndLogin() {
        String compUrl = server.baseUrl() + "/competition/spring";
        // The competition URL is encoded twice, once as the compUrl value and again as part of the
        // utm_content value, and the encoded @ in defaultLogin must come back decoded in the login
        // field.
        String referrer = "signupCode=ABC&defaultLogin=a%40b.com&utm_content=" + GDCommon.encode("compUrl=" + GDCommon.encode(compUrl));
        // The explicit package sends the broadcast to this app's receiver.
        app().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app().getPackageName()).putExtra("referrer", referrer));
        settle();
        assertEquals("ABC", provider().getSignupCode());
        assertEquals(compUrl, provider().getStartupUrl());
        Activity login = launch(LoginActivity_.class, null);
        assertEquals("a@b.com", ((EditText) login.findViewById(R.id.LoginInput)).getText().toString());

        // The receiver is called directly with a competition URL on another host, which is not an
        // app URL, so the stored startup URL is expected to stay.
        new InstallReferrerReceiver_().onReceive(app(), new Intent().putExtra("referrer", "compUrl=" + GDCommon.encode("https://elsewhere.example/competition/x")));
        assertEquals(compUrl, provider().getStartupUrl());
        // A broadcast without a referrer extra leaves the stored signup code unchanged.
        app().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app().getPackageName()));
        settle();
        assertEquals("ABC", provider().getSignupCode());
    }
}
