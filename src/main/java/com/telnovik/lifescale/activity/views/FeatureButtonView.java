/*
 * Shows a feature as a caption plus an image loaded from the feature's file through the data
 * provider. setFeature needs the views already bound, so it is called after the layout is
 * inflated.
 */
package com.telnovik.lifescale.activity.views;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnovik.lifescale.R;
import com.telnovik.lifescale.data.LifescaleDataProvider;
import com.telnovik.lifescale.data.modal.Feature;

import java.io.File;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.home_feature)
public class FeatureButtonView extends LinearLayout {
    Feature feature;
    @ViewById(R.id.featureText)
    TextView featureText;
    @ViewById(R.id.featureImage)
    ImageView image;
    @Bean
    LifescaleDataProvider dataProvider;

    public FeatureButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    @AfterViews
    void afterViews() {

    }

    public void setFeature(Feature feature) {
        this.feature = feature;
        featureText.setText(feature.title);

        // Looks up the image by the feature's name; when the file exists, it is shown from its
        // file URI.
        File file = dataProvider.getFeatureFile(feature.name);
        if (file.exists()) {
            image.setImageURI(Uri.fromFile(file));
        } else {
            // Clears the image when no file exists, so a previous feature's picture does not
            // remain.
            image.setImageResource(android.R.color.transparent);
        }
    }

    public Feature getFeature() {
        return feature;
    }
}
