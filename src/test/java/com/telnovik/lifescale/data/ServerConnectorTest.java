/*
 * Runs the connector end to end: a signup, a login and two downloads, then checks what the
 * provider stored. It also checks a failed login, which must store nothing and leave no active
 * account.
 */
package com.telnovik.lifescale.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.telnovik.lifescale.LifescaleTestBase;
import com.telnovik.lifescale.data.api.response.Response;
import com.telnovik.lifescale.data.modal.Account;
import com.telnovik.lifescale.data.modal.DataType;
import com.telnovik.lifescale.data.modal.Feature;
import com.telnovik.lifescale.data.modal.Measurement;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ServerConnectorTest extends LifescaleTestBase {

    @Test
    public void signupThenLoginStoresTheAccountAndItsConfig() {
        LifescaleServerConnector connector = LifescaleServerConnector_.getInstance_(RuntimeEnvironment.getApplication());
        LifescaleDataProvider provider = LifescaleDataProvider_.getInstance_(RuntimeEnvironment.getApplication());

        // Signup is given a full name as one string; the stored names below show it split at the
        // space into first and last name.
        assertTrue(connector.signup("Jo Park", "jo@company.example", "pw1234").isOK());
        Response auth = connector.authenticate("jo@company.example", "pw1234");
        assertTrue(auth.isOK());
        // Both downloads come after authenticate, whose accountId and authKey are then matched
        // against the stored account.
        assertTrue(connector.downloadAccountInfo().isOK());
        assertTrue(connector.downloadConfig().isOK());

        Account account = provider.db.getAccount(auth.accountId);
        assertEquals(auth.authKey, account.authKey);
        assertEquals("Jo", account.firstName);
        assertEquals("Park", account.lastName);
        assertEquals("7", account.configVersion);
        assertEquals(auth.accountId.longValue(), provider.getActiveAccount().accountId);
        List<String> features = new ArrayList<>();
        for (Feature feature : provider.getFeatures()) {
            features.add(feature.name);
        }
        // The list order is asserted, so the provider must keep features, and below them
        // measurements, in a fixed order.
        assertEquals("[rewards, settings, challenge, recipes, coaching, events, library]", features.toString());
        List<String> measurements = new ArrayList<>();
        for (Measurement measurement : provider.getMeasurements()) {
            measurements.add(measurement.name);
        }
        assertEquals("[weight, blood_pressure]", measurements.toString());
        List<String> dataTypes = new ArrayList<>();
        for (DataType dataType : provider.getDataTypesForMeasurement("blood_pressure")) {
            // Each data type prints as name, value type and editable flag; pulse_pressure is the
            // only one expected to be not editable.
            dataTypes.add(dataType.dataType + ":" + dataType.type + ":" + dataType.editable);
        }
        assertEquals("[systolic:numeric:true, diastolic:numeric:true, medicated:boolean:true, pulse_pressure:numeric:false]", dataTypes.toString());
    }

    @Test
    public void wrongPasswordGivesTheServersMessageAndStoresNothing() {
        LifescaleServerConnector connector = LifescaleServerConnector_.getInstance_(RuntimeEnvironment.getApplication());
        LifescaleDataProvider provider = LifescaleDataProvider_.getInstance_(RuntimeEnvironment.getApplication());

        Response response = connector.authenticate("pat@company.example", "wrong");

        assertEquals(0, response.status);
        assertEquals("invalid username or password", response.errorMessage);
        // Looking up account 1001 gives null, so the refused login must not create the account
        // locally.
        assertNull(provider.db.getAccount(1001));
        // getActiveAccount still returns an object when nobody is logged in; its accountId is then
        // 0.
        assertEquals(0, provider.getActiveAccount().accountId);
    }
}
