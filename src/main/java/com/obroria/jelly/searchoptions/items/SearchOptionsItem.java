/*
 * Base for one search option row: setup supplies the shared preferences and an edit listener, then
 * loads the stored state at once. Subclasses provide a layout, bind their state to it in
 * adaptView, persist through doLoad/doSave to preferences and load/save to a JSON object, and call
 * notifyEdit when the user changes a value.
 */
package com.obroria.jelly.searchoptions.items;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SearchOptionsItem {
    protected SharedPreferences preferences;
    private EditListener editListener;

    public void setup(SharedPreferences preferences, EditListener editListener) {
        this.preferences = preferences;
        this.editListener = editListener;
        // Loading here gives subclasses their state before adaptView; dropdown items need this to
        // have a selection list.
        load();
    }

    public abstract int layoutID();
    public abstract void adaptView(Activity activity, View view);
    /**
     * Optional hook; does nothing by default.
     */
    public void adaptNewView(Activity activity, View view) {}

    public void load() {
        doLoad(preferences);
    }
    public abstract void load(JSONObject params);

    public void save() {
        doSave(preferences);
    }
    public abstract void save(JSONObject params) throws JSONException;

    protected abstract void doLoad(SharedPreferences preferences);

    protected abstract void doSave(SharedPreferences preferences);

    protected abstract String getKey();

    protected void notifyEdit() {
        // Items not yet set up have no listener, so their edits are not reported.
        if (editListener != null) {
            editListener.searchOptionsItemEdited();
        }
    }

    public interface EditListener {
        void searchOptionsItemEdited();
    }
}
