/*
 * Wraps a string-to-string map named graphs.
 */
package com.telnovik.lifescale.data.api.response;

import java.util.HashMap;
import java.util.Map;

public class GraphsResponse {
    public Map<String, String> graphs = new HashMap<>();

    public GraphsResponse() {
        // Seeded with one entry, so a new instance is never empty.
        graphs.put("", "");
    }
}
