/*
 * Shows one numeric data type as a label, a text field and a units caption, with the label and
 * caption taken from the type given at construction. The entered text is returned as is, with no
 * parsing, so getValue and getStringValue give the same string.
 */
package com.telnovik.lifescale.activity.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnovik.lifescale.R;
import com.telnovik.lifescale.data.modal.DataType;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.data_entry_numeric)
public class DataEntryNumeric extends LinearLayout implements DataEntryView<String>{
    DataType dataType;
    @ViewById(R.id.label)
    TextView labelView;
    @ViewById(R.id.value)
    EditText editTextValue;
    @ViewById(R.id.units)
    TextView unitsView;

    public DataEntryNumeric(Context context, AttributeSet attrs, DataType dataType) {
        super(context, attrs);
        this.dataType = dataType;
    }

    @AfterViews
    void afterViews() {
        labelView.setText(dataType.title);
        unitsView.setText(dataType.units);
    }

    @Override
    public String getValue() {
        // Returns exactly what was typed, which may be empty or not a number; after reset() it is
        // the empty string.
        return editTextValue.getText().toString();
    }

    @Override
    public String getStringValue() {
        return getValue();
    }

    @Override
    public DataType getDataType() {
        return dataType;
    }

    @Override
    public void reset() {
        editTextValue.setText("");
    }
}
