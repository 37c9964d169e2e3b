/*
 * Reports the outcome of one reading change: status, error details, duplicate flag and a map of
 * data ids.
 */
package com.telnovik.lifescale.data.api.response;

import java.util.HashMap;
import java.util.Map;

public class ReadingChangesResponse {
    public Long userDataEntryId;
    public int status;
    public Integer errorCode;
    public String errorMessage;
    public Boolean duplicate;
    public Map<String, Long> dataIds = new HashMap<>();

    public ReadingChangesResponse() {
        dataIds.put("", 0L);
    }

    /**
     * Any positive status counts as OK, so 2 passes here though Response.isOK would reject it.
     */
    public boolean isOK() {
        return status > 0;
    }

    public boolean isDuplicate() {
        // A null duplicate flag reads as false.
        return Boolean.TRUE.equals(duplicate);
    }
}
