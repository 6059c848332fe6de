/*
 * Two checkable views for male and female, kept opposite to each other and mirrored into the
 * user's gender string.
 */
package com.obroria.jelly.profile.edit.items;

import android.view.View;
import android.widget.CheckedTextView;

import com.obroria.jelly.R;

public class EditGender extends EditProfileItem {
    private boolean isMale;

    @Override
    public void adaptView(View v) {
        // Any gender other than "gender.male" shows as female.
        isMale = user.getGender().equals("gender.male");
        final CheckedTextView male = (CheckedTextView) v.findViewById(R.id.edit_profile_gender_male);
        final CheckedTextView female = (CheckedTextView) v.findViewById(R.id.edit_profile_gender_female);
        male.setChecked(isMale);
        female.setChecked(!isMale);
        male.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle(male, female);
            }
        });
        female.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle(male, female);
            }
        });
    }

    /**
     * Both views flip on any click, so clicking the one already checked also switches the choice;
     * the male view's new state then decides the stored string.
     */
    private void toggle(CheckedTextView male, CheckedTextView female) {
        male.setChecked(!male.isChecked());
        female.setChecked(!female.isChecked());
        isMale = male.isChecked();
        user.setGender(isMale ? "gender.male" : "gender.female");
    }

    @Override
    public int layoutID() {
        return R.layout.edit_profile_gender;
    }
}
