/*
 * Distance item that maps a seek bar from 0 to 1000 onto distances from 1 to 1000 on a logarithmic
 * scale. Preferences store the raw progress, while JSON stores the distance derived from it. The
 * label follows the thumb during a drag, but the stored progress and notifyEdit change only when
 * the touch ends.
 */
package com.obroria.jelly.searchoptions.items;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obroria.jelly.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Distance seekbar option
 *
 * Saves value as Preference
 * Accessible via searchDistance JSONObject
 */
public class SearchDistance extends SearchOptionsItem {
    private int seekBarProgress;

    @Override
    public int layoutID() {
        return R.layout.search_options_distance;
    }

    @Override
    public void adaptView(Activity activity, View view) {
        final TextView distanceSeekbarTextView = (TextView) view.findViewById(R.id.search_options_distance_seekbar_textview);
        final SeekBar distanceSeekbar = ((SeekBar) view.findViewById(R.id.search_options_distance_seekbar));
        // Progress range 0 to 1000, the input range of getDistanceForProgress.
        distanceSeekbar.setMax(1000);
        distanceSeekbar.setProgress(seekBarProgress);
        distanceSeekbarTextView.setText("" + getDistanceForProgress(seekBarProgress));

        distanceSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                distanceSeekbarTextView.setText("" + getDistanceForProgress(progress));
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Progress is taken only when tracking stops, so the drag steps above change the
                // label and nothing else.
                seekBarProgress = distanceSeekbar.getProgress();
                notifyEdit();
            }
        });
    }

    @Override
    protected String getKey() {
        return "searchDistance";
    }

    @Override
    protected void doLoad(SharedPreferences pref) {
        // With no stored value the default is distance 200, which maps to progress 767.
        seekBarProgress = pref.getInt(getKey(), getProgressForDistance(200));
    }

    @Override
    protected void doSave(SharedPreferences pref) {
        pref.edit().putInt(getKey(), seekBarProgress).apply();
    }

    @Override
    public void load(JSONObject jObj) {
        try {
            // A JSON distance is turned back into progress; the rounding can move the distance by
            // one on a round trip.
            seekBarProgress = getProgressForDistance(jObj.getInt(getKey()));
        } catch (JSONException e) {
            //ignore
        }
    }

    @Override
    public void save(JSONObject jObj) throws JSONException {
        jObj.put(getKey(), getDistanceForProgress(seekBarProgress));
    }

    /**
     * Example: progress 0 gives 1, 500 gives 32, 767 gives 200 and 1000 gives 1000.
     */
    private static int getDistanceForProgress(int progress) {
        //Convert distance to a log (6.9077553 is about ln(1000))
        return (int) Math.round(Math.exp(progress * 6.9077553 / 1000.0));
    }

    private static int getProgressForDistance(int distance) {
        //Convert seekbar to log
        if (distance <= 0) {
            return 0;
        }
        // Inverse of getDistanceForProgress, as 144.7648... is 1000 divided by 6.9077553; distance
        // 200 gives 767.
        return (int) Math.round(Math.log(distance) * 144.76482686061564);
    }
}
