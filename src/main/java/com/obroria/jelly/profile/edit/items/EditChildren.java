/*
 * Yes/no item for whether the user has children: the base class checks yes when hasChildren is
 * true, and the yes checkbox state is written back on update.
 */
package com.obroria.jelly.profile.edit.items;

import android.view.View;
import android.widget.TextView;

import com.obroria.jelly.R;

public class EditChildren extends EditProfileItemYesNo {
    @Override
    public void adaptView(View v) {
        super.adaptView(v);
        TextView titleTextView = (TextView) v.findViewById(R.id.edit_profile_label);
        titleTextView.setText(R.string.children);
    }

    @Override
    protected boolean shouldBeYes() {
        return user.hasChildren();
    }

    @Override
    protected void updateToUser() {
        user.setHasChildren(yesCheckbox.isChecked());
    }

    @Override
    public int layoutID() {
        return R.layout.edit_profile_yes_no;
    }
}
