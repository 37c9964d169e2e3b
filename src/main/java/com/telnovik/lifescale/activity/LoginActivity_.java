/*
 * Turns LoginActivity into a working login screen. init_ fills inputManager from the input-method
 * system service and fills the server connector and data provider. setContentView(R.layout.login)
 * then triggers onViewChanged, which stores the drawer button and both inputs, maps the two
 * buttons to signupTouched and saveTouched, and calls afterViews. checkCredentials and
 * credentialsChecked are overridden so that each call returns at once: the first runs the
 * superclass body on a worker thread, and the second posts it to the main thread with the same
 * arguments. The intent builder remembers a fragment, when given one, to choose how the activity
 * is started.
 */
package com.telnovik.lifescale.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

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
 * Subclass that injects LoginActivity's beans, input manager and views, wires the two buttons its
 * @Click annotations name by number, and moves the credential check off the UI thread and its
 * result back onto it. Start it through intent(), from a context or a fragment.
 */
public final class LoginActivity_
    extends LoginActivity
    implements HasViews, OnViewChangedListener
{
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier swap wraps init_ and super.onCreate, so the registration in init_ goes to
        // this activity's notifier. It is undone before setContentView fires it.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.login);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // getSystemService works here because init_ runs from onCreate, after the activity already
        // has its base context.
        inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        serverConnector = LifescaleServerConnector_.getInstance_(this);
        dataProvider = LifescaleDataProvider_.getInstance_(this);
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

    public static IntentBuilder_ intent(Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        drawerButton = hasViews.internalFindViewById(R.id.drawerButton);
        usernameInput = hasViews.internalFindViewById(R.id.LoginInput);
        passwordInput = hasViews.internalFindViewById(R.id.PasswordInput);
        // These two buttons are looked up by their numeric ids exactly as written rather than
        // through R.id names. If the layout lacks either id, that button stays without a listener.
        View signup = hasViews.internalFindViewById(2131492993);
        View login = hasViews.internalFindViewById(2131492994);
        if (signup != null) {
            signup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LoginActivity_.this.signupTouched();
                }
            });
        }
        if (login != null) {
            login.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LoginActivity_.this.saveTouched();
                }
            });
        }
        afterViews();
    }

    @Override
    void credentialsChecked(final Response response, final boolean credentialsOK) {
        // Both arguments are captured as finals, and the superclass method runs later on the main
        // thread. The caller therefore cannot rely on its effects when this method returns.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                LoginActivity_.super.credentialsChecked(response, credentialsOK);
            }
        }, 0L);
    }

    @Override
    void checkCredentials() {
        // Returns before the check happens. The superclass body runs on a worker thread, and any
        // Throwable it throws is handed to the default uncaught-exception handler together with
        // that thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    LoginActivity_.super.checkCredentials();
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Started from a fragment, the fragment starts the activity so a result would come back to it.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<IntentBuilder_>
    {
        /**
         * Null when the builder is made from a context. It is set only by the fragment constructor
         * and decides which branch startForResult takes.
         */
        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, LoginActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The builder's context is whatever the fragment's getActivity() returns at this
            // moment, so the fragment needs a host activity when intent(fragment) is called.
            super(fragment.getActivity(), LoginActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Only the fragment path passes requestCode on. From a plain context the code is
            // dropped and startActivity is used.
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
            return new PostActivityStarter(context);
        }
    }
}
