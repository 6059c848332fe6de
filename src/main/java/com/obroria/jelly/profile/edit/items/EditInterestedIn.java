/*
 * Dropdown for the genders the user is interested in, with three choices from string resources:
 * men, women or both. The choice is stored on the user as a list of gender keys, and the shown
 * text is always rebuilt from that list.
 */
package com.obroria.jelly.profile.edit.items;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.obroria.jelly.R;

public class EditInterestedIn extends EditProfileItemDropdown {
    public EditInterestedIn(Activity activity) {
        super(activity);
    }

    @Override
    public void adaptView(View v) {
        super.adaptView(v);
        TextView titleTextView = (TextView) v.findViewById(R.id.edit_profile_label);
        titleTextView.setText(v.getResources().getString(R.string.interested_in) + "*");
    }

    @Override
    protected void adjustTextViewWithSelection() {
        // Shows the label derived from the user's list rather than the raw selection.
        textView.setText(listToString());
    }

    @Override
    protected String[] getOptions() {
        return new String[]{activity.getString(R.string.men), activity.getString(R.string.women), activity.getString(R.string.both)};
    }

    @Override
    protected String defaultString() {
        return listToString();
    }

    @Override
    protected void updateToUser() {
        // Cleared first so the list holds only the new choice; "both" adds male and then female.
        user.getInterestedIn().clear();
        if (selectedString.equals(getOptions()[2]) || selectedString.equals(getOptions()[0])) {
            user.getInterestedIn().add("gender.male");
        }
        if (selectedString.equals(getOptions()[2]) || selectedString.equals(getOptions()[1])) {
            user.getInterestedIn().add("gender.female");
        }
    }

    private String listToString() {
        // Two or more entries read as both, a single male key as men, any other single key as
        // women, and an empty list as no text.
        if (user.getInterestedIn().size() > 1) {
            return getOptions()[2];
        } else if (user.getInterestedIn().size() == 1) {
            if (user.getInterestedIn().get(0).equals("gender.male")) {
                return getOptions()[0];
            } else {
                return getOptions()[1];
            }
        }
        return "";
    }
}
