/*
 * Dropdown item for body type: the label is set after the base setup, the choices come from the
 * dictionary's "bodytype" array, the user's current value is the default, and the chosen string is
 * written back on update.
 */
package com.obroria.jelly.profile.edit.items;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.R;

public class EditBodyType extends EditProfileItemDropdown {
    public EditBodyType(Activity activity) {
        super(activity);
    }

    @Override
    public void adaptView(View v) {
        super.adaptView(v);
        TextView titleTextView = (TextView) v.findViewById(R.id.edit_profile_label);
        titleTextView.setText(R.string.body_type);
    }

    @Override
    protected String[] getOptions() {
        return Jelly.dictionary().getArray("bodytype");
    }

    @Override
    protected String defaultString() {
        return user.getBodyType();
    }

    @Override
    protected void updateToUser() {
        user.setBodyType(selectedString);
    }

    @Override
    public int layoutID() {
        return R.layout.edit_profile_text_dropdown_small;
    }
}
