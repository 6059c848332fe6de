/*
 * Button item with no value of its own: its key is empty and all load and save methods do nothing.
 * A click plays a scale animation to 1.1 and, after the delay that animation returns, calls
 * checkReportChangesBackToActivity on Jelly.searchOptions() with the activity given to adaptView.
 */
package com.obroria.jelly.searchoptions.items;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.R;
import com.obroria.jelly.util.ButtonAnimatorUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Go button at the end
 */
public class SearchGo extends SearchOptionsItem {
    @Override
    public int layoutID() {
        return R.layout.search_options_go;
    }

    @Override
    public void adaptView(final Activity activity, final View view) {
        final View goButton = view.findViewById(R.id.search_options_go_button);
        goButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The delay is the value scaleAndBack returns, computed when the click happens.
                Jelly.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Jelly.searchOptions().checkReportChangesBackToActivity(activity);
                    }
                }, ButtonAnimatorUtil.scaleAndBack(goButton, 1.1f));

            }
        });
    }

    @Override
    protected String getKey() {
        return "";
    }

    @Override
    protected void doLoad(SharedPreferences pref) {
        //Do nothing
    }

    @Override
    protected void doSave(SharedPreferences pref) {
        //Do nothing
    }

    @Override
    public void load(JSONObject jObj) {
        //Do nothing
    }

    @Override
    public void save(JSONObject jObj) throws JSONException {
        //Do nothing
    }
}
