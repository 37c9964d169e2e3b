/*
 * Lets the user enter one timestamped set of values for a chosen measurement, saves them locally,
 * uploads them, and shows the latest readings in a table below. Picking a measurement in the
 * spinner rebuilds the input views from its editable data types, stores it as the default, and
 * then loads and draws the readings table in the background. Save turns each non-empty input into
 * a Reading stamped with currentDate, saves the list through the data provider, shows a wait
 * dialog and uploads on a background thread. uploadFinished then clears the inputs, redraws the
 * table and notifies the activity. currentDate is shared by the two pickers, the date buttons and
 * save, and is pulled back to now whenever it lies in the future.
 */
package com.telnovik.lifescale.activity.fragments;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.telnovik.lifescale.R;
import com.telnovik.lifescale.activity.views.DataEntryBoolean_;
import com.telnovik.lifescale.activity.views.DataEntryNumeric_;
import com.telnovik.lifescale.activity.views.DataEntryView;
import com.telnovik.lifescale.application.LifescaleApp;
import com.telnovik.lifescale.data.LifescaleDataProvider;
import com.telnovik.lifescale.data.LifescaleServerConnector;
import com.telnovik.lifescale.data.api.response.Response;
import com.telnovik.lifescale.data.modal.Account;
import com.telnovik.lifescale.data.modal.DataType;
import com.telnovik.lifescale.data.modal.Measurement;
import com.telnovik.lifescale.data.modal.MeasurementReading;
import com.telnovik.lifescale.data.modal.Reading;
import com.telnovik.lifescale.util.StringUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ItemSelect;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.data_entry)
public class DataEntryFragment extends LifescaleFragment {
    @ViewById(R.id.DataEntryLayout)
    LinearLayout dataEntryLayout;
    @ViewById(R.id.DataEntryTypes)
    Spinner dataTypesSpinner;
    @Bean
    LifescaleDataProvider dataProvider;
    @Bean
    LifescaleServerConnector serverConnector;
    @App
    LifescaleApp lifescaleApp;
    @ViewById(R.id.NewDataDate)
    Button newDataDate;
    @ViewById(R.id.NewDataTime)
    Button newDataTime;
    @ViewById(R.id.SaveButton)
    Button saveButton;
    @ViewById(R.id.readingsTable)
    TableLayout readingsTable;
    /**
     * Passed in as a fragment argument; when non-empty, setupSpinner selects this measurement
     * instead of the stored default.
     */
    @FragmentArg
    String defaultMeasurement;

    /**
     * Timestamp given to every reading saved. It starts at the current time, and the date and time
     * pickers edit it in place.
     */
    Calendar currentDate = Calendar.getInstance();

    @Override
    protected String getPageTitle() {
        return "Data Entry";
    }

    @Click(R.id.NewDataDate)
    protected void newDataDateClick() {
        // The dialog opens on currentDate, and Calendar's zero-based month passes straight through
        // both ways. Only year, month and day change, so the chosen time is kept; setupDateButtons
        // then pulls a future moment back to now.
        DatePickerDialog dialog = new DatePickerDialog(getLifescaleActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                currentDate.set(year, monthOfYear, dayOfMonth);
                setupDateButtons();
            }
        }, currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH), currentDate.get(Calendar.DAY_OF_MONTH));

        dialog.show();
    }

    @Click(R.id.NewDataTime)
    protected void newDataTimeClick() {
        // The false argument asks for a 12-hour clock. Choosing a later time today is pulled back
        // to the current time by setupDateButtons.
        TimePickerDialog dialog = new TimePickerDialog(getLifescaleActivity(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                currentDate.set(Calendar.HOUR_OF_DAY, hourOfDay);
                currentDate.set(Calendar.MINUTE, minute);
                setupDateButtons();
            }
        }, currentDate.get(Calendar.HOUR_OF_DAY), currentDate.get(Calendar.MINUTE), false);

        dialog.show();
    }

    /**
     * Rebuilds the inputs, remembers this measurement as the default for the next visit, and
     * empties the table at once so the previous measurement's rows are not left showing while
     * fresh ones load in the background.
     */
    @ItemSelect(R.id.DataEntryTypes)
    public void selectedDataType(boolean fromUser, Measurement type) {
        setupDataEntry(type);
        dataProvider.setDefaultDataType(type.name);
        readingsTable.removeAllViews();
        downloadMeasurementsAndSetup(type);
    }

    @AfterViews
    public void afterViews() {
        setupDateButtons();
        setupSpinner();
        // Zeroing seconds makes saved timestamps fall on whole minutes, matching the minute
        // resolution of the time picker; milliseconds are not touched.
        currentDate.set(Calendar.SECOND, 0);
    }

    /**
     * Adds one input view per editable data type, in the provider's order. Non-editable types get
     * no input but still get a column in drawTableHeader.
     */
    private void setupDataEntry(Measurement measurement) {
        dataEntryLayout.removeAllViews();
        List<DataType> dataTypes = dataProvider.getDataTypesForMeasurement(measurement.name);
        for (DataType dataType : dataTypes) {
            if (dataType.editable) {
                addDataType(dataType);
            }
        }
    }

    /**
     * Only the type strings "numeric" and "boolean" produce a view; any other type adds nothing
     * and so never takes part in saving. saveClicked casts every child of dataEntryLayout to
     * DataEntryView, so only such views may be added here.
     */
    private void addDataType(DataType dataType) {
        View view = null;

        if (dataType.type.equals("numeric")) {
            view = DataEntryNumeric_.build(getLifescaleActivity(), null, dataType);
        } else if (dataType.type.equals("boolean")) {
            view = DataEntryBoolean_.build(getLifescaleActivity(), null, dataType);
        }

        if (view != null) {
            dataEntryLayout.addView(view);
        }
    }

    private void setupSpinner() {
        List<Measurement> measurements = dataProvider.getMeasurements();
        ArrayAdapter<Measurement> adapter = new ArrayAdapter<Measurement>(getLifescaleActivity(), android.R.layout.simple_spinner_item, measurements);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        dataTypesSpinner.setAdapter(adapter);

        // Right after setAdapter this is the first measurement, or null for an empty list. If it
        // already is the one to show (defaultMeasurement when given, else the stored default),
        // the method returns.
        Measurement currentMeasurement = (Measurement)dataTypesSpinner.getSelectedItem();

        String dataType = dataProvider.getDefaultDataType();
        // Example: defaultMeasurement is empty and the stored default is "weight", so
        // firstNonEmpty yields "weight"; if the first item is already "weight", nothing more is
        // done.
        if (currentMeasurement != null && currentMeasurement.name.equals(StringUtils.firstNonEmpty(defaultMeasurement, dataType))) {
            return;
        }

        // A non-empty defaultMeasurement is the only name matched, and the stored default is then
        // ignored. If no name matches, the spinner stays on its first item.
        for (Measurement measurement : measurements) {
            if (StringUtils.isNotEmpty(defaultMeasurement)) {
                if (StringUtils.isEqual(measurement.name, defaultMeasurement)) {
                    dataTypesSpinner.setSelection(adapter.getPosition(measurement));
                    return;
                }
            } else if (StringUtils.isEqual(measurement.name, dataType)) {
                dataTypesSpinner.setSelection(adapter.getPosition(measurement));
                return;
            }
        }
    }

    /**
     * Clamps currentDate to now, then shows the date in the locale's default date style and the
     * time in its short style.
     */
    private void setupDateButtons() {
        if(currentDate.getTimeInMillis() > System.currentTimeMillis()) {
            currentDate.setTimeInMillis(System.currentTimeMillis());
        }

        DateFormat sdf = SimpleDateFormat.getDateInstance();
        newDataDate.setText(sdf.format(currentDate.getTime()));

        sdf = SimpleDateFormat.getTimeInstance(DateFormat.SHORT);
        newDataTime.setText(sdf.format(currentDate.getTime()));
    }

    @Click(R.id.SaveButton)
    void saveClicked() {
        // Kept disabled until uploadFinished, so the same values cannot be saved twice while an
        // upload runs.
        saveButton.setEnabled(false);
        // No reading is stamped later than the moment of saving.
        if(currentDate.getTimeInMillis() > System.currentTimeMillis()) {
            currentDate.setTimeInMillis(System.currentTimeMillis());
        }
        Account account = dataProvider.getActiveAccount();

        Date date = currentDate.getTime();
        Measurement measurement = (Measurement)dataTypesSpinner.getSelectedItem();
        int totalChildren = dataEntryLayout.getChildCount();

        List<Reading> readings = new ArrayList<>();
        // Each child is one input. An empty value means it was left blank and is skipped. For
        // example, three inputs with one blank give two readings, sharing the date, measurement
        // name and account id. An all-blank form still saves and uploads an empty list.
        for(int x=0; x<totalChildren; x++) {
            DataEntryView dataEntryView = (DataEntryView)dataEntryLayout.getChildAt(x);
            String value = dataEntryView.getStringValue();
            DataType dataType = dataEntryView.getDataType();

            if (!value.isEmpty()) {
                Reading reading = new Reading();
                reading.dataType = dataType.dataType;
                reading.dataValue = value;
                reading.date = date;
                reading.measurementName = measurement.name;
                reading.accountId = account.accountId;
                readings.add(reading);
            }
        }

        // The readings are stored locally before the upload starts, which is why the failure toast
        // still says the reading was saved.
        dataProvider.saveReadings(readings);

        showDialog(createPlainDialog("Uploading Data Please Wait"));
        uploadReading();
    }

    /**
     * Runs off the UI thread. Readings are uploaded only if the account-changes upload succeeded.
     * The response passed on is from the last call made, so an account failure is reported without
     * trying the readings.
     */
    @Background
    void uploadReading() {
        Response response = serverConnector.uploadAccountChanges();

        if (response.isOK()) {
            response = serverConnector.uploadReadings();
        }

        uploadFinished(response);
    }

    /**
     * Fetches the 10 latest readings from the server only when the activity reports that this
     * measurement needs downloading. The table is redrawn from local data either way.
     */
    @Background
    void downloadMeasurementsAndSetup(Measurement measurement) {
        if (getLifescaleActivity().downloadMeasurements(measurement.name)) {
            serverConnector.downloadReadings(measurement.name, 10);
        }

        setupReadings(measurement);
    }

    /**
     * Runs on the UI thread after every upload, whether it succeeded or failed. The table is
     * rebuilt from local data, so the readings just saved appear even when the upload failed.
     */
    @UiThread
    void uploadFinished(Response response) {
        hideDialog();
        saveButton.setEnabled(true);
        int totalChildren = dataEntryLayout.getChildCount();
        for(int x=0; x<totalChildren; x++) {
            DataEntryView dataEntryView = (DataEntryView)dataEntryLayout.getChildAt(x);
            dataEntryView.reset();
        }

        Measurement measurement = (Measurement)dataTypesSpinner.getSelectedItem();
        setupReadings(measurement);
        // The screen may have been left while the upload ran.
        if (getLifescaleActivity() != null) {
            getLifescaleActivity().notifyDataUpdate(response);

            Toast.makeText(getLifescaleActivity(), response.isOK() ? "Your reading has been saved and uploaded" : "Your reading has been saved", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reads up to 10 stored readings off the UI thread; drawReadings brings the result back to the
     * UI thread.
     */
    @Background
    void setupReadings(Measurement measurement) {
        List<MeasurementReading> readings = dataProvider.getMeasurementReadings(measurement.name, 10);
        drawReadings(measurement, readings);
    }

    @UiThread
    void drawReadings(Measurement measurement, List<MeasurementReading> readings) {
        // Background work can finish after the fragment has stopped being shown; in that case
        // nothing is drawn.
        if (isVisible()) {
            List<DataType> dataTypes = dataProvider.getDataTypesForMeasurement(measurement.name);
            readingsTable.removeAllViews();
            drawTableHeader(dataTypes);
            drawTableData(dataTypes, readings);
        }
    }

    private void drawTableData(List<DataType> dataTypes, List<MeasurementReading> readings) {
        for(MeasurementReading reading : readings) {
            drawTableRow(dataTypes, reading);
        }
    }

    /**
     * A row is a date cell, a small italic time cell, then one cell per entry in reading.readings.
     * A null entry leaves a blank cell so that later cells keep their column. Cells line up with
     * the header only as far as reading.readings follows the order and count of dataTypes.
     */
    private void drawTableRow(List<DataType> dataTypes, MeasurementReading reading) {
        TableRow tableRow = createTableRow();

        TextView textView = setupDateField(false);
        DateFormat dateFormatter = SimpleDateFormat.getDateInstance(DateFormat.MEDIUM);
        textView.setText(dateFormatter.format(reading.date));
        tableRow.addView(textView);

        textView = setupDateField(false);
        DateFormat timeFormatter = SimpleDateFormat.getTimeInstance(DateFormat.SHORT);
        textView.setText(timeFormatter.format(reading.date));
        textView.setTypeface(null, Typeface.ITALIC);
        textView.setTextSize(9);
        tableRow.addView(textView);

        for(Reading dataReading : reading.readings) {
            textView = setupDataField(false);
            if(dataReading != null)
                textView.setText(dataReading.dataValue);
            tableRow.addView(textView);
        }

        readingsTable.addView(tableRow);
    }

    /**
     * Date cells are left-aligned and data cells below are right-aligned; the bold flag is set
     * only for header cells.
     */
    private TextView setupDateField(boolean bold) {
        TextView textView = new TextView(getLifescaleActivity());
        textView.setGravity(Gravity.LEFT);
        if (bold) {
            textView.setTypeface(null, Typeface.BOLD);
        }

        return textView;
    }

    private TextView setupDataField(boolean bold) {
        TextView textView = new TextView(getLifescaleActivity());
        textView.setGravity(Gravity.RIGHT);
        if (bold) {
            textView.setTypeface(null, Typeface.BOLD);
        }

        return textView;
    }

    private TableRow createTableRow() {
        TableRow tableRow = new TableRow(getLifescaleActivity());
        // 3dp of top and bottom padding, converted to pixels for the current screen.
        tableRow.setPadding(0, lifescaleApp.convDPtoPX(3), 0, lifescaleApp.convDPtoPX(3));
        return tableRow;
    }

    /**
     * The header has "Date", an empty cell above the time column, then one title per data type,
     * including non-editable ones.
     */
    private void drawTableHeader(List<DataType> dataTypes) {
        TableRow tableRow = createTableRow();

        TextView textView = setupDateField(true);
        textView.setText("Date");
        tableRow.addView(textView);

        textView = setupDateField(true);
        textView.setText("");
        tableRow.addView(textView);

        for (DataType dataType : dataTypes) {
            textView = setupDataField(true);
            // Titles go through subString with bounds 0 and 10 to keep columns narrow.
            textView.setText(StringUtils.subString(dataType.title, 0, 10));
            tableRow.addView(textView);
        }

        readingsTable.addView(tableRow);
    }
}
