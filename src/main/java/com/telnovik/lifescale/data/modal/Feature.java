/*
 * Stored form of one feature, tied to an account; Serializable so it can be passed as a serialized
 * object.
 */
package com.telnovik.lifescale.data.modal;

import com.telnovik.lifescale.data.api.response.FeatureResponse;

import java.io.Serializable;

public class Feature implements Serializable {
    public long accountId;
    public String name;
    public String title;
    public boolean nativeFeature;
    public String url;
    public int order;

    /**
     * Builds the key by prefixing the name: "scale" gives "feature_scale", and a null name gives
     * "feature_null".
     */
    public String getIconKey() {
        return "feature_" + name;
    }

    public Feature() {}

    /**
     * Copies name, title, url, nativeFeature and order; the response's icon field is not copied.
     */
    public Feature(long accountId, FeatureResponse feature) {
        this.accountId = accountId;
        this.name = feature.name;
        this.title = feature.title;
        this.url = feature.url;
        this.nativeFeature = feature.nativeFeature;
        this.order = feature.order;
    }
}
