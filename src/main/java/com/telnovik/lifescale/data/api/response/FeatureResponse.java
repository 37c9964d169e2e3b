/*
 * Describes one feature; nativeFeature and order are primitives, defaulting to false and 0.
 */
package com.telnovik.lifescale.data.api.response;

public class FeatureResponse {
    public String name;
    public boolean nativeFeature;
    public String url;
    public int order;
    public String title;
    public String icon;
}
