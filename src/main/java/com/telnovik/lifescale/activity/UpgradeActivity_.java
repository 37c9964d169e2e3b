/*
 * Drives UpgradeActivity through its upgrade screen. init_ fills dataProvider and serverConnector
 * before the superclass onCreate, and setContentView(R.layout.upgrading_app) then calls
 * onViewChanged. No views are looked up or wired, so onViewChanged only passes control to
 * afterViews. startUpgrade is overridden so that its superclass body runs on a worker thread while
 * the caller returns at once.
 */
package com.telnovik.lifescale.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.telnovik.lifescale.R;
import com.telnovik.lifescale.data.LifescaleDataProvider_;
import com.telnovik.lifescale.data.LifescaleServerConnector_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that injects UpgradeActivity's beans, sets its layout and runs startUpgrade off the UI
 * thread. finishedUpgrade carries the support-library marker only, so it is not overridden here.
 */
public final class UpgradeActivity_
    extends UpgradeActivity
    implements HasViews, OnViewChangedListener
{
    /**
     * Fired by setContentView, and its only listener is the one registered in init_.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap must surround both init_ and super.onCreate so that the registration stays with
        // this activity. The previous notifier is then put back.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.upgrading_app);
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
        // Nothing is taken from the layout, so afterViews is the only step. It still runs only
        // after setContentView has put the layout in place.
        afterViews();
    }

    @Override
    void startUpgrade() {
        // The call returns at once, and the superclass upgrade runs on a worker. A Throwable it
        // throws is passed to the default uncaught-exception handler with that thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    UpgradeActivity_.super.startUpgrade();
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
            super(context, UpgradeActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // requestCode is ignored here, so no result is delivered back.
            context.startActivity(intent, lastOptions);
            return new PostActivityStarter(context);
        }
    }
}
