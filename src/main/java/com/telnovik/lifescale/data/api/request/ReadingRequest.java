/*
 * One grouped reading for upload: its type, its date and a map from dataType to value; addData
 * replaces any earlier value stored under the same dataType.
 */
package com.telnovik.lifescale.data.api.request;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ReadingRequest {
		public Date date;
		public String type;
		public Map<String, String> data = new HashMap<String, String>();

		public void addData(String dataType, String value) {
			data.put(dataType, value);
		}
	}
