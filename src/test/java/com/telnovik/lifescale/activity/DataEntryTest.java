package com.telnovik.lifescale.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.telnovik.lifescale.LifescaleTestBase;
import com.telnovik.lifescale.R;
import com.telnovik.lifescale.data.modal.Reading;
import com.telnovik.lifescale.dialogs.PlainDialog;
import com.telnovik.lifescale.stubs.ApiStandIn;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class DataEntryTest extends LifescaleTestBase {

    /**
     * The default data type is set after the main screen is up but before the drawer pick, so the
     * data-entry screen opens on that measurement, as the first test checks through the spinner's
     * selected item.
     */
    private LifescaleActivity_ openDataEntry(String measurement) {
        LifescaleActivity_ main = openMainScreen("pat@company.example", "walk2work");
        provider().setDefaultDataType(measurement);
        pick(main, "Data Entry");
        return main;
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    /** The texts of the readings table, a row per line. */
    private static List<String> table(LifescaleActivity_ main) {
        TableLayout table = main.findViewById(R.id.readingsTable);
        List<String> rows = new ArrayList<>();
        for (int r = 0; r < table.getChildCount(); r++) {
            TableRow row = (TableRow) table.getChildAt(r);
            StringBuilder cells = new StringBuilder();
            for (int c = 0; c < row.getChildCount(); c++) {
                // Every cell is read as a TextView and cells are joined by "|" with nothing before
                // the first. A row whose last cell is empty therefore ends in "|", as in
                // "date|time|120|80|1|".
                cells.append(c == 0 ? "" : "|").append(text((TextView) row.getChildAt(c)));
            }
            rows.add(cells.toString());
        }
        return rows;
    }

    /**
     * Opens the picker by clicking the date field, then sets year, month and day from the Calendar
     * and confirms with the positive button. The shown date is read only after settle.
     */
    private static void pickDate(LifescaleActivity_ main, Calendar day) {
        main.findViewById(R.id.NewDataDate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** Fills systolic, diastolic and medicated, then saves. */
    private static void save(LifescaleActivity_ main, String systolic, String diastolic, boolean medicated) {
        // Rows are taken by index: 0 systolic, 1 diastolic, 2 the medicated checkbox. This holds
        // only for the blood pressure layout, which has exactly these three rows.
        LinearLayout fields = main.findViewById(R.id.DataEntryLayout);
        ((EditText) fields.getChildAt(0).findViewById(R.id.value)).setText(systolic);
        ((EditText) fields.getChildAt(1).findViewById(R.id.value)).setText(diastolic);
        ((CheckBox) fields.getChildAt(2).findViewById(R.id.value)).setChecked(medicated);
        main.findViewById(R.id.SaveButton).performClick();
    }

    @Test
    public void openingShowsTheDefaultMeasurementsEditableFieldsAndNow() {
        LifescaleActivity_ main = openDataEntry("blood_pressure");

        Spinner spinner = main.findViewById(R.id.DataEntryTypes);
        // The type spinner offers two measurements, and the selected one follows the default data
        // type set in openDataEntry.
        assertEquals(2, spinner.getAdapter().getCount());
        assertEquals("Blood Pressure", spinner.getSelectedItem().toString());
        LinearLayout fields = main.findViewById(R.id.DataEntryLayout);
        assertEquals(3, fields.getChildCount());
        assertEquals("Systolic", text((TextView) fields.getChildAt(0).findViewById(R.id.label)));
        assertEquals("mmHg", text((TextView) fields.getChildAt(0).findViewById(R.id.units)));
        assertEquals("Diastolic", text((TextView) fields.getChildAt(1).findViewById(R.id.label)));
        assertEquals("Medicated", text((CheckBox) fields.getChildAt(2).findViewById(R.id.value)));
        // The default date is today in the default date format, so the expected text is built the
        // same way.
        String today = DateFormat.getDateInstance().format(new Date());
        assertEquals(today, text((TextView) main.findViewById(R.id.NewDataDate)));

        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, -1);
        pickDate(main, day);
        assertEquals(DateFormat.getDateInstance().format(day.getTime()), text((TextView) main.findViewById(R.id.NewDataDate)));
        // One year after yesterday lies in the future. Picking it leaves the field showing today
        // rather than the picked day.
        day.add(Calendar.YEAR, 1);
        pickDate(main, day);
        assertEquals(today, text((TextView) main.findViewById(R.id.NewDataDate)));
        // The time may also equal the minute before now, because the clock can pass a minute
        // boundary between opening the screen and reading the field.
        Calendar before = Calendar.getInstance();
        before.add(Calendar.MINUTE, -1);
        String time = text((TextView) main.findViewById(R.id.NewDataTime));
        DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
        assertTrue(time, time.equals(timeFormat.format(new Date())) || time.equals(timeFormat.format(before.getTime())));
    }

    @Test
    public void savingUploadsOneGroupAndListsItFirst() {
        LifescaleActivity_ main = openDataEntry("blood_pressure");
        ApiStandIn.Member pat = server.member("pat@company.example");

        save(main, "120", "80", true);
        // Running the pending transactions makes the upload dialog fragment findable by its tag
        // before settle lets the upload finish.
        main.getSupportFragmentManager().executePendingTransactions();
        PlainDialog dialog = (PlainDialog) main.getSupportFragmentManager().findFragmentByTag("plain_dialog");
        assertEquals("Uploading Data Please Wait", text((TextView) dialog.getView().findViewById(R.id.dialogText)));
        settle();

        ApiStandIn.Entry entry = pat.entries.get(pat.entries.size() - 1);
        // A checked box is sent as medicated=1, and the values keep the order systolic, diastolic,
        // medicated.
        assertEquals("{systolic=120, diastolic=80, medicated=1}", entry.values.toString());
        assertTrue(provider().getReadingsToUpload().isEmpty());
        List<Reading> stored = provider().getReadings("systolic", 1);
        // The locally stored reading carries the server's group id and the server's id for its own
        // type, so the upload result is written back to local storage.
        assertEquals(entry.userDataEntryId, stored.get(0).groupId);
        assertEquals(entry.ids.get("systolic").longValue(), stored.get(0).id);
        assertEquals("Your reading has been saved and uploaded", ShadowToast.getTextOfLatestToast());
        LinearLayout fields = main.findViewById(R.id.DataEntryLayout);
        // After a successful save the text fields are emptied and the checkbox is cleared.
        assertEquals("", text((EditText) fields.getChildAt(0).findViewById(R.id.value)));
        assertEquals(false, ((CheckBox) fields.getChildAt(2).findViewById(R.id.value)).isChecked());
        String date = DateFormat.getDateInstance(DateFormat.MEDIUM).format(entry.date);
        String time = DateFormat.getTimeInstance(DateFormat.SHORT).format(entry.date);
        // The header has an empty cell over the time column and a last "Pulse Pres" column. The
        // data row leaves that last cell empty, hence its trailing "|".
        assertEquals("Date||Systolic|Diastolic|Medicated|Pulse Pres", table(main).get(0));
        assertEquals(date + "|" + time + "|120|80|1|", table(main).get(1));

        // left with back while the upload runs
        List<Runnable> held = holdBackgroundWork();
        // With background work held, back is pressed before the held upload task runs. The upload
        // still reaches the server, this time with medicated=0.
        save(main, "118", "79", false);
        main.onBackPressed();
        held.get(0).run();
        settle();
        assertEquals("{systolic=118, diastolic=79, medicated=0}", pat.entries.get(pat.entries.size() - 1).values.toString());
    }

    @Test
    public void blankFieldsGiveNoReadingAndServerDuplicatesAreDropped() {
        LifescaleActivity_ main = openDataEntry("blood_pressure");
        ApiStandIn.Member pat = server.member("pat@company.example");

        save(main, "118", "", false);
        settle();
        // An empty diastolic field adds no value at all to the entry, rather than an empty one.
        assertEquals("{systolic=118, medicated=0}", pat.entries.get(pat.entries.size() - 1).values.toString());

        save(main, "118", "", false);
        settle();
        assertEquals(6, pat.entries.size());
        assertTrue(provider().getReadingsToUpload().isEmpty());
        // Counts the stored systolic readings equal to "118" among the ten newest. Exactly one
        // means that saving the same values twice did not store them twice.
        int held = 0;
        for (Reading reading : provider().getReadings("systolic", 10)) {
            held += reading.dataValue.equals("118") ? 1 : 0;
        }
        assertEquals(1, held);
    }

    @Test
    public void latestReadingsAreFetchedAtMostOnceADayNewestFirst() {
        LifescaleActivity_ main = openDataEntry("weight");
        List<String> rows = table(main);
        // One header row plus three weight readings, newest first: 181, 183, 186.
        assertEquals(4, rows.size());
        assertTrue(rows.get(1), rows.get(1).endsWith("|181|"));
        assertTrue(rows.get(2), rows.get(2).endsWith("|183|"));
        assertTrue(rows.get(3), rows.get(3).endsWith("|186|"));

        // A weight entry one hour old is added on the server only. Leaving and reopening data
        // entry still shows four rows, because the readings were already fetched today.
        ApiStandIn.Entry other = new ApiStandIn.Entry();
        other.name = "weight";
        other.date = new Date(System.currentTimeMillis() - TimeUnit.HOURS.toMillis(1));
        other.values.put("weight", "180");
        other.ids.put("weight", 99L);
        server.member("pat@company.example").entries.add(other);
        pick(main, "Home");
        pick(main, "Data Entry");
        assertEquals(4, table(main).size());
    }
}
