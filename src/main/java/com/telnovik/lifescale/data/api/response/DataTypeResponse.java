/*
 * Describes one data type: title, type, units, display order and a min/max range, every field
 * nullable.
 */
package com.telnovik.lifescale.data.api.response;

public class DataTypeResponse {
    public String dataType;
    public String title;
    public String type;
    public Integer order;
    public Boolean editable;
    public String units;
    public Float minValue;
    public Float maxValue;
}
