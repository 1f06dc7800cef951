/*
 * A dialog of three number pickers for choosing a date of birth. Each picker shows strings, days
 * "1" to "31", months "1" to "12" and 100 years from firstYear, and each picker's value is the
 * index into those strings, so index equals shown value minus one. The pickers start at the stored
 * user timestamp if there is one. Changing the month or year resizes the day range through
 * updateDayRange. Done parses the shown strings and hands year, month and day to the listener set
 * by setOnDateSetListener, which must be set before Done is pressed.
 */
package com.pelneto.fragments;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.pelneto.R;
import com.pelneto.activities.ui.CustomTextView;
import com.pelneto.activities.ui.extensions.NumberPickerView;
import com.pelneto.cards.SessionManager;
import com.pelneto.data.ArticleMeta;

import java.util.Calendar;

public class DobPickerFragment extends DialogFragment {

    NumberPickerView datePicker;
    NumberPickerView monthPicker;
    NumberPickerView yearPicker;
    CustomTextView dobPickerCancel;
    CustomTextView dobPickerDone;
    DatePickerDialog.OnDateSetListener dateSetListener;
    /**
     * Year shown at index 0 of the year picker. With 100 entries the choices run from 1917 to
     * 2016.
     */
    int firstYear = 1917;

    /**
     * Max values here are indices, so a max of 28 means day 29. For example, February 2000 is a
     * leap year (divisible by 400) and gets max 28, so 29 days. February 1900 is not (divisible by
     * 100 but not 400) and gets max 27, so 28 days. A chosen day past the new limit is not re-set
     * here.
     */
    private void updateDayRange() {
        int month = Integer.parseInt(monthPicker.getCurrentDisplayedValue());
        int day = Integer.parseInt(datePicker.getCurrentDisplayedValue());
        int year = Integer.parseInt(yearPicker.getCurrentDisplayedValue());
        if (month == 2) {
            boolean isLeapYear = (year % 4 == 0 && (year % 100 != 0)) || (year % 400 == 0);
            if (isLeapYear) {
                datePicker.setMaxValue(28);
            } else {
                datePicker.setMaxValue(27);
            }
            if (isLeapYear && day <= 28) {
                datePicker.setValue(day - 1);
            } else if (!isLeapYear && day <= 27){
                datePicker.setValue(day - 1);
            }

        } else if (month == 4 || month == 6 || month == 9 || month == 11){
            datePicker.setMaxValue(29);
            if (day <= 29) {
                datePicker.setValue(day - 1);
            }
        } else {
            // Every other month allows index 30, which is day 31, so any shown day can be put
            // back.
            datePicker.setMaxValue(30);
            datePicker.setValue(day - 1);
        }
    }

    /**
     * The Done handler calls this listener directly, so it has to be set before the dialog is
     * used.
     */
    public void setOnDateSetListener(DatePickerDialog.OnDateSetListener setListener) {
        this.dateSetListener = setListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View dobPickerLayout = inflater.inflate(R.layout.dob_picker_layout, container, false);
        datePicker = dobPickerLayout.findViewById(R.id.date_picker);
        monthPicker = dobPickerLayout.findViewById(R.id.month_picker);
        yearPicker = dobPickerLayout.findViewById(R.id.year_picker);
        dobPickerCancel = dobPickerLayout.findViewById(R.id.dob_picker_cancel);
        dobPickerDone = dobPickerLayout.findViewById(R.id.dob_picker_save);
        String[] dateArr = new String[31];
        String[] yearArr = new String[100];
        String[] monthArr = new String[12];
        int j, k;
        for (j = 1; j <= 31; j++) {
            dateArr[j - 1] = String.valueOf(j);
        }
        for (j = 1; j <= 12; j++) {
            monthArr[j - 1] = String.valueOf(j);
        }
        // j walks the years while k walks the array slots, giving slot 0 the value firstYear and
        // slot 99 the value firstYear + 99.
        for (j = firstYear, k = 0; k < 100; k++, j++) {
            yearArr[k] = String.valueOf(j);
        }
        datePicker.setDisplayedValues(dateArr);
        monthPicker.setDisplayedValues(monthArr);
        yearPicker.setDisplayedValues(yearArr);
        ArticleMeta articleMeta = SessionManager.getInstance().getUser();
        // A timestamp of 0 counts as no saved birth date, so the pickers keep their defaults.
        if (articleMeta != null && articleMeta.getTimestamp() != 0) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(articleMeta.getTimestamp());
            int date = cal.get(Calendar.DAY_OF_MONTH);
            // Calendar.MONTH is zero-based, so one is added to match the shown 1 to 12 value.
            int month = cal.get(Calendar.MONTH) + 1;
            int year = cal.get(Calendar.YEAR);
            datePicker.setValue(date - 1);
            monthPicker.setValue(month - 1);
            // Any exception from setting the year, for example for a year outside the 100 shown,
            // is ignored, and the year picker keeps its default.
            try {
                yearPicker.setValue(year - firstYear);
            } catch (Exception ex) {

            }
        }
        // Only month and year changes resize the day range, since only they change how many days
        // the month has.
        monthPicker.setOnValueChangedListener(new NumberPickerView.OnValueChangedListener() {
            @Override
            public void onValueChanged(NumberPickerView picker, int oldVal, int newVal) {
                updateDayRange();
            }
        });
        yearPicker.setOnValueChangedListener(new NumberPickerView.OnValueChangedListener() {
            @Override
            public void onValueChanged(NumberPickerView picker, int oldVal, int newVal) {
                updateDayRange();
            }
        });
        dobPickerDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Values come from the shown strings, so the listener gets the month as 1 to 12,
                // not zero-based as Calendar uses, and gets null for the view argument.
                int selectedDate = Integer.parseInt(datePicker.getCurrentDisplayedValue());
                int selectedMonth = Integer.parseInt(monthPicker.getCurrentDisplayedValue());
                int selectedYear = Integer.parseInt(yearPicker.getCurrentDisplayedValue());
                dateSetListener.onDateSet(null, selectedYear, selectedMonth, selectedDate);
                DobPickerFragment.this.dismiss();
            }
        });

        dobPickerCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DobPickerFragment.this.dismiss();
            }
        });
        return dobPickerLayout;
    }
}
