/*
 * Wraps the grouped ReadingRequests that uploadReadings sends in a single post, kept in the order
 * they were added.
 */
package com.telnovik.lifescale.data.api.request;

import java.util.ArrayList;
import java.util.List;

public class ReadingsRequest {

	public List<ReadingRequest> readings = new ArrayList<ReadingRequest>();

	public void addReadingRequest(ReadingRequest reading) {
		readings.add(reading);
	}
}
