/*
 * Records points awarded with a text; dateRewarded is held as a long, not a Date.
 */
package com.telnovik.lifescale.data.api.response;

public class PointResponse {
    public int pointsAwarded;
    public long dateRewarded;
    public String text;
}
