/*
 * Placeholder item that only supplies a layout id chosen by its creator; it holds no value, has an
 * empty key, and every load and save method does nothing.
 */
package com.obroria.jelly.searchoptions.items;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Empty but useful layout
 */
public class SearchBlank extends SearchOptionsItem{

    /**
     * Given once in the constructor and returned unchanged by layoutID.
     */
    private int layoutID;
    public SearchBlank(int layoutId){
        layoutID = layoutId;
    }

    @Override
    public int layoutID() {
        return layoutID;
    }

    @Override
    public void adaptView(Activity activity, View view) {
    }

    @Override
    protected String getKey() {
        return "";
    }

    @Override
    protected void doLoad(SharedPreferences getPreferences) {

    }

    @Override
    protected void doSave(SharedPreferences getPreferences) {

    }

    @Override
    public void load(JSONObject jObj) {

    }

    @Override
    public void save(JSONObject jObj) throws JSONException {
    }
}
