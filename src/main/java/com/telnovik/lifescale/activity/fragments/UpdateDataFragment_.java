/*
 * Gives UpdateDataFragment its beans and its thread handling. onCreate registers this fragment on
 * its own notifier and sets the data provider and server connector, and onViewChanged binds no
 * views but calls afterViews. runLifescaleUpdater runs the parent's updater on a background task.
 * updateProgress, finishedDownload and delayReturn post the parent's versions to the UI thread, so
 * calls to them from a background thread still reach the views on the UI thread.
 */
package com.telnovik.lifescale.activity.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telnovik.lifescale.R;
import com.telnovik.lifescale.data.LifescaleDataProvider_;
import com.telnovik.lifescale.data.LifescaleServerConnector_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that inflates UpdateDataFragment's layout, injects its beans, runs the updater off the
 * UI thread and posts its progress and result back onto it; delayReturn waits two seconds.
 */
public final class UpdateDataFragment_
    extends UpdateDataFragment
    implements HasViews, OnViewChangedListener
{
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Assigns both beans before the parent's onCreate, while this fragment's notifier is
        // current.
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
            contentView_ = inflater.inflate(R.layout.updating_data, container, false);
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
        // No view fields are looked up; the callback only starts afterViews once the view exists.
        afterViews();
    }

    @Override
    public void updateProgress(final int download) {
        // download is captured as final so the runnable can pass it to the parent on the UI thread
        // without delay.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                UpdateDataFragment_.super.updateProgress(download);
            }
        }, 0L);
    }

    @Override
    public void finishedDownload(final boolean success, final String error) {
        // Result flag and error text are passed unchanged to the parent's finishedDownload on the
        // UI thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                UpdateDataFragment_.super.finishedDownload(success, error);
            }
        }, 0L);
    }

    @Override
    public void delayReturn() {
        // Waits 2000 ms before the parent's delayReturn runs on the UI thread; the caller is not
        // blocked.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                UpdateDataFragment_.super.delayReturn();
            }
        }, 2000L);
    }

    @Override
    public void runLifescaleUpdater() {
        // Starts the parent's updater on a background task with no delay; this call returns before
        // the update finishes.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    UpdateDataFragment_.super.runLifescaleUpdater();
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }
}
