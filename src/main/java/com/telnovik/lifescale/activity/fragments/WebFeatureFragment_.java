/*
 * Creates and configures WebFeatureFragment with a Feature passed through its argument bundle.
 * builder().feature(f).build() stores f under FEATURE_ARG and makes a new instance carrying those
 * arguments. setArguments and onCreate both copy the value into the feature field, so it is set
 * before the parent's onCreate runs. onViewChanged, fired from onViewCreated, assigns the web view
 * and progress bar and then calls afterViews.
 */
package com.telnovik.lifescale.activity.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telnovik.lifescale.R;
import com.telnovik.lifescale.data.LifescaleDataProvider_;
import com.telnovik.lifescale.data.modal.Feature;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that inflates WebFeatureFragment's layout and injects its data provider, views and
 * feature argument. Create instances through builder().
 */
public final class WebFeatureFragment_
    extends WebFeatureFragment
    implements HasViews, OnViewChangedListener
{
    /**
     * Bundle key shared by the builder's feature() and injectFragmentArguments_.
     */
    public static final String FEATURE_ARG = "feature";

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Copies feature before dataProvider and super.onCreate, so the parent's onCreate already
        // sees it.
        injectFragmentArguments_();
        dataProvider = LifescaleDataProvider_.getInstance_(getActivity());
    }

    @Override
    public void setArguments(Bundle args) {
        // Parent call first so getArguments() in the helper returns the new bundle.
        super.setArguments(args);
        injectFragmentArguments_();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // With no bundle or no feature key the field keeps its current value; a key holding null
        // sets feature to null, and any other Serializable under the key makes the cast throw
        // ClassCastException.
        if (args_ != null && args_.containsKey(FEATURE_ARG)) {
            feature = (Feature) args_.getSerializable(FEATURE_ARG);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.web_feature, container, false);
        }
        return contentView_;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) (contentView_ == null ? null : contentView_.findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        webView = hasViews.internalFindViewById(R.id.FeatureWebview);
        progressBar = hasViews.internalFindViewById(R.id.webProgressBar);
        afterViews();
    }

    /**
     * Entry point for new instances: builder().feature(f).build() yields a fragment whose feature
     * field holds f once build has called setArguments.
     */
    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, WebFeatureFragment>
    {
        @Override
        public WebFeatureFragment build() {
            // Instantiates this subclass rather than the parent, so the bindings above apply; it
            // is returned typed as WebFeatureFragment.
            WebFeatureFragment_ fragment_ = new WebFeatureFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ feature(Feature feature) {
            // Stores the feature as a Serializable; a second call on the same builder replaces the
            // earlier value under the same key.
            args.putSerializable(FEATURE_ARG, feature);
            return this;
        }
    }
}
