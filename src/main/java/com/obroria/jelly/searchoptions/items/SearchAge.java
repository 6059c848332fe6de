/*
 * Age range item that keeps minAge and maxAge within 18 to 65. adaptNewView adds a RangeSeekBar to
 * the layout and adaptView binds it to the fields and two labels. Values persist in preferences as
 * age_min and age_max and go to JSON under "searchAge". When no preference exists, defaults come
 * from the current user's birth date, spanning ten years either side.
 */
package com.obroria.jelly.searchoptions.items;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obroria.jelly.R;
import com.obroria.jelly.user.User;
import com.obroria.jelly.util.views.RangeSeekBar;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Age range search option
 * <p/>
 * Saves {min,max}ages as preferences
 * Accessible via searchAge JSONObject:
 * {
 * "min":{age},
 * "max":{age}
 * }
 */
public class SearchAge extends SearchOptionsItem {

    /**
     * Bounds of the seek bar and of the birth-date defaults.
     */
    private static final int MIN_AGE = 18;
    private static final int MAX_AGE = 65;

    private int minAge;
    private int maxAge;

    @Override
    public int layoutID() {
        return R.layout.search_options_age;
    }

    @Override
    public void adaptNewView(Activity activity, View view) {
        // The bar becomes the container's first child; adaptView fetches it with getChildAt(0), so
        // adaptNewView must run on a view before adaptView.
        RangeSeekBar seekBar = new RangeSeekBar<Integer>(MIN_AGE, MAX_AGE, activity);
        FrameLayout layout = ((FrameLayout) view.findViewById(R.id.search_options_age_seekbar_container));
        layout.addView(seekBar);
    }

    @Override
    public void adaptView(Activity activity, View layout_search_options_age) {
        final FrameLayout layout = (FrameLayout) layout_search_options_age.findViewById(R.id.search_options_age_seekbar_container);
        final RangeSeekBar<Integer> rangeSeekBar = (RangeSeekBar) layout.getChildAt(0);
        final TextView minAgeTextView = (TextView) layout_search_options_age.findViewById(R.id.search_options_age_seekbar_min_textview);
        final TextView maxAgeTextView = (TextView) layout_search_options_age.findViewById(R.id.search_options_age_seekbar_max_textview);

        // The bar and labels start from the loaded values.
        rangeSeekBar.setSelectedMinValue(minAge);
        rangeSeekBar.setSelectedMaxValue(maxAge);

        minAgeTextView.setText("" + minAge);
        maxAgeTextView.setText("" + maxAge);


        if (layout.getChildCount() > 0) {
            ((RangeSeekBar) layout.getChildAt(0)).setNotifyWhileDragging(true);
            ((RangeSeekBar) layout.getChildAt(0)).setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
                @Override
                public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {
                    // Fields and labels follow the bar on every change, including while dragging.
                    minAge = minValue;
                    maxAge = maxValue;

                    minAgeTextView.setText("" + minAge);
                    maxAgeTextView.setText("" + maxAge);

                    // notifyEdit is only called when the bar is not pressed, not on each step of a
                    // drag.
                    if (!bar.isPressed()) {
                        notifyEdit();
                    }
                }
            });
        }

    }

    @Override
    protected String getKey() {
        return "searchAge";
    }

    @Override
    protected void doLoad(SharedPreferences pref) {
        int minAge = MIN_AGE;
        int maxAge = MAX_AGE;

        User u = User.getCurrentUser();
        if (u != null && u.getBirthDate() != null) {
            // Milliseconds lived so far.
            Long userAge = Long.valueOf((new Date().getTime() - u.getBirthDate().getTime()));
            // Age in years, using an average year length in milliseconds
            userAge = new Double(Math.floor(userAge / 31560000000.0)).longValue();
            // Example: a user aged 30 gets 20 to 40; aged 25 gives 15, raised to 18; aged 60 gives
            // 70, capped at 65.
            minAge = new Long(userAge - 10).intValue();
            if (minAge < MIN_AGE) {
                minAge = MIN_AGE;
            } else if (minAge > MAX_AGE) {
                minAge = MAX_AGE;
            }
            maxAge = new Long(userAge + 10).intValue();
            if (maxAge > MAX_AGE) {
                maxAge = MAX_AGE;
            }
        }

        // Stored preferences win over the birth-date defaults.
        minAge = pref.getInt("age_min", minAge);
        maxAge = pref.getInt("age_max", maxAge);
        // notifyEdit is only called when the loaded range differs from the current one.
        if (this.minAge != minAge || this.maxAge != maxAge) {
            this.minAge = minAge;
            this.maxAge = maxAge;
            notifyEdit();
        }
    }

    @Override
    protected void doSave(SharedPreferences pref) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("age_min", minAge);
        editor.putInt("age_max", maxAge);
        // apply() writes the edit asynchronously.
        editor.apply();
    }

    @Override
    public void load(JSONObject jObj) {
        try {
            JSONObject ageJson = jObj.getJSONObject(getKey());
            // If "max" is missing, "min" has already been assigned and is kept. If the key is
            // missing, both values stay as they were. A top value sent doubled (see save) reads
            // back as MAX_AGE.
            minAge = ageJson.getInt("min");
            maxAge = Math.min(ageJson.getInt("max"), MAX_AGE);
        } catch (JSONException e) {
            //ignore
        }
    }

    @Override
    public void save(JSONObject jObj) throws JSONException {

        JSONObject ageJson = new JSONObject();

        ageJson.put("min", minAge);

        //Send maxAge * 2 if user selected max range
        if(maxAge == MAX_AGE){
            // Example: 65 is sent as 130; load caps it back to 65.
            ageJson.put("max", maxAge*2);
        }else{
            ageJson.put("max", maxAge);
        }

        jObj.put(getKey(), ageJson);

    }
}
