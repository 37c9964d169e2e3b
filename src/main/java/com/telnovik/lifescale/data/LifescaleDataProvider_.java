/*
 * Lazily builds the singleton LifescaleDataProvider: the first getInstance_ call creates it on the
 * application context, sets up preferences and context, then calls init; later calls return the
 * same instance.
 */
package com.telnovik.lifescale.data;

import android.content.Context;

import com.telnovik.lifescale.beans.LifescalePrefs_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LifescaleDataProvider_
    extends LifescaleDataProvider
{
    private Context context_;
    private static LifescaleDataProvider_ instance_;

    private LifescaleDataProvider_(Context context) {
        context_ = context;
    }

    public static LifescaleDataProvider_ getInstance_(Context context) {
        if (instance_ == null) {
            // The view-change notifier is cleared while the bean is built, then restored.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new LifescaleDataProvider_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        settings = new LifescalePrefs_(context_);
        context = context_;
        init();
    }

}
