/*
 * Turns DataEntryFragment into a complete data-entry screen. onCreate installs this fragment's
 * notifier while init_ registers for view callbacks, reads the defaultMeasurement argument and
 * fills lifescaleApp, dataProvider and serverConnector. The view is made later in onCreateView,
 * and onViewCreated fires onViewChanged, which stores the layout, spinner, date and time fields,
 * save button and readings table, wires them and calls afterViews. uploadReading,
 * downloadMeasurementsAndSetup and setupReadings run their superclass bodies on worker threads,
 * while uploadFinished and drawReadings post theirs to the main thread. FragmentBuilder_ stores
 * arguments under DEFAULT_MEASUREMENT_ARG before the fragment exists.
 */
package com.telnovik.lifescale.activity.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.telnovik.lifescale.R;
import com.telnovik.lifescale.application.LifescaleApp_;
import com.telnovik.lifescale.data.LifescaleDataProvider_;
import com.telnovik.lifescale.data.LifescaleServerConnector_;
import com.telnovik.lifescale.data.api.response.Response;
import com.telnovik.lifescale.data.modal.Measurement;
import com.telnovik.lifescale.data.modal.MeasurementReading;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that inflates DataEntryFragment's layout, injects its beans, views and
 * defaultMeasurement argument, wires its clicks and spinner, and moves its network and database
 * work off the UI thread and the drawing back onto it. Create instances with new or builder().
 */
public final class DataEntryFragment_
    extends DataEntryFragment
    implements HasViews, OnViewChangedListener
{
    /**
     * FragmentBuilder_.defaultMeasurement writes this key and injectFragmentArguments_ reads it,
     * so both must use this one constant.
     */
    public static final String DEFAULT_MEASUREMENT_ARG = "defaultMeasurement";

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Null until onCreateView runs, and internalFindViewById searches only inside this view.
     */
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // No layout is set here, unlike in an activity. onViewChanged waits for onViewCreated,
        // when the view exists.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Arguments are read here as well as in setArguments, so the field matches the bundle
        // present at onCreate.
        injectFragmentArguments_();
        lifescaleApp = LifescaleApp_.getInstance();
        // By onCreate the fragment has a host activity, which the beans receive as their context.
        dataProvider = LifescaleDataProvider_.getInstance_(getActivity());
        serverConnector = LifescaleServerConnector_.getInstance_(getActivity());
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        // Injecting on every setArguments keeps the field in step with the newest bundle. For
        // example, build() calls setArguments, so defaultMeasurement is set before onCreate.
        injectFragmentArguments_();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // A null bundle, or one without the key, leaves defaultMeasurement as it was. A later
        // bundle without the key therefore does not clear an earlier value.
        if (args_ != null && args_.containsKey(DEFAULT_MEASUREMENT_ARG)) {
            defaultMeasurement = args_.getString(DEFAULT_MEASUREMENT_ARG);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the superclass is used as is. Only when the superclass returns null
        // is R.layout.data_entry inflated.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // attachToRoot is false because the fragment machinery adds the returned view to the
            // container itself.
            contentView_ = inflater.inflate(R.layout.data_entry, container, false);
        }
        return contentView_;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView has stored contentView_, so every lookup in onViewChanged
        // searches the real view.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Before onCreateView, every lookup yields null instead of throwing.
        return (T) (contentView_ == null ? null : contentView_.findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        dataEntryLayout = hasViews.internalFindViewById(R.id.DataEntryLayout);
        dataTypesSpinner = hasViews.internalFindViewById(R.id.DataEntryTypes);
        newDataDate = hasViews.internalFindViewById(R.id.NewDataDate);
        newDataTime = hasViews.internalFindViewById(R.id.NewDataTime);
        saveButton = hasViews.internalFindViewById(R.id.SaveButton);
        readingsTable = hasViews.internalFindViewById(R.id.readingsTable);
        if (newDataDate != null) {
            newDataDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DataEntryFragment_.this.newDataDateClick();
                }
            });
        }
        if (newDataTime != null) {
            newDataTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DataEntryFragment_.this.newDataTimeClick();
                }
            });
        }
        if (saveButton != null) {
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DataEntryFragment_.this.saveClicked();
                }
            });
        }
        // Selecting an item passes true and the item cast to Measurement. Clearing the selection
        // passes false and null, so selectedDataType sees a null measurement whenever the flag is
        // false.
        if (dataTypesSpinner != null) {
            dataTypesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    DataEntryFragment_.this.selectedDataType(true, (Measurement) parent.getAdapter().getItem(position));
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    DataEntryFragment_.this.selectedDataType(false, null);
                }
            });
        }
        // Runs after all six views are stored and the four listeners attached.
        afterViews();
    }

    @Override
    void uploadFinished(final Response response) {
        // The response is captured as a final, and the superclass body runs later on the main
        // thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                DataEntryFragment_.super.uploadFinished(response);
            }
        }, 0L);
    }

    @Override
    void drawReadings(final Measurement measurement, final List<MeasurementReading> readings) {
        // The list reference is handed over as is, so changes made to that list before the main
        // thread runs the task are visible to drawReadings.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                DataEntryFragment_.super.drawReadings(measurement, readings);
            }
        }, 0L);
    }

    @Override
    void uploadReading() {
        // Returns at once, and the superclass upload runs on a worker. Any Throwable goes to the
        // default uncaught-exception handler, and the two methods below use the same wrapping.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    DataEntryFragment_.super.uploadReading();
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void downloadMeasurementsAndSetup(final Measurement measurement) {
        // measurement is captured when the call is made. The superclass body then runs on a worker
        // thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    DataEntryFragment_.super.downloadMeasurementsAndSetup(measurement);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void setupReadings(final Measurement measurement) {
        // Runs the superclass body with the captured measurement off the calling thread, and
        // returns immediately.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    DataEntryFragment_.super.setupReadings(measurement);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, DataEntryFragment>
    {
        @Override
        public DataEntryFragment build() {
            // The subclass is created so that its injection applies. Calling setArguments sets
            // defaultMeasurement at once: builder().defaultMeasurement(m).build() leaves the field
            // equal to m before the fragment is attached.
            DataEntryFragment_ fragment_ = new DataEntryFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ defaultMeasurement(String defaultMeasurement) {
            // Writes into the builder's args bundle. Repeated calls overwrite the entry, so
            // build() injects the last value given.
            args.putString(DEFAULT_MEASUREMENT_ARG, defaultMeasurement);
            return this;
        }
    }
}
