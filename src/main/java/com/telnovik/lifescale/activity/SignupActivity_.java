/*
 * Makes SignupActivity usable. init_ fills dataProvider and serverConnector, then
 * setContentView(R.layout.signup) fires onViewChanged. onViewChanged stores the three inputs, the
 * terms text, the web view, the drawer button and the standard and terms containers. Taps on the
 * terms text go to agreementTextClicked, the back button goes to backButton and the signup button
 * goes to signupClicked, after which afterViews runs. doSignup carries name, e-mail and password
 * to a worker thread for the superclass body, and handleResponse posts the superclass body back to
 * the main thread.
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
 * Subclass that injects SignupActivity's beans and views, wires its clicks and moves the signup
 * call off the UI thread and its result back onto it.
 */
public final class SignupActivity_
    extends SignupActivity
    implements HasViews, OnViewChangedListener
{
    /**
     * Holds the listener registered in init_. It is fired when setContentView puts the signup
     * layout in place.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installing this notifier before init_ is what makes the registration there belong to
        // this activity. Restoring it after super.onCreate ends that window.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.signup);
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
        emailInput = hasViews.internalFindViewById(R.id.emailInput);
        passwordInput = hasViews.internalFindViewById(R.id.passwordInput);
        fullNameInput = hasViews.internalFindViewById(R.id.fullNameInput);
        // tosAgreementText is both a stored field and a click source. The listener is attached
        // below through the same field, guarded against a missing view.
        tosAgreementText = hasViews.internalFindViewById(R.id.tosAgreementText);
        webView = hasViews.internalFindViewById(R.id.webView);
        drawerButton = hasViews.internalFindViewById(R.id.drawerButton);
        standardView = hasViews.internalFindViewById(R.id.standardView);
        termsAndConditionsView = hasViews.internalFindViewById(R.id.termsAndConditionsView);
        View back = hasViews.internalFindViewById(R.id.backButton);
        View signup = hasViews.internalFindViewById(R.id.signupButton);
        // Any of the three clickable views may be absent from the layout, in which case its
        // handler is never attached.
        if (tosAgreementText != null) {
            tosAgreementText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SignupActivity_.this.agreementTextClicked();
                }
            });
        }
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SignupActivity_.this.backButton();
                }
            });
        }
        if (signup != null) {
            signup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SignupActivity_.this.signupClicked();
                }
            });
        }
        // Called after every field is assigned and every listener is set.
        afterViews();
    }

    @Override
    void handleResponse(final Response response) {
        // The response is captured as a final, and the superclass method runs later on the main
        // thread. The caller returns before that happens.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SignupActivity_.super.handleResponse(response);
            }
        }, 0L);
    }

    @Override
    void doSignup(final String fullName, final String email, final String password) {
        // All three strings are captured when the call is made, and the call returns before the
        // superclass body runs on the worker. Any Throwable from that body goes to the default
        // uncaught-exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    SignupActivity_.super.doSignup(fullName, email, password);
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
            super(context, SignupActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The requestCode argument is not used, and a plain startActivity is made.
            context.startActivity(intent, lastOptions);
            return new PostActivityStarter(context);
        }
    }
}
