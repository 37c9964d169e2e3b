/*
 * Stored form of one data report, tied to an account. The second constructor copies every field of
 * a DataReportResponse and adds the accountId, which the response does not carry.
 */
package com.telnovik.lifescale.data.modal;

import com.telnovik.lifescale.data.api.response.DataReportResponse;

import java.util.Date;

public class DataReport {
    public long accountId;
    public String dataType;
    public Date reportGenerated;
    public Date firstActive;
    public Date lastActive;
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

    /**
     * Leaves every field at its default: null for objects, 0 for accountId, daysBack and
     * actualDaysBack.
     */
    public DataReport() {
    }

    /**
     * Copies each field one-to-one; a null dataReport throws NullPointerException. Date fields are
     * shared references, so changing one Date object affects both the response and this report.
     */
    public DataReport(long accountId, DataReportResponse dataReport) {
        this.accountId = accountId;
        dataType = dataReport.dataType;
        reportGenerated = dataReport.reportGenerated;
        firstActive = dataReport.firstActive;
        lastActive = dataReport.lastActive;
        daysBack = dataReport.daysBack;
        actualDaysBack = dataReport.actualDaysBack;
        averageChg = dataReport.averageChg;
        previousChg = dataReport.previousChg;
        trendInMonths = dataReport.trendInMonths;
        firstReading = dataReport.firstReading;
        lastReading = dataReport.lastReading;
        msrPerWeek = dataReport.msrPerWeek;
        msrPerWeekPrev = dataReport.msrPerWeekPrev;
        chgSinceFirst = dataReport.chgSinceFirst;
        averageProgress = dataReport.averageProgress;
    }
}
