/*
 * Dropdown item for education: the label is set after the base setup, the choices come from the
 * dictionary's "education" array, the user's current value is the default, and the chosen string
 * is written back on update.
 */
package com.obroria.jelly.profile.edit.items;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.R;

public class EditEducation extends EditProfileItemDropdown {
    public EditEducation(Activity activity) {
        super(activity);
    }

    @Override
    public void adaptView(View v) {
        super.adaptView(v);
        TextView titleTextView = (TextView) v.findViewById(R.id.edit_profile_label);
        titleTextView.setText(R.string.education);
    }

    @Override
    protected String[] getOptions() {
        return Jelly.dictionary().getArray("education");
    }

    @Override
    protected String defaultString() {
        return user.getEducation();
    }

    @Override
    protected void updateToUser() {
        user.setEducation(selectedString);
    }

    @Override
    public int layoutID() {
        return R.layout.edit_profile_text_dropdown_small;
    }
}
