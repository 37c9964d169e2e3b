/*
 * Gives InitialActivity its screen and routes its signup and login buttons to signupTouched and
 * loginTouched. onCreate installs this instance's notifier while init_ registers the activity as
 * its own view listener and while the superclass onCreate runs. It then puts the previous notifier
 * back and sets R.layout.initial. The overridden setContentView then fires onViewChanged, which
 * finds the two buttons and attaches their listeners. The static intent builder starts the
 * activity from any context.
 */
package com.telnovik.lifescale.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.telnovik.lifescale.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that sets InitialActivity's layout and wires its two buttons. Start it through
 * intent().
 */
public final class InitialActivity_
    extends InitialActivity
    implements HasViews, OnViewChangedListener
{
    /**
     * Holds the listeners registered while it was installed in onCreate. setContentView notifies
     * it once the layout is in place.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap must wrap both init_ and super.onCreate so that registrations made by either
        // land in this notifier. Restoring the previous one afterwards keeps later registrations
        // from landing here.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.initial);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // This is an unchecked cast, so the caller's T decides the type. A wrong type fails with
        // ClassCastException where the result is assigned, and an id missing from the layout gives
        // null.
        return (T) findViewById(id);
    }

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        View signup = hasViews.internalFindViewById(R.id.InitialSignup);
        View login = hasViews.internalFindViewById(R.id.InitialLogin);
        // A button missing from the layout is left without a listener instead of causing a
        // failure.
        if (signup != null) {
            signup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    InitialActivity_.this.signupTouched();
                }
            });
        }
        if (login != null) {
            login.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    InitialActivity_.this.loginTouched();
                }
            });
        }
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<IntentBuilder_>
    {
        public IntentBuilder_(Context context) {
            super(context, InitialActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // requestCode is not used here. The activity is started with startActivity, so no
            // result comes back to the caller.
            context.startActivity(intent, lastOptions);
            return new PostActivityStarter(context);
        }
    }
}
