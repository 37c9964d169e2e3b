/*
 * Maps keys to report data and to report text, each map seeded with one entry by the constructor.
 */
package com.telnovik.lifescale.data.api.response;

import java.util.Map;
import java.util.TreeMap;

public class ReportsResponse {
    /**
     * TreeMap keeps keys sorted and throws on a null key.
     */
    public Map<String, DataReportResponse> data = new TreeMap<>();
    public Map<String, String> text = new TreeMap<>();

    public ReportsResponse() {
        data.put("", new DataReportResponse());
        text.put("", "");
    }
}
