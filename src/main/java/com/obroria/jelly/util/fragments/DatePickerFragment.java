/*
 * Dialog fragment that shows a light-themed date picker and forwards the chosen date to the
 * listener set through setOnDateSetListener. Its start date comes from the "year", "month" and
 * "day" arguments, each falling back on its own to today in the default time zone. Month is
 * zero-based, as Calendar.MONTH is.
 */
package com.obroria.jelly.util.fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import com.obroria.jelly.profile.edit.items.EditBirthday;

import java.util.Calendar;
import java.util.TimeZone;

public class DatePickerFragment extends DialogFragment {

    private DatePickerDialog.OnDateSetListener onDateSetListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the current date as the default date in the picker
        int year = 0;
        int month = 0;
        int day = 0;
        Calendar c = Calendar.getInstance(TimeZone.getDefault());
        // Each field falls back independently; for example, arguments holding only year 1990 open
        // on 1990 with today's month and day.
        if (getArguments() != null && getArguments().containsKey("year")) {
            year = getArguments().getInt("year");
        } else {
            year = c.get(Calendar.YEAR);
        }
        if (getArguments() != null && getArguments().containsKey("month")) {
            month = getArguments().getInt("month");
        } else {
            month = c.get(Calendar.MONTH);
        }
        if (getArguments() != null && getArguments().containsKey("day")) {
            day = getArguments().getInt("day");
        } else {
            day = c.get(Calendar.DAY_OF_MONTH);
        }


        // The listener is read when a date is set, so one set again after the fragment was
        // recreated, as on rotation, still gets the date.
        DatePickerDialog datePicker = new DatePickerDialog(getActivity(), DatePickerDialog.THEME_DEVICE_DEFAULT_LIGHT, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                // With no listener set, the chosen date is dropped.
                if (onDateSetListener != null) onDateSetListener.onDateSet(view, year, month, day);
            }
        }, year, month, day);
        datePicker.setTitle("");


        return datePicker;
    }

    /**
     * The parameter is typed EditBirthday, so only that class can be passed. It must implement
     * OnDateSetListener, since it is stored in a field of that type.
     */
    public void setOnDateSetListener(EditBirthday onDateSetListener) {
        this.onDateSetListener = onDateSetListener;
    }
}
