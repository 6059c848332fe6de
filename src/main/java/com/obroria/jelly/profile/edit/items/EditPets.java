/*
 * Yes/no item for pets: the checkbox starts from hasPets and its state is written back through
 * updateToUser. The label is set after the base class binds the view.
 */
package com.obroria.jelly.profile.edit.items;

import android.view.View;
import android.widget.TextView;

import com.obroria.jelly.R;

public class EditPets extends EditProfileItemYesNo {
    @Override
    public int layoutID() {
        return R.layout.edit_profile_yes_no;
    }

    @Override
    public void adaptView(View view) {
        super.adaptView(view);
        TextView label = (TextView) view.findViewById(R.id.edit_profile_label);
        label.setText(R.string.pets);
    }

    @Override
    protected boolean shouldBeYes() {
        return user.hasPets();
    }

    @Override
    protected void updateToUser() {
        // Only the yes box is read; when it is unchecked the user is saved as having no pets.
        user.setHasPets(yesCheckbox.isChecked());
    }
}
