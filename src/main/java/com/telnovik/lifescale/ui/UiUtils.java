/*
 * Fills a spinner with heights from 30 to 95 inches and reads the chosen one back. The base list
 * is built once and shared; each setup copies it, adding a blank zero entry first when no height
 * is known.
 */
package com.telnovik.lifescale.ui;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

public class UiUtils {

	private static List<HeightSpinnerEntry> heights = null;
	
	public static List<HeightSpinnerEntry> getHeights() {
		if (heights == null) {
			heights = new ArrayList<HeightSpinnerEntry>(66);
							
			for (int height = 30 ; height < 96 ; height++) {
				heights.add(new HeightSpinnerEntry(height));
			}
		}
		
		return heights;
	}
	
	public static void setupHeightsSpinner(Context context,
			Spinner heightSpinner, Integer height) {
		
		List<HeightSpinnerEntry> heights = new ArrayList<HeightSpinnerEntry>();
						
		if (height == null) {
			heights.add(new HeightSpinnerEntry(0));
		}
		
		heights.addAll(getHeights());
		
		ArrayAdapter<HeightSpinnerEntry> heightAdapter = new ArrayAdapter<HeightSpinnerEntry>(
				context, android.R.layout.simple_spinner_item, heights);
		heightAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		heightSpinner.setAdapter(heightAdapter);

		if (height != null) {
			// The index is the height minus the first listed height, e.g. 70 - 30 = 40, so the
			// height must lie in 30..95.
			heightSpinner.setSelection(height - heights.get(0).height);
		}
	}
	
	public static int getHeightSelected(Spinner heightSpinner) {
		// Yields 0 when the blank entry is chosen.
		return ((HeightSpinnerEntry) heightSpinner.getSelectedItem()).height;
	}
}
