/*
 * Top-level reply that gathers every section: status and error fields, auth key and account id,
 * account info, readings, reading changes, features, measurements, graphs, timeline, rewards,
 * reports and customization. Callers check isOK before reading the sections. okResponse builds a
 * success instance with status set to 1.
 */
package com.telnovik.lifescale.data.api.response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Response {
    public int status;
    public String authKey;
    public Long accountId;
    public Integer errorCode;
    public String errorMessage;
    public String barcodeImage;
    public String configVersion;
    public String serverConfigVersion;
    public CellMetaResponse cellMeta;
    public AccountResponse accountInfo;
    public List<ReadingChangesResponse> readingChanges = new ArrayList<>();
    public List<MeasurementReadingResponse> readings = new ArrayList<>();
    public Map<String, String> graphs = new HashMap<>();
    public List<FeatureResponse> features = new ArrayList<>();
    public List<MeasurementResponse> measurements = new ArrayList<>();
    public TimelineResponse timeline;
    public RewardsResponse rewards;
    public ReportsResponse reports;
    public CustomizationResponse customization;

    /**
     * Each collection starts with one default entry, so a new Response is never empty; the
     * single-object sections such as timeline, rewards and reports stay null.
     */
    public Response() {
        graphs.put("", "");
        readings.add(new MeasurementReadingResponse());
        features.add(new FeatureResponse());
        measurements.add(new MeasurementResponse());
        readingChanges.add(new ReadingChangesResponse());
    }

    public boolean isOK() {
        // Only a status of exactly 1 is OK: 0, 2 and negative values all fail, unlike
        // ReadingChangesResponse.isOK.
        return status == 1;
    }

    /**
     * Returns a new Response with the constructor's seed entries and status 1, so isOK returns
     * true.
     */
    public static Response okResponse() {
        Response response = new Response();
        response.status = 1;
        return response;
    }
}
