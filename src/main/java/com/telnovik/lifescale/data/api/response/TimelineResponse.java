/*
 * Timeline settings: enabled flag, title, linked app feature with its URL, and an image.
 */
package com.telnovik.lifescale.data.api.response;

public class TimelineResponse {
    public boolean enabled;
    public String title;
    public String appFeature;
    public String appFeatureUrl;
    public String image;
}
