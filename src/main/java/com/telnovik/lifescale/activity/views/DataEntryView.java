/*
 * Contract shared by entry widgets: typed value, string form, data type, clearing.
 */
package com.telnovik.lifescale.activity.views;

import com.telnovik.lifescale.data.modal.DataType;

public interface DataEntryView<T> {
    T getValue();
    String getStringValue();
    DataType getDataType();
    void reset();
}
