/*
 * Multi-select search option: getOptions() returns dictionary keys, and selectedStrings holds the
 * chosen keys, not their translations. adaptView shows the translated selection as a
 * comma-separated list and opens a checked-options dialog on tap; each dialog click toggles one
 * key, refreshes the text and notifies the edit listener. Selections persist as a string set in
 * preferences and as a JSON array under the item key.
 */
package com.obroria.jelly.searchoptions.items;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.R;
import com.obroria.jelly.util.dialog.CheckedOptionsArrayAdapter;
import com.obroria.jelly.util.dialog.OptionsDialogUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class SearchOptionsItemDropdown extends SearchOptionsItem {
    /**
     * Chosen option keys; null until doLoad runs, and never null after it.
     */
    protected ArrayList<String> selectedStrings;

    protected abstract int getTitleResourceID();
    protected abstract String[] getOptions();

    @Override
    public int layoutID() {
        return R.layout.edit_profile_text_dropdown_small;
    }

    @Override
    public void adaptView(final Activity activity, View view) {
        TextView titleLabel = (TextView) view.findViewById(R.id.edit_profile_label);
        titleLabel.setText(getTitleResourceID());

        final TextView textView= (TextView) view.findViewById(R.id.edit_profile_dropdown_textview);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(activity, textView);
            }
        });

        final String selection = getSelectionsText();

        textView.setText(selection);
    }

    /**
     * Joins translations with ", " and drops the trailing separator, e.g. keys a and b give "A,
     * B"; an empty selection gives "".
     */
    private String getSelectionsText() {
        String selection = "";
        for (String item : selectedStrings) {
            selection += Jelly.dictionary().getString(item) + ", ";
        }
        if (selection.length() > 2) {
            selection = selection.substring(0, selection.length() - 2);
        }
        return selection;
    }

    private void showDialog(final Activity activity, final TextView textView) {
        final CheckedOptionsArrayAdapter adapter = new CheckedOptionsArrayAdapter(activity, R.layout.edit_profile_dialog_list_item);

        // Rows are added in getOptions() order, so a row position maps back to the option key at
        // the same index.
        for (String religion : getOptions()) {
            adapter.add(Jelly.dictionary().getString(religion));
        }

        // Pre-checks the rows whose translations match the saved keys.
        for (String religion : selectedStrings) {
            adapter.selectedString(Jelly.dictionary().getString(religion));
        }

        OptionsDialogUtil.showDialogMultiple(activity, R.string.done,
                adapter,
                new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The key is taken by position from a fresh getOptions() call, relying on
                        // its order matching the adapter rows.
                        String option = getOptions()[position];
                        String optionString = (String) adapter.getItem(position);

                        // A selected key is removed and any other is added, with the adapter's
                        // check mark kept in step.
                        if (selectedStrings.contains(option)) {
                            adapter.deselectedString(optionString);
                            selectedStrings.remove(option);
                        } else {
                            adapter.selectedString(optionString);
                            selectedStrings.add(option);
                        }

                        textView.setText(getSelectionsText());
                        notifyEdit();
                    }
                },
                null
        );
    }

    @Override
    protected void doLoad(SharedPreferences preferences) {
        // Preferences may hold no set yet, in which case the selection starts empty; the returned
        // set is copied because the one from getStringSet must not be modified.
        Set<String> set = preferences.getStringSet(getKey(), null);
        if (set != null) {
            selectedStrings = new ArrayList<>(set);
        } else {
            selectedStrings = new ArrayList<>();
        }
    }

    @Override
    protected void doSave(SharedPreferences preferences) {
        // Saved as a set, so duplicates collapse and the order is not kept.
        preferences.edit().putStringSet(getKey(), new HashSet<>(selectedStrings)).apply();
    }

    @Override
    public void load(JSONObject params) {
        try {
            JSONArray languages = params.getJSONArray(getKey());

            if (languages != null) {
                int len = languages.length();
                // A new list replaces the old selection entirely, even for an empty array.
                selectedStrings = new ArrayList<>();
                for (int i = 0; i < len; i++) {
                    selectedStrings.add(languages.getString(i));
                }
            }
        } catch (JSONException e) {
            /* No stored selection: keep the current one. */
        }
    }

    @Override
    public void save(JSONObject params) throws JSONException {
        JSONArray languages = new JSONArray();
        for (String language : selectedStrings) {
            languages.put(language);
        }
        // An empty selection is written as an empty array.
        params.put(getKey(), languages);
    }
}
