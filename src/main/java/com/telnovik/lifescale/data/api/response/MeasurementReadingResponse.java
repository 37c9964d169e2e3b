/*
 * Groups the readings of one named measurement taken at one date under one userDataEntryId.
 */
package com.telnovik.lifescale.data.api.response;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MeasurementReadingResponse {
    public String name;
    public Date date;
    public long userDataEntryId;
    public List<ReadingResponse> data = new ArrayList<>();

    public MeasurementReadingResponse() {
        // A new instance holds one blank ReadingResponse, so data.size() starts at 1 rather than
        // 0.
        data.add(new ReadingResponse());
    }
}
