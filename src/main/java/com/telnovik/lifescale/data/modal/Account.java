/*
 * Flat model of a stored account whose field names match AccountResponse plus the auth key,
 * points, update dates, config version, timeline and colour settings. Gender is held as a nullable
 * isMale flag, not a string.
 */
package com.telnovik.lifescale.data.modal;

import java.util.Date;

public class Account {
    /**
     * Primitive long, so a new Account has id 0.
     */
    public long accountId;
    public String authKey;
    public String email;
    public String username;
    public String firstName;
    public String lastName;
    public Boolean isMale;
    public Boolean athlete;
    public Boolean weeklyEmail;
    public Float height;
    public String barcodeId;
    public String fullBarcodeId;
    public String birthDate;
    public Integer points;
    public Integer totalPoints;
    public Date lastUpdate;
    public Date lastFullUpdate;
    public String configVersion;
    public boolean timelineEnabled;
    public String timelineTitle;
    public String timelineAppFeature;
    public String timelineAppFeatureUrl;
    public String primaryColor;
    public String primaryColorText;
    public String cellNumber;
    /**
     * Primitive boolean, defaulting to false on a new Account.
     */
    public boolean requiresUpload;
}
