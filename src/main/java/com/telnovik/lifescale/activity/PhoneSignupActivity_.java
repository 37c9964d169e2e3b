/*
 * Wires PhoneSignupActivity to R.layout.phone_signup2 and runs its phone check as a two-step round
 * trip. init_ fills dataProvider and serverConnector before the superclass onCreate.
 * setContentView then triggers onViewChanged, which stores phoneInput, sends the skip button to
 * skip and the validate button to validatePhone, and finally calls afterViews. doValidatePhone
 * runs the superclass body on a worker thread, and phoneValidationDone posts the superclass body
 * to the main thread, so the response reaches code that may touch views on the right thread.
 */
package com.telnovik.lifescale.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.telnovik.lifescale.R;
import com.telnovik.lifescale.data.LifescaleDataProvider_;
import com.telnovik.lifescale.data.LifescaleServerConnector_;
import com.telnovik.lifescale.data.api.response.Response;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that injects PhoneSignupActivity's beans and views, wires its buttons and moves the
 * validation call off the UI thread and its result back onto it.
 */
public final class PhoneSignupActivity_
    extends PhoneSignupActivity
    implements HasViews, OnViewChangedListener
{
    /**
     * Receives the registration made in init_ and is fired by setContentView.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registrations made during init_ and super.onCreate go to this notifier only because it
        // is installed first. The previous one is restored before the layout is set.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.phone_signup2);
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
        phoneInput = hasViews.internalFindViewById(R.id.phoneInput);
        View skip = hasViews.internalFindViewById(R.id.phoneSkipButton);
        View validate = hasViews.internalFindViewById(R.id.phoneValidateButton);
        // Either button may be absent from the layout, and then it simply has no click handler.
        if (skip != null) {
            skip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PhoneSignupActivity_.this.skip();
                }
            });
        }
        if (validate != null) {
            validate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PhoneSignupActivity_.this.validatePhone();
                }
            });
        }
        // Runs after phoneInput is stored and both buttons are wired, so afterViews can use them.
        afterViews();
    }

    @Override
    void phoneValidationDone(final Response response) {
        // The response reference is captured as is and handed to the superclass on the main
        // thread. This call itself returns without waiting.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                PhoneSignupActivity_.super.phoneValidationDone(response);
            }
        }, 0L);
    }

    @Override
    void doValidatePhone(final String cellNumber) {
        // cellNumber is captured when the call is made, and the call returns at once. Any
        // Throwable from the superclass body goes to the default uncaught-exception handler
        // instead of escaping the worker.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    PhoneSignupActivity_.super.doValidatePhone(cellNumber);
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
            super(context, PhoneSignupActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // requestCode is not used, and the activity is started without a result.
            context.startActivity(intent, lastOptions);
            return new PostActivityStarter(context);
        }
    }
}
