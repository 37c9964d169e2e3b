/*
 * Checks the data layer against fixed inputs: schema upgrades of old database files, the JSON
 * converter, local numbering of readings and their renumbering from server answers, and that
 * stored answers belong to the active account. Readings are built by reading(), saved through the
 * provider and read back by stored() as one sorted string, so each expectation is a single string
 * compare. Upload results are fed as a list of id maps, one per uploaded group, paired by position
 * with the readingChanges of a converted response.
 */
package com.telnovik.lifescale.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telnovik.lifescale.LifescaleTestBase;
import com.telnovik.lifescale.data.api.response.ReadingChangesResponse;
import com.telnovik.lifescale.data.api.response.Response;
import com.telnovik.lifescale.data.modal.Account;
import com.telnovik.lifescale.data.modal.DataReport;
import com.telnovik.lifescale.data.modal.Reading;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;

public class DataRulesTest extends LifescaleTestBase {

    /**
     * The version 58 account schema is left without its closing parenthesis, so the upgrade test
     * can close it as is (19 columns) or first add cellNumber for versions 59 and 60 (20 columns).
     */
    private static final String ACCOUNT_58 = "CREATE TABLE account ( accountId bigint not null primary key, firstName text, lastName text, email text, username text not null, authKey text not null, isMale boolean, birthDate text, barcodeId text, fullBarcodeId text, athlete boolean, height float, totalPoints int, weeklyEmail boolean, points int, lastUpdate long, lastFullUpdate long, configVersion text, requiresUpload boolean not null default false";

    private static Response convert(String json) {
        return ApiConverter_.getInstance_(app()).convert(json);
    }

    /**
     * Every built reading belongs to account 1001 and the blood_pressure measurement and is dated
     * now. Its id and groupId keep their defaults, so saveReadings numbers them.
     */
    private static Reading reading(String dataType, String value) {
        Reading reading = new Reading();
        reading.accountId = 1001;
        reading.measurementName = "blood_pressure";
        reading.dataType = dataType;
        reading.dataValue = value;
        reading.date = new Date();
        return reading;
    }

    /**
     * Two readings of one data type would leave only the last one's id in the map.
     */
    private static Map<String, Long> ids(Reading... readings) {
        Map<String, Long> ids = new HashMap<>();
        for (Reading reading : readings) {
            ids.put(reading.dataType, reading.id);
        }
        return ids;
    }

    /** id:groupId of the account's readings of a data type. */
    private static String stored(String dataType) {
        List<String> rows = new ArrayList<>();
        for (Reading reading : provider().getReadings(dataType, 10)) {
            rows.add(reading.id + ":" + reading.groupId);
        }
        // The sort is by string, not by number, so -1 sorts before -3 and negative ids come before
        // server ids, as in [-1:-1, -3:-2, 900:500].
        Collections.sort(rows);
        return rows.toString();
    }

    @Test
    public void databasesOfVersions58To60UpgradeKeepingTheirAccounts() {
        File path = app().getDatabasePath("lifescale");
        for (int version = 58; version <= 60; version++) {
            // Each version starts from a new file. The folder is created first because it may not
            // exist yet in a fresh test.
            path.getParentFile().mkdirs();
            path.delete();
            SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
            old.execSQL(ACCOUNT_58 + (version == 58 ? ")" : ", cellNumber text)"));
            // Version 60 already uses the current dataReports layout, while versions 58 and 59 get
            // the older table keyed by accountId and dataType.
            old.execSQL(version == 60 ? LifescaleClientDatabase.TABLE_DATA_REPORT : "CREATE TABLE dataReports ( accountId bigint not null, dataType text not null, primary key(accountId,dataType))");
            old.execSQL("INSERT INTO account (accountId, firstName, username, authKey, height) VALUES (?, ?, ?, ?, ?)",
                    new Object[] {1001, "Pat", "pat@company.example", "key", 70});
            old.setVersion(version);
            old.close();

            // Opening the database on the old file must bring it to version 61 and keep account
            // 1001's name and height.
            LifescaleClientDatabase db = new LifescaleClientDatabase(app());
            Account account = db.getAccount(1001);
            assertEquals("version " + version, "Pat", account.firstName);
            assertEquals(70f, account.height, 0f);
            Cursor columns = db.getReadableDatabase().rawQuery("PRAGMA table_info(account)", null);
            // 26 is the expected current account layout, reached from either 19 or 20 starting
            // columns.
            assertEquals(26, columns.getCount());
            columns.close();
            assertEquals(61, db.getReadableDatabase().getVersion());
            db.close();
        }
    }

    @Test
    public void dataReportsAreKeyedByTheirDataType() {
        logIn("pat@company.example", "walk2work");
        LifescaleServerConnector_.getInstance_(app()).downloadReports();

        // The reports are copied into a TreeMap so the key list prints in a fixed, sorted order.
        Map<String, DataReport> reports = new TreeMap<>(provider().getDataReports());
        assertEquals("[blood_pressure, weight]", reports.keySet().toString());
        assertEquals("186", reports.get("weight").firstReading);
        assertEquals("122", reports.get("blood_pressure").lastReading);
    }

    @Test
    public void converterTypesListsAndMapsByTheirSampleAndNullsAbsentKeys() {
        // The keys are unquoted and the strings single-quoted, so the converter must accept
        // lenient JSON. Keys that are absent, such as features or authKey, must come back as null.
        Response response = convert("{status: 1, accountId: 1001, graphs: {weight: 'AAAA'},"
                + " readingChanges: [{status: 1, userDataEntryId: 7, dataIds: {systolic: 70001}, duplicate: true}],"
                + " rewards: {userPoints: 20, rewardList: [{name: 'Hat', pointsRequired: 30, rewardNum: 1}]},"
                + " reports: {data: {weight: {dataType: 'weight', daysBack: 9, firstActive: '2026-01-02T03:04:05-0500'}}}}");

        assertTrue(response.isOK());
        assertEquals(Long.valueOf(1001), response.accountId);
        assertEquals("AAAA", response.graphs.get("weight"));
        ReadingChangesResponse change = response.readingChanges.get(0);
        // The map value comes back as a Long rather than a JSON double, so dataIds keeps its
        // declared element type.
        assertEquals(Long.valueOf(70001), change.dataIds.get("systolic"));
        assertTrue(change.isDuplicate());
        assertEquals("Hat", response.rewards.rewardList.get(0).name);
        assertNull(response.rewards.pointsList);
        assertEquals(9, response.reports.data.get("weight").daysBack);
        // The -0500 offset is honoured: 03:04:05 local time is 08:04:05 UTC, which is the asserted
        // millisecond value.
        assertEquals(1767341045000L, response.reports.data.get("weight").firstActive.getTime());
        assertNull(response.reports.text);
        assertNull(response.features);
        assertNull(response.readings);
        assertNull(response.authKey);
    }

    @Test
    public void unreadableAnswersGiveStatusZero() {
        // Neither a body that is not JSON nor a field of the wrong type throws; both yield a
        // response with status 0.
        assertEquals(0, convert("<html>Bad gateway</html>").status);
        assertEquals(0, convert("{status: 1, accountId: 'none'}").status);
    }

    @Test
    public void newReadingsAreNumberedBelowTheLowestStoredIdAndGroup() {
        logIn("pat@company.example", "walk2work");
        Reading server = reading("systolic", "130");
        server.id = 900;
        server.groupId = 500;
        Reading first = reading("systolic", "120");
        Reading second = reading("diastolic", "80");
        // One call saves the server reading and two new ones: first becomes -1:-1 and second gets
        // id -2. The next call gives third id -3, below the lowest stored -2, and group -2, below
        // group -1.
        provider().saveReadings(Arrays.asList(server, first, second));
        Reading third = reading("systolic", "118");
        provider().saveReadings(Collections.singletonList(third));

        assertEquals("[-1:-1, -3:-2, 900:500]", stored("systolic"));
        assertEquals(-2, second.id);
        assertEquals(3, provider().getReadingsToUpload().size());
    }

    @Test
    public void uploadedReadingsTakeTheServersIdsAndDuplicatesAreDropped() {
        logIn("pat@company.example", "walk2work");
        Reading held = reading("systolic", "130");
        held.id = 900;
        held.groupId = 500;
        provider().saveReadings(Collections.singletonList(held));
        Reading systolic = reading("systolic", "120");
        Reading diastolic = reading("diastolic", "80");
        // systolic and diastolic are saved together and again is saved alone. again repeats the
        // held reading's value of 130.
        provider().saveReadings(Arrays.asList(systolic, diastolic));
        Reading again = reading("systolic", "130");
        provider().saveReadings(Collections.singletonList(again));

        // The two id maps pair by position with the two changes. The first change renumbers
        // systolic and diastolic to 910 and 911 under entry 501. The second is a duplicate of
        // entry 500, so the local copy is removed rather than kept beside 900.
        provider().markReadingsAsUploaded(Arrays.asList(ids(systolic, diastolic), ids(again)), convert("{status: 1, readingChanges: ["
                + "{status: 1, userDataEntryId: 501, dataIds: {systolic: 910, diastolic: 911}},"
                + "{status: 1, userDataEntryId: 500, duplicate: true, dataIds: {systolic: 900}}]}"));

        assertEquals("[900:500, 910:501]", stored("systolic"));
        assertEquals("[911:501]", stored("diastolic"));
        assertTrue(provider().getReadingsToUpload().isEmpty());
    }

    @Test
    public void aChangeWithoutAServerIdLeavesEveryReadingPending() {
        logIn("pat@company.example", "walk2work");
        Reading systolic = reading("systolic", "120");
        provider().saveReadings(Collections.singletonList(systolic));
        Reading diastolic = reading("diastolic", "80");
        provider().saveReadings(Collections.singletonList(diastolic));

        // The first change carries a server id for systolic, but the second has null for
        // diastolic. The asserts keep systolic at -1 and both readings pending, so one missing id
        // holds back the whole answer.
        provider().markReadingsAsUploaded(Arrays.asList(ids(systolic), ids(diastolic)), convert("{status: 1, readingChanges: ["
                + "{status: 1, userDataEntryId: 501, dataIds: {systolic: 910}},"
                + "{status: 1, userDataEntryId: 502, dataIds: {diastolic: null}}]}"));

        assertEquals("[-1:-1]", stored("systolic"));
        assertEquals(2, provider().getReadingsToUpload().size());
    }

    @Test
    public void answersAreStoredUnderTheirAccount() {
        logIn("pat@company.example", "walk2work");
        // The asserts below show that a reward's name feeds rewardText and that maxPoints feeds
        // getTotalPoints.
        provider().processResponse(convert("{status: 1, accountId: 1001,"
                + " readings: [{name: 'weight', date: '2026-01-02T03:04:05-0500', userDataEntryId: 600, data: [{id: 6001, dataType: 'weight', value: '175'}]}],"
                + " rewards: {userPoints: 30, maxPoints: 90, rewardList: [{name: 'Hat', pointsRequired: 30, rewardNum: 1}]},"
                + " reports: {text: {weight: 'Down 2 lbs'}},"
                + " configVersion: '8', features: [{name: 'events', title: 'Events', order: 1, url: 'https://x.example'}]}"));

        assertEquals("175", provider().getReadings("weight", 1).get(0).dataValue);
        assertEquals(30, provider().getUserPoints());
        assertEquals(90, provider().getTotalPoints());
        assertEquals("Hat", provider().getRewards().get(0).rewardText);
        assertEquals("Down 2 lbs", provider().getReports().get("weight"));
        assertEquals("8", provider().getActiveAccount().configVersion);
        assertEquals("events", provider().getFeatures().get(0).name);

        // After switching to account 1002, every kind of stored answer must read as empty, so each
        // one is filtered by the active account.
        provider().changeActiveAccount(1002);
        assertTrue(provider().getReadings("weight", 1).isEmpty());
        assertTrue(provider().getRewards().isEmpty());
        assertTrue(provider().getReports().isEmpty());
        assertTrue(provider().getFeatures().isEmpty());
    }
}
