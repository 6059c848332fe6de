/*
 * Shows the user's current topics as one comma-separated line. Tapping the line, or the plus
 * button when the layout has one, opens a dialog that edits those topics. The dialog redraws the
 * line after each change and, once it finishes, records an analytics event and tells the item's
 * listener.
 */
package com.obroria.jelly.profile.edit.items;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.R;
import com.obroria.jelly.profile.edit.EditCurrentsHelper;

public class EditCurrent extends EditProfileItem {
    private Activity activity;
    private TextView textView;

    public EditCurrent(Activity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public int layoutID() {
        return R.layout.edit_profile_current;
    }

    @Override
    public void adaptView(View v) {
        textView = (TextView) v.findViewById(R.id.edit_profile_current_textview);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog();
            }
        });

        View plusButton = v.findViewById(R.id.edit_profile_current_plus_button);
        // The plus button is optional, so layouts without it still work.
        if (plusButton != null) {
            plusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialog();
                }
            });
        }

        adaptToUserCurrents();
    }

    private void showDialog(){
        EditCurrentsHelper.showDialog(activity, user, new EditCurrentsHelper.UserCurrentsUpdatedListener() {
            @Override
            public void editCurrentsHelperDidUpdateUserCurrents() {
                // Redraws the line from the user's topics after every update the dialog reports.
                adaptToUserCurrents();
            }

            @Override
            public void editCurrentsHelperDidFinishUpdatingUser() {
                Jelly.analyticsTracker().trackEvent(
                        "editprofile",
                        "changecurrent",
                        "editprofile",
                        -1L,
                        null);
                // The listener is told only once editing ends, not on each update.
                if (listener != null) listener.editProfileItemDidUpdate(EditCurrent.this);
            }
        });
    }

    private void adaptToUserCurrents() {
        int numberOfCurrents = user.getCurrentTopics().size();
        String currentString = "";
        // The separator goes only between entries: topics a, b, c give "a, b, c", one topic gives
        // just itself, and none gives an empty line.
        for (int i = 0; i < numberOfCurrents; i++){
            String currentTopic = user.getCurrentTopics().get(i);
            currentString += currentTopic;
            if (i < (numberOfCurrents - 1)) {
                currentString += ", ";
            }
        }
        textView.setText(currentString);
    }
}
