/*
 * Single-choice dropdown for what the user is looking for: the options come from the dictionary's
 * "lookingfor" array, the initial choice from the user, and the selection is written back through
 * updateToUser. The label is the localized text with "*" appended.
 */
package com.obroria.jelly.profile.edit.items;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.R;

public class EditLookingFor extends EditProfileItemDropdown {
    public EditLookingFor(Activity activity) {
        super(activity);
    }

    @Override
    public void adaptView(View view) {
        super.adaptView(view);

        TextView textView = (TextView) view.findViewById(R.id.edit_profile_label);
        textView.setText(view.getResources().getString(R.string.looking_for) + "*");
    }

    @Override
    protected String[] getOptions() {
        return Jelly.dictionary().getArray("lookingfor");
    }

    @Override
    protected String defaultString() {
        return user.getLookingFor();
    }

    @Override
    protected void updateToUser() {
        // selectedString is the field the base dropdown keeps for the current choice.
        user.setLookingFor(selectedString);
    }
}
