/*
 * Shows one yes/no data type as a checkbox labelled with the type's title, and reports its state
 * as a Boolean or as "1"/"0". The type is fixed at construction and must be set before the views
 * are bound, since afterViews reads it.
 */
package com.telnovik.lifescale.activity.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.telnovik.lifescale.R;
import com.telnovik.lifescale.data.modal.DataType;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.data_entry_boolean)
public class DataEntryBoolean extends RelativeLayout implements DataEntryView<Boolean> {
    DataType dataType;
    @ViewById(R.id.value)
    CheckBox checkbox;

    public DataEntryBoolean(Context context, AttributeSet attrs, DataType dataType) {
        super(context, attrs);
        this.dataType = dataType;
    }

    @AfterViews
    void afterViews() {
        checkbox.setText(dataType.title);
    }

    @Override
    public Boolean getValue() {
        return checkbox.isChecked();
    }

    @Override
    public String getStringValue() {
        // Encodes checked as "1" and unchecked as "0", the same state that getValue returns.
        return checkbox.isChecked() ? "1" : "0";
    }

    @Override
    public void reset() {
        checkbox.setChecked(false);
    }

    @Override
    public DataType getDataType() {
        return dataType;
    }
}
