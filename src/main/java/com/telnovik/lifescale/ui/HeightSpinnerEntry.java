/*
 * Wraps a height in inches for display in a spinner, blank when zero.
 */
package com.telnovik.lifescale.ui;

public class HeightSpinnerEntry {
	public int height;

	public HeightSpinnerEntry (int height) {
		this.height = height;
	}

	public String toString() {
		String ret;

		if (height == 0) {
			ret = "";
		} else {
			int feet = height / 12;
			int inches = height % 12;
			// Integer math truncates: 70 inches shows as 5'10 (177 cm).
			int cm = height * 254 / 100;

			ret = String.format("%d'%d (%d cm)", feet, inches, cm);
		}

		return ret;
	}
}
