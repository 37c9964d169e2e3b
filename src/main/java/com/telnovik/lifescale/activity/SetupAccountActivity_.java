/*
 * Connects SetupAccountActivity to R.layout.setup_account and splits its save into a worker step
 * and a main-thread step. Before the superclass onCreate, init_ registers for view callbacks and
 * fills dataProvider and serverConnector. setContentView then drives onViewChanged, which stores
 * the title, drawer button, age group, both spinners, both radio buttons and the weekly-email
 * check box, maps Next to nextTouched and calls afterViews. saveChanges hands the Account to a
 * worker thread, and finishedSave carries the success flag and message back to the main thread.
 */
package com.telnovik.lifescale.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.telnovik.lifescale.R;
import com.telnovik.lifescale.data.LifescaleDataProvider_;
import com.telnovik.lifescale.data.LifescaleServerConnector_;
import com.telnovik.lifescale.data.modal.Account;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that injects SetupAccountActivity's beans and views, wires Next and moves the save off
 * the UI thread and its result back onto it.
 */
public final class SetupAccountActivity_
    extends SetupAccountActivity
    implements HasViews, OnViewChangedListener
{
    /**
     * Collects the view listener registered in init_. The overridden setContentView fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping before init_ and restoring after super.onCreate keeps this activity's
        // registration out of any other notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.setup_account);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        dataProvider = LifescaleDataProvider_.getInstance_(this);
        serverConnector = LifescaleServerConnector_.getInstance_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup yields null if its id is missing from the layout. Only the Next button is
        // checked for null before it is used here.
        pageTitle = hasViews.internalFindViewById(R.id.pageTitle);
        drawerButton = hasViews.internalFindViewById(R.id.drawerButton);
        ageGroup = hasViews.internalFindViewById(R.id.ageGroup);
        ageSpinner = hasViews.internalFindViewById(R.id.ageSpinner);
        heightSpinner = hasViews.internalFindViewById(R.id.heightSpinner);
        maleRadioButton = hasViews.internalFindViewById(R.id.maleRadioButton);
        femaleRadioButton = hasViews.internalFindViewById(R.id.femaleRadioButton);
        weeklyEmailCheckBox = hasViews.internalFindViewById(R.id.weeklyEmailCheckbox);
        View next = hasViews.internalFindViewById(R.id.nextButton);
        if (next != null) {
            next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SetupAccountActivity_.this.nextTouched();
                }
            });
        }
        // Runs last, so afterViews sees all eight stored views and the wired Next button.
        afterViews();
    }

    @Override
    void finishedSave(final boolean success, final String msg) {
        // Both values are captured as finals and passed unchanged to the superclass once the main
        // thread runs the task.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SetupAccountActivity_.super.finishedSave(success, msg);
            }
        }, 0L);
    }

    @Override
    void saveChanges(final Account account) {
        // The Account reference is captured rather than a copy, so changes made to that object
        // before the worker runs are seen by the save. Any Throwable goes to the default
        // uncaught-exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    SetupAccountActivity_.super.saveChanges(account);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<IntentBuilder_>
    {
        public IntentBuilder_(Context context) {
            super(context, SetupAccountActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // requestCode plays no part, because the activity is started with startActivity.
            context.startActivity(intent, lastOptions);
            return new PostActivityStarter(context);
        }
    }
}
