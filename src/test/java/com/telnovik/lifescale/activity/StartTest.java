/*
 * Drives a fresh launch screen by screen. The launcher finishes itself, and then the upgrade
 * screen, the main activity and the initial screen each appear in turn. Afterwards the stored
 * version code must match the app's own.
 */
package com.telnovik.lifescale.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Button;

import com.telnovik.lifescale.LifescaleTestBase;
import com.telnovik.lifescale.R;
import com.telnovik.lifescale.application.LifescaleApp;
import com.telnovik.lifescale.data.LifescaleDataProvider_;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends LifescaleTestBase {

    @Test
    public void freshInstallUpgradesThenShowsTheInitialScreen() throws Exception {
        Activity launcher = startApp();
        assertTrue(launcher.isFinishing());
        assertTrue(follow() instanceof UpgradeActivity_);
        assertTrue(follow() instanceof LifescaleActivity_);
        Activity initial = follow();

        assertTrue(initial instanceof InitialActivity_);
        // This is checked only after the upgrade screen has run, so a mismatch means that step did
        // not record the app's version.
        assertEquals(LifescaleApp.getAppVersionCode(), LifescaleDataProvider_.getInstance_(RuntimeEnvironment.getApplication()).getStoredVersionCode());
        assertEquals("Sign up", ((Button) initial.findViewById(R.id.InitialSignup)).getText().toString());
        assertEquals("Log in", ((Button) initial.findViewById(R.id.InitialLogin)).getText().toString());
    }
}
