/*
 * Holds one report for a single dataType: its dates as Date objects, figures as nullable Float or
 * string values.
 */
package com.telnovik.lifescale.data.api.response;

import java.util.Date;

public class DataReportResponse {
    public String dataType;
    public Date reportGenerated;
    public Date firstActive;
    public Date lastActive;
    /**
     * daysBack and actualDaysBack are primitive ints, so an unset value reads as 0 rather than
     * null.
     */
    public int daysBack;
    public int actualDaysBack;
    public Float averageChg;
    public Float previousChg;
    public Float trendInMonths;
    public String firstReading;
    public String lastReading;
    public Float msrPerWeek;
    public Float msrPerWeekPrev;
    public String chgSinceFirst;
    public Float averageProgress;
}
