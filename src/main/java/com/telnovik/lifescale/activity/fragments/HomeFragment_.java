/*
 * Binds HomeFragment to its layout and beans through the view library's notifier. onCreate
 * registers this fragment as a view-change listener and fetches the data provider. onCreateView
 * supplies the content view, and onViewCreated then fires onViewChanged, which looks up the
 * timeline and tools views, attaches four click handlers and finally calls afterViews. Views are
 * searched only inside contentView_, so every lookup returns null until onCreateView has run.
 */
package com.telnovik.lifescale.activity.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telnovik.lifescale.R;
import com.telnovik.lifescale.data.LifescaleDataProvider_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that inflates HomeFragment's layout, injects its data provider and views and wires its
 * clicks.
 */
public final class HomeFragment_
    extends HomeFragment
    implements HasViews, OnViewChangedListener
{
    /**
     * Notifier owned by this fragment; only listeners registered while it is the current notifier
     * receive the notifyViewChanged call made in onViewCreated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this fragment's notifier the current one so the registration inside init_ lands on
        // it, and keeps the previous one so it can be restored after super.onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so dataProvider is already assigned when the parent's
        // onCreate executes.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        dataProvider = LifescaleDataProvider_.getInstance_(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // A non-null view from the parent takes priority; the home layout is inflated only when
        // the parent returns null, with attachToRoot false because the fragment host adds the view
        // to container itself.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.home, container, false);
        }
        return contentView_;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires only after super.onViewCreated, calling onViewChanged with this fragment as the
        // view source.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: the caller's declared type decides T, so a view of another type fails
        // with ClassCastException at the caller's assignment, not here.
        return (T) (contentView_ == null ? null : contentView_.findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        toolsTable = hasViews.internalFindViewById(R.id.toolsTable);
        deleteEverythingButton = hasViews.internalFindViewById(R.id.deleteEverything);
        timelineLayout = hasViews.internalFindViewById(R.id.timelineLayout);
        timelineTitle = hasViews.internalFindViewById(R.id.timelineTitleView);
        timelineImage = hasViews.internalFindViewById(R.id.timelineImageView);
        // Results and entry stay local because they are needed only to attach listeners.
        View results = hasViews.internalFindViewById(R.id.ResultsButton);
        View entry = hasViews.internalFindViewById(R.id.EntryButton);
        // Each listener is attached only when its view exists in the inflated layout; a missing id
        // leaves that click unwired without any error.
        if (results != null) {
            results.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HomeFragment_.this.viewResults();
                }
            });
        }
        if (entry != null) {
            entry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HomeFragment_.this.enterData();
                }
            });
        }
        if (deleteEverythingButton != null) {
            deleteEverythingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HomeFragment_.this.deleteEverything();
                }
            });
        }
        if (timelineImage != null) {
            timelineImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HomeFragment_.this.timelineClick();
                }
            });
        }
        // Called last so afterViews sees every field above already assigned.
        afterViews();
    }
}
