/*
 * Stored form of one data type, tied to an account and to the measurement it belongs to. The
 * second constructor copies a DataTypeResponse, adding the accountId and measurementName that the
 * response lacks.
 */
package com.telnovik.lifescale.data.modal;

import com.telnovik.lifescale.data.api.response.DataTypeResponse;

public class DataType {
    public long accountId;
    public String dataType;
    public String title;
    public String type;
    public Integer order;
    public String measurementName;
    public boolean editable;
    public String units;
    public Float minValue;
    public Float maxValue;

    public DataType() {
    }

    public DataType(long accountId, String measurementName, DataTypeResponse resp) {
        this.accountId = accountId;
        this.dataType = resp.dataType;
        this.title = resp.title;
        this.type = resp.type;
        // order stays a nullable Integer, so a missing order is kept as null.
        this.order = resp.order;
        this.measurementName = measurementName;
        // editable is a primitive here, so a null Boolean becomes false: null gives false, TRUE
        // gives true.
        this.editable = resp.editable != null && resp.editable;
        this.units = resp.units;
        this.minValue = resp.minValue;
        this.maxValue = resp.maxValue;
    }
}
