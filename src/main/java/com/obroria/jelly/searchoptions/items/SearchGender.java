/*
 * Gender interest item that turns two check boxes into the value 0, 1 or 2 and saves it in
 * preferences under "searchGenders". Its click handlers keep at least one box checked. The JSON
 * load and save methods do nothing, so this value never enters the JSON object.
 */
package com.obroria.jelly.searchoptions.items;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckedTextView;

import com.obroria.jelly.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gender interest item.
 * <p/>
 * Saves as a gender interest preference:
 * 0 - interest in men
 * 1 - interest in women
 * 2 - interest in both
 */
public class SearchGender extends SearchOptionsItem {
    /**
     * Starts at 0, only the men box checked, until doLoad runs.
     */
    private int genderInterest = 0;

    @Override
    public int layoutID() {
        return R.layout.search_options_gender;
    }

    @Override
    public void adaptView(Activity activity, View view) {
        final CheckedTextView men = (CheckedTextView) view.findViewById(R.id.search_options_gender_men_checkedtextview);
        final CheckedTextView women = (CheckedTextView) view.findViewById(R.id.search_options_gender_women_checkedtextview);
        // Value 2 checks both boxes.
        men.setChecked(genderInterest == 0 || genderInterest == 2);
        women.setChecked(genderInterest == 1 || genderInterest == 2);
        men.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                men.setChecked(!men.isChecked());
                // Unchecking the only checked box checks the other one; for example, with only men
                // checked, tapping men leaves only women checked and sets the value to 1.
                if (!women.isChecked() && !men.isChecked()) {
                    women.setChecked(true);
                }
                updateGenderInterest(men, women);
            }
        });

        women.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                women.setChecked(!women.isChecked());
                if (!women.isChecked() && !men.isChecked()) {
                    men.setChecked(true);
                }
                updateGenderInterest(men, women);
            }
        });

    }

    /**
     * The else branch stands for both boxes checked, since the click handlers never leave both
     * unchecked.
     */
    private void updateGenderInterest(CheckedTextView men, CheckedTextView women) {
        if (men.isChecked() && !women.isChecked()) {
            genderInterest = 0;
        } else if (women.isChecked() && !men.isChecked()) {
            genderInterest = 1;
        } else {
            genderInterest = 2;
        }
        notifyEdit();
    }

    @Override
    protected String getKey() {
        return "searchGenders";
    }

    @Override
    public void doLoad(SharedPreferences pref) {
        // Defaults to 0 when nothing is stored.
        genderInterest = pref.getInt(getKey(), 0);
    }

    @Override
    public void doSave(SharedPreferences pref) {
        pref.edit().putInt(getKey(), genderInterest).apply();
    }

    @Override
    public void load(JSONObject jObj) {
        //do nothing
    }

    @Override
    public void save(JSONObject jObj) throws JSONException {
        //do nothing
    }
}
