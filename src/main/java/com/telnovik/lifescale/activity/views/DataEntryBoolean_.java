/*
 * Inflates the boolean data-entry layout into the view and hands its checkbox to DataEntryBoolean.
 * The constructor registers the object as a listener on its own notifier. build() then calls
 * onFinishInflate, which inflates the layout and fires that notifier, so onViewChanged binds the
 * checkbox and only then calls afterViews. Because inflation and binding happen at that point,
 * anything that needs the checkbox must wait until build() returns or the framework has called
 * onFinishInflate.
 */
package com.telnovik.lifescale.activity.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.telnovik.lifescale.R;
import com.telnovik.lifescale.data.modal.DataType;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that inflates data_entry_boolean into DataEntryBoolean and binds its views. Create
 * instances through build().
 */
public final class DataEntryBoolean_
        extends DataEntryBoolean
        implements HasViews, OnViewChangedListener {

    /**
     * Set on the first onFinishInflate so that a second call, from build() and the framework both,
     * neither inflates the layout twice nor rebinds and reruns afterViews.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public DataEntryBoolean_(Context context, AttributeSet attrs, DataType dataType) {
        super(context, attrs, dataType);
        init_();
    }

    /**
     * Calling onFinishInflate here does for code-built instances what XML inflation would do, so
     * the returned view is already inflated and bound.
     */
    public static DataEntryBoolean build(Context context, AttributeSet attrs, DataType dataType) {
        DataEntryBoolean_ instance = new DataEntryBoolean_(context, attrs, dataType);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Passing this as the root adds the layout's children directly to this view.
            inflate(getContext(), R.layout.data_entry_boolean, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // registerOnViewChangedListener adds to whichever notifier is current, so this one is
        // swapped in for the call and the previous one restored afterwards, leaving other views
        // under construction unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The checkbox must be assigned before afterViews, which may use it.
        checkbox = hasViews.internalFindViewById(R.id.value);
        afterViews();
    }
}
