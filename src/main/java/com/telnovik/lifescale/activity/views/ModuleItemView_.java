/*
 * Builds the drawer row view: it inflates drawer_list_item and binds the module icon and name. The
 * constructor registers the listener and also fetches the data provider, so dataProvider is set
 * before the layout exists. build() triggers the single inflation through onFinishInflate, which
 * fires the notifier that assigns the two views. Unlike the data-entry views, no afterViews step
 * follows, so filling the row is left to code that uses the bound fields.
 */
package com.telnovik.lifescale.activity.views;

import android.content.Context;
import android.view.View;

import com.telnovik.lifescale.R;
import com.telnovik.lifescale.data.LifescaleDataProvider_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that inflates drawer_list_item into ModuleItemView, binds its views and injects the
 * data provider. Create instances through build().
 */
public final class ModuleItemView_
        extends ModuleItemView
        implements HasViews, OnViewChangedListener {

    /**
     * Makes onFinishInflate inflate and bind only on its first call.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ModuleItemView_(Context context) {
        super(context);
        init_();
    }

    /**
     * Returns a row that is already inflated and bound, ready for the adapter to fill.
     */
    public static ModuleItemView build(Context context) {
        ModuleItemView_ instance = new ModuleItemView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.drawer_list_item, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The provider is set while the notifier is still swapped in, before the view is inflated.
        dataProvider = LifescaleDataProvider_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Only the two fields are assigned here, and nothing runs after them.
        moduleIcon = hasViews.internalFindViewById(R.id.moduleIcon);
        moduleName = hasViews.internalFindViewById(R.id.moduleName);
    }
}
