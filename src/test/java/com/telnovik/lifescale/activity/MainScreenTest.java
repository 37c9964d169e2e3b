package com.telnovik.lifescale.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.telnovik.lifescale.LifescaleTestBase;
import com.telnovik.lifescale.R;
import com.telnovik.lifescale.activity.fragments.DataEntryFragment_;
import com.telnovik.lifescale.activity.fragments.HomeFragment_;
import com.telnovik.lifescale.activity.fragments.ResultsFragment_;
import com.telnovik.lifescale.activity.fragments.RewardsFragment_;
import com.telnovik.lifescale.activity.fragments.SettingsFragment_;
import com.telnovik.lifescale.activity.fragments.UpdateDataFragment_;
import com.telnovik.lifescale.activity.fragments.WebFeatureFragment_;
import com.telnovik.lifescale.data.modal.Account;
import com.telnovik.lifescale.data.modal.Reading;

import java.time.Duration;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MainScreenTest extends LifescaleTestBase {

    @Test
    public void mainScreenUpdatesThenShowsHomeWithDrawerAndHeader() {
        logIn("pat@company.example", "walk2work");
        // Built with ACTION_MAIN and set up at once, the activity starts its download immediately.
        // The progress dialog's message is read before settle lets the download finish.
        LifescaleActivity_ main = Robolectric.buildActivity(LifescaleActivity_.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        assertEquals("Downloading data...\n(128 bit encryption)", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());
        settle();

        assertTrue(shown(main) instanceof HomeFragment_);
        // The drawer lists its entries in this fixed order, with Refresh Data last.
        assertEquals("[Home, Results, Data Entry, Rewards, Settings, Challenge, Recipes, Coaching, Events, Library, Refresh Data]", drawer(main).toString());
        ListView list = main.findViewById(R.id.module_list);
        // Each drawer row is built through the adapter, and its icon view must hold a drawable.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            assertNotNull(((ImageView) list.getAdapter().getView(i, null, list).findViewById(R.id.moduleIcon)).getDrawable());
        }
        assertEquals("Pat Lee", ((TextView) main.findViewById(R.id.drawerAccountView)).getText().toString());

        assertEquals("Pat Lee", ((TextView) main.findViewById(R.id.pageTitle)).getText().toString());
        // The barcode, logo and company images in the header are all visible and all have
        // drawables.
        for (int image : new int[] {R.id.BarcodeImage, R.id.logo, R.id.companyImage}) {
            assertEquals(View.VISIBLE, main.findViewById(image).getVisibility());
            assertNotNull(((ImageView) main.findViewById(image)).getDrawable());
        }
        // This opaque ARGB value is the same colour as the "#2E7D32" that the refresh test expects
        // as the account's primary colour.
        assertEquals(0xFF2E7D32, ((ColorDrawable) main.findViewById(R.id.headerLogoSeparator).getBackground()).getColor());
        draw(main);

        pick(main, "Rewards");
        assertTrue(shown(main) instanceof RewardsFragment_);
        pick(main, "Settings");
        assertTrue(shown(main) instanceof SettingsFragment_);
        pick(main, "Challenge");
        assertEquals(server.baseUrl() + "/web/challenge", shadowOf((WebView) main.findViewById(R.id.FeatureWebview)).getLastLoadedUrl());
        pick(main, "Results");
        assertTrue(shown(main) instanceof ResultsFragment_);
    }

    @Test
    public void competitionLinkOpensFirstAndOnlyOnce() {
        logIn("pat@company.example", "walk2work");
        String link = server.baseUrl() + "/competition/spring";
        // Launched with ACTION_VIEW on a competition URL, the activity shows the web feature with
        // that URL instead of home.
        LifescaleActivity_ main = launch(LifescaleActivity_.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link)));

        assertTrue(shown(main) instanceof WebFeatureFragment_);
        WebView web = main.findViewById(R.id.FeatureWebview);
        assertEquals(link, shadowOf(web).getLastLoadedUrl());
        // The page request carries an Authorization header of "GDClient " followed by the
        // account's auth key.
        assertEquals("GDClient " + provider().getActiveAccount().authKey, shadowOf(web).getLastAdditionalHttpHeaders().get("Authorization"));
        // The startup URL is cleared once it has been used, so the link opens only on this first
        // launch.
        assertEquals("", provider().getStartupUrl());
        // data younger than two hours: home at once, no update
        Dialog updateDialog = ShadowDialog.getLatestDialog();
        // The latest dialog is still the same object, which shows that starting the app again
        // opened no new update dialog.
        assertTrue(shown(startApp()) instanceof HomeFragment_);
        assertSame(updateDialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void homeShowsFeatureRowsTimelineAndButtons() {
        // a debug build, which shows delete-everything; the app reads the flag as it starts
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).applicationInfo.flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        // onCreate runs again after the package flag is changed, because the app reads the flag
        // only as it starts.
        app().onCreate();
        LifescaleActivity_ main = openMainScreen("pat@company.example", "walk2work");
        TableLayout tools = main.findViewById(R.id.toolsTable);
        // The tools table has rows of 3, 3 and 1 cells, seven feature cells in all.
        assertEquals(3, tools.getChildCount());
        int[] perRow = {3, 3, 1};
        for (int row = 0; row < 3; row++) {
            assertEquals(perRow[row], ((TableRow) tools.getChildAt(row)).getChildCount());
        }
        // The first cell of the first row is Rewards. Clicking it opens the rewards fragment, and
        // back returns home for the next checks.
        View rewards = ((TableRow) tools.getChildAt(0)).getChildAt(0);
        assertEquals("Rewards", ((TextView) rewards.findViewById(R.id.featureText)).getText().toString());
        assertNotNull(((ImageView) rewards.findViewById(R.id.featureImage)).getDrawable());
        rewards.performClick();
        settle();
        assertTrue(shown(main) instanceof RewardsFragment_);
        main.onBackPressed();
        settle();

        assertEquals(View.VISIBLE, main.findViewById(R.id.timelineLayout).getVisibility());
        assertEquals("Your spring challenge", ((TextView) main.findViewById(R.id.timelineTitleView)).getText().toString());
        click(main, R.id.timelineImageView);
        assertEquals(server.baseUrl() + "/web/challenge", shadowOf((WebView) main.findViewById(R.id.FeatureWebview)).getLastLoadedUrl());
        main.onBackPressed();
        settle();
        click(main, R.id.ResultsButton);
        assertTrue(shown(main) instanceof ResultsFragment_);
        main.onBackPressed();
        settle();
        click(main, R.id.EntryButton);
        assertTrue(shown(main) instanceof DataEntryFragment_);
        main.onBackPressed();
        settle();

        // The delete-everything button shows because of the debug flag set above. Clicking it sets
        // the active account id to 0, starts InitialActivity_ and finishes the main activity.
        assertEquals(View.VISIBLE, main.findViewById(R.id.deleteEverything).getVisibility());
        click(main, R.id.deleteEverything);
        assertEquals(0, provider().getActiveAccount().accountId);
        assertEquals(InitialActivity_.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void refreshRunsPartialUpdatesAndAFullOneWhenADayHasPassed() {
        LifescaleActivity_ main = openMainScreen("pat@company.example", "walk2work");
        // The startup update has already recorded a full-update time.
        Date firstFull = provider().getActiveAccount().lastFullUpdate;
        assertNotNull(firstFull);

        // The first name changes on the server only. A refresh within the day is partial: it pulls
        // the new name and moves lastUpdate forward, but leaves lastFullUpdate unchanged.
        server.member("pat@company.example").firstName = "Patricia";
        pick(main, "Refresh Data");
        Account account = provider().getActiveAccount();
        assertEquals("Patricia", account.firstName);
        assertEquals(firstFull, account.lastFullUpdate);
        assertTrue(account.lastUpdate.after(firstFull));
        assertTrue(shown(main) instanceof HomeFragment_);

        // a day later, with a local change, pending readings (a blood pressure without systolic) and the server's config version
        account.lastFullUpdate = new Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(2));
        account.firstName = "Pat";
        // requiresUpload with a changed local first name makes the refresh push "Pat" back to the
        // server.
        account.requiresUpload = true;
        // The primary colour is cleared locally. It stays null after this refresh because the
        // config version still matches the server's.
        account.primaryColor = null;
        provider().saveAccount(account);
        // Two readings are queued locally. The blood pressure one carries only a diastolic value.
        for (String[] entry : new String[][] {{"weight", "weight", "179"}, {"blood_pressure", "diastolic", "85"}}) {
            Reading reading = new Reading();
            reading.measurementName = entry[0];
            reading.dataType = entry[1];
            reading.dataValue = entry[2];
            reading.date = new Date();
            reading.accountId = 1001;
            provider().saveReadings(Collections.singletonList(reading));
        }
        pick(main, "Refresh Data");
        account = provider().getActiveAccount();
        assertEquals("Pat", server.member("pat@company.example").firstName);
        assertEquals(7, server.member("pat@company.example").entries.size());
        // The full refresh uploads the queued readings, so nothing is left to upload.
        assertTrue(provider().getReadingsToUpload().isEmpty());
        assertTrue(account.lastFullUpdate.after(firstFull));
        // A full update sets lastUpdate to the same time as lastFullUpdate.
        assertEquals(account.lastFullUpdate, account.lastUpdate);
        assertEquals(null, account.primaryColor);
        pick(main, "Results");
        // The systolic summary matches the one in the results test, so the diastolic-only reading
        // does not change it.
        assertEquals("Systolic: 2 readings in 12 days. Latest 122 mmHg, -6 mmHg since the first.", text(main, R.id.TextBloodPressure));

        // the stored config version differs from the server's: config is downloaded again
        account.lastFullUpdate = new Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(2));
        // A stored version of "6" against the server's "7" makes the next full refresh download
        // the config again, which stores version "7" and restores the primary colour.
        account.configVersion = "6";
        provider().saveAccount(account);
        pick(main, "Refresh Data");
        assertEquals("7", provider().getActiveAccount().configVersion);
        assertEquals("#2E7D32", provider().getActiveAccount().primaryColor);
    }

    @Test
    public void failedRefreshShowsTheMessageAndGoesBackAfterTwoSeconds() {
        LifescaleActivity_ main = openMainScreen("pat@company.example", "walk2work");
        provider().getActiveAccount().authKey = "expired";

        pick(main, "Refresh Data");
        assertEquals("Unable to complete the update. Not authorized, please log in again.", ShadowToast.getTextOfLatestToast());
        assertTrue(shown(main) instanceof UpdateDataFragment_);
        // Advancing the main looper's clock by two seconds runs the delayed return to the home
        // fragment.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(shown(main) instanceof HomeFragment_);

        // left with back during the two seconds, then before the failure arrives
        pick(main, "Refresh Data");
        // Back is pressed during the two-second wait. Advancing the clock afterwards must not
        // break the screen that is then shown.
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Here the failure arrives only after back is pressed, because the held background task
        // runs late. The activity still ends on home.
        List<Runnable> held = holdBackgroundWork();
        pick(main, "Refresh Data");
        main.onBackPressed();
        held.get(0).run();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(shown(main) instanceof HomeFragment_);
    }
}
