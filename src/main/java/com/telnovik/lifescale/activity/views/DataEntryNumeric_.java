/*
 * Inflates the numeric data-entry layout and binds its label, value field and units views into
 * DataEntryNumeric. The constructor only registers the listener on the view's own notifier.
 * build(), or the framework, calls onFinishInflate, which inflates the layout once and fires the
 * notifier. onViewChanged then assigns all three views before afterViews runs, so afterViews sees
 * none of them null.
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
 * Subclass that inflates data_entry_numeric into DataEntryNumeric and binds its views. Create
 * instances through build().
 */
public final class DataEntryNumeric_
        extends DataEntryNumeric
        implements HasViews, OnViewChangedListener {

    /**
     * Guards against a repeat onFinishInflate, for example build() followed by a framework call,
     * which would add a second copy of the layout's children.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public DataEntryNumeric_(Context context, AttributeSet attrs, DataType dataType) {
        super(context, attrs, dataType);
        init_();
    }

    /**
     * Returns the view already inflated, with afterViews already run.
     */
    public static DataEntryNumeric build(Context context, AttributeSet attrs, DataType dataType) {
        DataEntryNumeric_ instance = new DataEntryNumeric_(context, attrs, dataType);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.data_entry_numeric, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps in this view's notifier only for the registration, then restores the previous one
        // for whatever else is being built.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: a caller that expects the wrong view type fails only when it uses the
        // result.
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // All three lookups finish before afterViews, and a missing id leaves its field null.
        labelView = hasViews.internalFindViewById(R.id.label);
        editTextValue = hasViews.internalFindViewById(R.id.value);
        unitsView = hasViews.internalFindViewById(R.id.units);
        afterViews();
    }
}
