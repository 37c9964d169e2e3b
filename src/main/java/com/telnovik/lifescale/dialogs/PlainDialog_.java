/*
 * Gives the PlainDialog fragment its default plain_dialog content and binds the text label.
 * onCreate registers the fragment on its own notifier. onCreateView keeps the superclass's view or
 * inflates the layout. onViewCreated fires the notifier, so onViewChanged looks the label up
 * inside contentView_ and then calls afterViews. The label is therefore only available from
 * onViewCreated onward.
 */
package com.telnovik.lifescale.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telnovik.lifescale.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that gives PlainDialog its plain_dialog content and binds the text view.
 */
public final class PlainDialog_
    extends PlainDialog
    implements HasViews, OnViewChangedListener
{
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Holds the view from onCreateView, and view lookups search only inside it.
     */
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier stays swapped in across super.onCreate as well, so registrations made
        // during it go to this fragment's notifier, and the previous notifier is restored
        // afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view from the superclass wins, and the default layout is inflated only when it returns
        // null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // attachToRoot is false because the fragment framework adds the returned view to the
            // container itself.
            contentView_ = inflater.inflate(R.layout.plain_dialog, container, false);
        }
        return contentView_;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fired after super.onViewCreated, so the label is bound once the view is fully created.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView has produced a view.
        return (T) (contentView_ == null ? null : contentView_.findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        label = hasViews.internalFindViewById(R.id.dialogText);
        // afterViews runs with the label already assigned.
        afterViews();
    }
}
