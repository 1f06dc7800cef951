/*
 * Wraps NumberPicker so that its values are indexes into a list of texts. setDisplayedValues
 * resets the range to 0 to count - 1, which lets getCurrentDisplayedValue read the shown text
 * directly. The listener adapter hands back this class instead of the plain NumberPicker.
 */
package com.pelneto.activities.ui.extensions;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

/**
 * A number picker that shows a list of texts (days, months, years): value i stands for the i-th
 * displayed text.
 */
public class NumberPickerView extends NumberPicker {

    public interface OnValueChangedListener {
        void onValueChanged(NumberPickerView picker, int oldVal, int newVal);
    }

    public NumberPickerView(Context context) {
        super(context);
    }

    public NumberPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows these texts; the values run from 0 to their count - 1. */
    @Override
    public void setDisplayedValues(String[] values) {
        // Clears the old texts before the range changes, so the picker never indexes an array of a
        // different length while min and max are being updated.
        super.setDisplayedValues(null);
        setMinValue(0);
        // An array of n texts gives values 0 to n - 1; at least one text is needed for a
        // non-negative maximum.
        setMaxValue(values.length - 1);
        super.setDisplayedValues(values);
    }

    /** The text shown for the current value. */
    public String getCurrentDisplayedValue() {
        // The min value is subtracted so the index starts at 0; after setDisplayedValues the min
        // is 0, so value 2 returns the third text.
        return getDisplayedValues()[getValue() - getMinValue()];
    }

    public void setOnValueChangedListener(final OnValueChangedListener listener) {
        setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Passes the outer view rather than the NumberPicker argument, so callers receive
                // this subclass.
                listener.onValueChanged(NumberPickerView.this, oldVal, newVal);
            }
        });
    }
}
