/*
 * Dropdown for height with 21 fixed choices for the values 60 to 80, formatted by HeightUtil; the
 * stored height maps to a choice by index and back.
 */
package com.obroria.jelly.profile.edit.items;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.obroria.jelly.R;
import com.obroria.jelly.util.HeightUtil;

public class EditHeight extends EditProfileItemDropdown {
    private String[] options;

    public EditHeight(Activity activity) {
        super(activity);
    }

    @Override
    public void adaptView(View v) {
        super.adaptView(v);
        TextView titleTextView = (TextView) v.findViewById(R.id.edit_profile_label);
        titleTextView.setText(R.string.height);
    }

    private int getCurrentIndex() {
        // Rounds and clamps to the list: 72.4 gives index 12, while 55 gives 0 and 90 gives 20.
        return Math.max(0, Math.min(20, Math.round(user.getHeight())-60));
    }

    @Override
    protected String[] getOptions() {
        // Built once and cached, since updateToUser calls this on every pass of its loop.
        if (options == null) {
            options = new String[21];
            for (int i = 60; i <= 80; i++) {
                options[i-60] = HeightUtil.float2StringWithMinMax(activity, i);
            }
        }
        return options;
    }

    @Override
    protected String defaultString() {
        // A height of zero or less shows no selection.
        if (user.getHeight() > 0) {
            return getOptions()[getCurrentIndex()];
        }
        return "";
    }

    @Override
    protected void updateToUser() {
        for (int i = 0; i < getOptions().length; i++) {
            if (getOptions()[i].equals(selectedString)) {
                // The matched index plus 60 restores the value, so index 12 stores 72.
                user.setHeight(i+60);
            }
        }
    }

    @Override
    public int layoutID() {
        return R.layout.edit_profile_text_dropdown_small;
    }
}
