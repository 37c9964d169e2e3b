/*
 * Builds FeatureButtonView instances: it injects the data provider at construction, inflates the
 * home_feature layout into itself once, then looks up the caption and image views and calls
 * afterViews. Views created in code go through build, which triggers the same inflation step.
 */
package com.telnovik.lifescale.activity.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnovik.lifescale.R;
import com.telnovik.lifescale.data.LifescaleDataProvider_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FeatureButtonView_
        extends FeatureButtonView
        implements HasViews, OnViewChangedListener {

    /**
     * Guards against inflating twice when both build and the framework call onFinishInflate.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public FeatureButtonView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static FeatureButtonView build(Context context, AttributeSet attrs) {
        FeatureButtonView_ instance = new FeatureButtonView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.home_feature, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Temporarily installs this view's notifier so the listener registration lands on it, then
        // restores the previous one so other views are unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        dataProvider = LifescaleDataProvider_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Fields are bound here, before afterViews runs, so afterViews can use them.
        featureText = (TextView) hasViews.internalFindViewById(R.id.featureText);
        image = (ImageView) hasViews.internalFindViewById(R.id.featureImage);
        afterViews();
    }
}
