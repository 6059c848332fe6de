/*
 * Tri-state option shown as a label with mutually exclusive yes and no checkboxes; yesNoInterest
 * is 0 for no preference, 1 for yes and 2 for no. adaptView syncs the boxes from the value, and
 * each box's listener clears the other box when it becomes checked and recomputes the value. In
 * JSON the value maps to true, false or null; preferences store the int itself.
 */
package com.obroria.jelly.searchoptions.items;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.obroria.jelly.R;
import com.obroria.jelly.util.views.CheckBoxView;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SearchOptionsItemYesNo extends SearchOptionsItem {

    protected int yesNoInterest;

    @Override
    public void adaptView(Activity activity, View view) {
        TextView label = (TextView) view.findViewById(R.id.edit_profile_label);
        final CheckBoxView yesCheckbox = (CheckBoxView) view.findViewById(R.id.edit_profile_yes_checkbox);
        final CheckBoxView noCheckbox = (CheckBoxView) view.findViewById(R.id.edit_profile_no_checkbox);

        label.setText(getTitleResourceID());
        // Boxes are changed only through toggleChecked, so it is called just where the current
        // state differs from the value.
        if (yesCheckbox.isChecked() != (yesNoInterest == 1)) {
            yesCheckbox.toggleChecked();
        }
        if (noCheckbox.isChecked() != (yesNoInterest == 2)) {
            noCheckbox.toggleChecked();
        }

        yesCheckbox.setListener(new CheckBoxView.Listener() {
            @Override
            public void checkBoxViewChangedChecked(CheckBoxView v) {
                // Checking one box clears the other, so at most one stays checked.
                if (v.isChecked() && noCheckbox.isChecked()) {
                    noCheckbox.toggleChecked();
                }

                updateInterest(yesCheckbox, noCheckbox);
            }
        });

        noCheckbox.setListener(new CheckBoxView.Listener() {
            @Override
            public void checkBoxViewChangedChecked(CheckBoxView v) {
                if (v.isChecked() && yesCheckbox.isChecked()) {
                    yesCheckbox.toggleChecked();
                }

                updateInterest(yesCheckbox, noCheckbox);
            }
        });
    }

    @Override
    public int layoutID() {
        return R.layout.edit_profile_yes_no;
    }

    /**
     * Yes wins if both are checked; neither checked gives 0.
     */
    private void updateInterest(CheckBoxView yesCheckbox, CheckBoxView noCheckbox) {
        if (yesCheckbox.isChecked()) {
            yesNoInterest = 1;
        } else if (noCheckbox.isChecked()) {
            yesNoInterest = 2;
        } else {
            yesNoInterest = 0;
        }
        notifyEdit();
    }

    protected abstract int getTitleResourceID();

    @Override
    protected void doLoad(SharedPreferences preferences) {
        yesNoInterest = preferences.getInt(getKey(), 0);
    }

    @Override
    protected void doSave(SharedPreferences preferences) {
        preferences.edit().putInt(getKey(), yesNoInterest).apply();
    }

    @Override
    public void load(JSONObject params) {
        try {
            // true gives 1, false gives 2.
            yesNoInterest = params.getBoolean(getKey()) ? 1 : 2;
        } catch (JSONException e) {
            // A missing key, JSON null or a value that cannot be read as a boolean gives 0.
            yesNoInterest = 0;
        }
    }

    @Override
    public void save(JSONObject params) throws JSONException {
        // 0 is written as JSON null, which load reads back as 0.
        if (yesNoInterest == 0) {
            params.put(getKey(), JSONObject.NULL);
        } else {
            params.put(getKey(), yesNoInterest == 1);
        }
    }

    public int getValue() {
        return yesNoInterest;
    }
}
