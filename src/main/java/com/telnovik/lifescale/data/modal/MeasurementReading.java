/*
 * Holds the readings taken at one date in a fixed-size array, and sorts by that date.
 */
package com.telnovik.lifescale.data.modal;

import java.util.Date;

public class MeasurementReading implements Comparable<MeasurementReading> {
    public Date date;
    public Reading[] readings;

    public MeasurementReading(int maxReadings) {
        // Slots start null until addReading fills them.
        readings = new Reading[maxReadings];
    }

    public void addReading(int position, Reading reading) {
        // A position past the end is ignored: with maxReadings 3, position 3 is dropped; a
        // negative position throws ArrayIndexOutOfBoundsException.
        if (position < readings.length) {
            readings[position] = reading;
        }
    }

    @Override
    public int compareTo(MeasurementReading another) {
        // Orders by date; a null date on either side throws NullPointerException.
        return date.compareTo(another.date);
    }
}
