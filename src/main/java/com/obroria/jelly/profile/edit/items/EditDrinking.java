/*
 * Yes/no item for drinking: the base class checks yes when isDrinker is true, and the yes checkbox
 * state is written back on update.
 */
package com.obroria.jelly.profile.edit.items;

import android.view.View;
import android.widget.TextView;

import com.obroria.jelly.R;

public class EditDrinking extends EditProfileItemYesNo {
    @Override
    public void adaptView(View v) {
        super.adaptView(v);
        TextView titleTextView = (TextView) v.findViewById(R.id.edit_profile_label);
        titleTextView.setText(R.string.drinking);
    }

    @Override
    protected boolean shouldBeYes() {
        return user.isDrinker();
    }

    @Override
    protected void updateToUser() {
        user.setIsDrinker(yesCheckbox.isChecked());
    }

    @Override
    public int layoutID() {
        return R.layout.edit_profile_yes_no;
    }
}
