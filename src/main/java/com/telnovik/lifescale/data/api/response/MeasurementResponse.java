/*
 * Describes one measurement with its title, display order and list of data types.
 */
package com.telnovik.lifescale.data.api.response;

import java.util.ArrayList;
import java.util.List;

public class MeasurementResponse {
    public String name;
    public String title;
    public int order;
    public List<DataTypeResponse> dataTypes = new ArrayList<>();

    public MeasurementResponse() {
        // The list starts with one blank DataTypeResponse, so a new instance is never empty.
        dataTypes.add(new DataTypeResponse());
    }
}
