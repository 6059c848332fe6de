/*
 * Shows a birth date as separate day, month and year labels, and any of them opens a date picker
 * fragment. The picked date is kept in the item's fields, written to the user and passed to an
 * optional listener, and the labels are redrawn from those same fields. Months are zero-based as
 * in Calendar throughout.
 */
package com.obroria.jelly.profile.edit.items;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.obroria.jelly.R;
import com.obroria.jelly.util.fragments.DatePickerFragment;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class EditBirthday extends EditProfileItem implements View.OnClickListener, DatePickerDialog.OnDateSetListener {
    private TextView dayTextView;
    private TextView monthTextView;
    private TextView yearTextView;

    private int day;
    private int month;
    private int year;

    /**
     * Last date accepted from the picker; they start at zero, so the first real pick always counts
     * as a change.
     */
    private int xDay;
    private int xMonth;
    private int xYear;

    private Fragment fragment;
    private Listener listener;
    public interface Listener {
        void birthdayUpdated(int day, int month, int year);
    }

    public EditBirthday(Fragment fragment) {
        super();
        this.fragment = fragment;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void adaptView(View v) {
        dayTextView = (TextView) v.findViewById(R.id.edit_profile_birthday_day_textview);
        dayTextView.setOnClickListener(this);
        monthTextView = (TextView) v.findViewById(R.id.edit_profile_birthday_month_textview);
        monthTextView.setOnClickListener(this);
        yearTextView = (TextView) v.findViewById(R.id.edit_profile_birthday_year_textview);
        yearTextView.setOnClickListener(this);
        // A picker restored with the screen, as after a rotation, reports to this new item.
        Fragment picker = fragment.getFragmentManager().findFragmentByTag("Date Picker");
        if (picker instanceof DatePickerFragment) ((DatePickerFragment) picker).setOnDateSetListener(this);

        if (user != null) {
            Date userBirthDate = user.getBirthDate();
            if (userBirthDate != null) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(userBirthDate);

                // Copying the stored date here lets the picker open on it; without a birth date
                // the year stays zero, which onClick treats as no date.
                year = calendar.get(Calendar.YEAR);
                month = calendar.get(Calendar.MONTH);
                day = calendar.get(Calendar.DAY_OF_MONTH);

                updateEditTexts();
            }
        }
    }

    @Override
    public int layoutID() {
        return R.layout.edit_profile_birthday;
    }

    @Override
    public void onClick(View v) {
        DatePickerFragment datePickerDialog = new DatePickerFragment();
        Bundle args = new Bundle();
        // A zero year means no date is known, so the picker opens on 1 January 2000 instead, month
        // 0 being January.
        if (year != 0) {
            args.putInt("day", day);
            args.putInt("month", month);
            args.putInt("year", year);
        } else {
            int defaultDay = 1;
            int defaultMonth = 0;
            int defaultYear = 2000;
            args.putInt("day", defaultDay);
            args.putInt("month", defaultMonth);
            args.putInt("year", defaultYear);
        }
        datePickerDialog.setArguments(args);
        datePickerDialog.setOnDateSetListener(this);
        // The tag must match the one adaptView looks up, so a restored picker can be found again.
        datePickerDialog.show(fragment.getFragmentManager(), "Date Picker");
    }

    @Override
    public void onDateSet(DatePicker view, int new_year, int new_month, int new_day) {
        // A pick equal to the last accepted one is ignored, so neither the user nor the listener
        // hears about a date that did not change.
        if (xDay != new_day || xMonth != new_month || xYear != new_year) {
            day = new_day;
            month = new_month;
            year = new_year;

            xDay = new_day;
            xMonth = new_month;
            xYear = new_year;

            updateEditTexts();
            if (user != null) {
                user.setBirthDate(day, month, year);
            }
            if (listener != null) {
                listener.birthdayUpdated(day, month, year);
            }
        }
    }

    private void updateEditTexts() {
        // Day and year show as plain numbers; only the month is turned into a short,
        // locale-dependent name.
        dayTextView.setText(day+"");
        yearTextView.setText(year+"");

        Calendar calendar = Calendar.getInstance();
        // The day is set to 1 before the month so a lenient Calendar cannot roll over: on the
        // 31st, setting month 1 would otherwise land in March and give the wrong name.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.MONTH, month);

        String monthDisplayName = calendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault());
        monthTextView.setText(monthDisplayName);
    }
}
