/*
 * Dropdown item for ethnicity: the label is set after the base setup, the choices come from the
 * dictionary's "ethnicity" array, the user's current value is the default, and the chosen string
 * is written back on update.
 */
package com.obroria.jelly.profile.edit.items;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.R;

public class EditEthnicity extends EditProfileItemDropdown {
    public EditEthnicity(Activity activity) {
        super(activity);
    }

    @Override
    public void adaptView(View v) {
        super.adaptView(v);
        TextView titleTextView = (TextView) v.findViewById(R.id.edit_profile_label);
        titleTextView.setText(R.string.ethnicity);
    }

    @Override
    protected String[] getOptions() {
        return Jelly.dictionary().getArray("ethnicity");
    }

    @Override
    protected String defaultString() {
        return user.getEthnicity();
    }

    @Override
    protected void updateToUser() {
        user.setEthnicity(selectedString);
    }

    @Override
    public int layoutID() {
        return R.layout.edit_profile_text_dropdown_small;
    }
}
