/*
 * Connects ResultsFragment to the results layout. onCreate registers the fragment on its own
 * view-change notifier and sets the application and data provider, and onCreateView returns the
 * parent's view or inflates the results layout. onViewCreated then triggers onViewChanged, which
 * binds seven report kinds, each as an image, a text view and a bubble, plus the empty-state
 * layout. It then wires the add-data button and hands off to afterViews; all lookups go through
 * contentView_, so they yield null before a view exists.
 */
package com.telnovik.lifescale.activity.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telnovik.lifescale.R;
import com.telnovik.lifescale.application.LifescaleApp_;
import com.telnovik.lifescale.data.LifescaleDataProvider_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that inflates ResultsFragment's layout, injects its application, data provider and the
 * views of each report bubble, and wires Add data.
 */
public final class ResultsFragment_
    extends ResultsFragment
    implements HasViews, OnViewChangedListener
{
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this fragment's notifier for init_ and super.onCreate, then restores the
        // previous one so no other component's notifier stays replaced.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Both beans are assigned before super.onCreate runs, so the parent's onCreate can already
        // use them.
        lifescaleApp = LifescaleApp_.getInstance();
        dataProvider = LifescaleDataProvider_.getInstance_(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Fallback inflation with attachToRoot false; the stored view is what
            // internalFindViewById searches.
            contentView_ = inflater.inflate(R.layout.results, container, false);
        }
        return contentView_;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The parent's onViewCreated runs before any view field below is assigned, so it cannot
        // rely on them.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) (contentView_ == null ? null : contentView_.findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // None of these assignments is checked; an id absent from the layout leaves its field null
        // for afterViews and later code.
        imageWeight = hasViews.internalFindViewById(R.id.ImageWeight);
        imageBodyFat = hasViews.internalFindViewById(R.id.ImageBodyFat);
        imageBMI = hasViews.internalFindViewById(R.id.ImageBMI);
        imageLeanMass = hasViews.internalFindViewById(R.id.ImageLeanMass);
        imageHistorical = hasViews.internalFindViewById(R.id.ImageHistorical);
        imageSteps = hasViews.internalFindViewById(R.id.ImageSteps);
        imageBloodPressure = hasViews.internalFindViewById(R.id.ImageBloodPressure);
        textWeight = hasViews.internalFindViewById(R.id.TextWeight);
        textBodyFat = hasViews.internalFindViewById(R.id.TextBodyFat);
        textBMI = hasViews.internalFindViewById(R.id.TextBMI);
        textLeanMass = hasViews.internalFindViewById(R.id.TextLeanMass);
        textHistorical = hasViews.internalFindViewById(R.id.TextHistorical);
        textSteps = hasViews.internalFindViewById(R.id.TextSteps);
        textBloodPressure = hasViews.internalFindViewById(R.id.TextBloodPressure);
        bubbleBMI = hasViews.internalFindViewById(R.id.BMIBubble);
        bubbleBloodPressure = hasViews.internalFindViewById(R.id.BloodPressureBubble);
        bubbleHistorical = hasViews.internalFindViewById(R.id.HistoricalBubble);
        bubbleLeanMass = hasViews.internalFindViewById(R.id.LeanMassBubble);
        bubbleWeight = hasViews.internalFindViewById(R.id.WeightBubble);
        bubbleSteps = hasViews.internalFindViewById(R.id.StepsBubble);
        bubbleBodyFat = hasViews.internalFindViewById(R.id.BodyFatBubble);
        noResultsLayout = hasViews.internalFindViewById(R.id.noResultsLayout);
        View addData = hasViews.internalFindViewById(R.id.addDataButton);
        // Clicks on add data reach onAddDataButton only if the button is found.
        if (addData != null) {
            addData.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ResultsFragment_.this.onAddDataButton();
                }
            });
        }
        // Runs after all 22 view fields above have been assigned.
        afterViews();
    }
}
