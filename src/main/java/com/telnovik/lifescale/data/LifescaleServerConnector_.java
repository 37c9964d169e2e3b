/*
 * Generated singleton holder: getInstance_ creates one instance on first call, bound to the
 * application context, and injects the data provider and API converter. The view-change notifier
 * is set to null during construction and restored afterwards.
 */
package com.telnovik.lifescale.data;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LifescaleServerConnector_
    extends LifescaleServerConnector
{

    private Context context_;
    private static LifescaleServerConnector_ instance_;

    private LifescaleServerConnector_(Context context) {
        context_ = context;
    }

    public static LifescaleServerConnector_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // Keeps the application context, not the context passed in, so the long-lived instance
            // holds no reference to the caller's context.
            instance_ = new LifescaleServerConnector_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        dataProvider = LifescaleDataProvider_.getInstance_(context_);
        apiConverter = ApiConverter_.getInstance_(context_);
    }

}
