/*
 * One stored reading value for a dataType, tied to an account, measurement name, date and groupId.
 */
package com.telnovik.lifescale.data.modal;

import java.util.Date;

public class Reading {
    public long id;
    public long groupId;
    public long accountId;
    public String measurementName;
    public String dataType;
    public String dataValue;
    public Date date;
}
