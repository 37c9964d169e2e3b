/*
 * Adds view binding and thread handoffs to SettingsFragment. onCreate registers this fragment on
 * its own notifier and sets the data provider and server connector. onViewChanged, fired from
 * onViewCreated, binds the profile inputs, wires save, birth date and change password, and calls
 * afterViews. Three overrides change where the parent's methods run: validateChanges moves to a
 * background task, while changesUploaded and delayReturn are posted to the UI thread, so calling
 * them from a background thread still runs the parent's code on the UI thread.
 */
package com.telnovik.lifescale.activity.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telnovik.lifescale.R;
import com.telnovik.lifescale.data.LifescaleDataProvider_;
import com.telnovik.lifescale.data.LifescaleServerConnector_;
import com.telnovik.lifescale.data.modal.Account;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that inflates SettingsFragment's layout, injects its beans and views, wires its three
 * buttons and moves the e-mail check off the UI thread; delayReturn waits 1.5 seconds.
 */
public final class SettingsFragment_
    extends SettingsFragment
    implements HasViews, OnViewChangedListener
{
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Both beans get set in init_ while this fragment's notifier is current, before the
        // parent's onCreate runs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        dataProvider = LifescaleDataProvider_.getInstance_(getActivity());
        serverConnector = LifescaleServerConnector_.getInstance_(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Inflated with attachToRoot false; the fragment host attaches the view.
            contentView_ = inflater.inflate(R.layout.settings, container, false);
        }
        return contentView_;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) (contentView_ == null ? null : contentView_.findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // These nine fields are assigned without checks; an id missing from the settings layout
        // leaves its field null.
        firstNameInput = hasViews.internalFindViewById(R.id.firstNameInput);
        lastNameInput = hasViews.internalFindViewById(R.id.lastNameInput);
        maleRadioButton = hasViews.internalFindViewById(R.id.maleRadioButton);
        femaleRadioButton = hasViews.internalFindViewById(R.id.femaleRadioButton);
        weeklyEmailCheckBox = hasViews.internalFindViewById(R.id.weeklyEmailCheckbox);
        heightSpinner = hasViews.internalFindViewById(R.id.heightSpinner);
        emailInput = hasViews.internalFindViewById(R.id.emailInput);
        phoneInput = hasViews.internalFindViewById(R.id.phoneInput);
        birthDateButton = hasViews.internalFindViewById(R.id.birthDateButton);
        // save and changePassword are locals used only for their listeners, whereas
        // birthDateButton is kept in a field.
        View save = hasViews.internalFindViewById(R.id.saveButton);
        View changePassword = hasViews.internalFindViewById(R.id.changePasswordButton);
        if (save != null) {
            save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SettingsFragment_.this.save();
                }
            });
        }
        // The birth date button is both kept as a field and forwards its clicks to
        // birthDateButton().
        if (birthDateButton != null) {
            birthDateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SettingsFragment_.this.birthDateButton();
                }
            });
        }
        if (changePassword != null) {
            changePassword.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SettingsFragment_.this.changePassword();
                }
            });
        }
        afterViews();
    }

    @Override
    void changesUploaded(final boolean success, final String errorMessage) {
        // Posts the parent's changesUploaded to the UI thread with no delay; success and
        // errorMessage are captured as finals for the runnable.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SettingsFragment_.super.changesUploaded(success, errorMessage);
            }
        }, 0L);
    }

    @Override
    void delayReturn() {
        // Posts the parent's delayReturn with a 1500 ms delay; this call returns at once and the
        // parent's body runs on the UI thread after the wait.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SettingsFragment_.super.delayReturn();
            }
        }, 1500L);
    }

    @Override
    void validateChanges(final Account account) {
        // Runs the parent's validateChanges on a background task with no delay, so this method
        // returns immediately and any view work from it has to go through the posted methods
        // above.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                // Any Throwable from the validation is handed with the current background thread
                // to the default uncaught-exception handler, so failures are not lost inside the
                // executor.
                try {
                    SettingsFragment_.super.validateChanges(account);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }
}
