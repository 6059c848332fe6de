/*
 * Boolean option shown as a checked text view and stored under "searchIsOnline". Tapping flips the
 * flag, notifies the edit listener and re-syncs the check mark from the flag. The flag defaults to
 * true when nothing is stored, both in preferences and in JSON.
 */
package com.obroria.jelly.searchoptions.items;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckedTextView;

import com.obroria.jelly.R;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchOnlineStatus extends SearchOptionsItem {

    /**
     * Toggle state; starts as true when preferences hold no value.
     */
    private boolean onlineStatusInterest;
    @Override
    public void adaptView(Activity activity, View view) {
        //adjust texts
        final CheckedTextView onlineStatusTextView = (CheckedTextView) view.findViewById(R.id.search_options_online_status_checkedtextview);
        onlineStatusTextView.setChecked(onlineStatusInterest);

        onlineStatusTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleOnlineStatusInterest();
                // The view is refreshed from the field rather than toggled on its own, so the two
                // cannot drift apart.
                onlineStatusTextView.setChecked(onlineStatusInterest);
            }
        });
    }

    public void toggleOnlineStatusInterest(){
        // XOR with true inverts the flag.
        onlineStatusInterest ^=true;
        notifyEdit();
    }


    @Override
    protected void doLoad(SharedPreferences preferences) {
        onlineStatusInterest = preferences.getBoolean(getKey(), true);
    }

    @Override
    protected void doSave(SharedPreferences preferences) {
        preferences.edit().putBoolean(getKey(), onlineStatusInterest).apply();
    }

    @Override
    public void load(JSONObject params) {
        // A missing or non-boolean value reads as true.
        onlineStatusInterest = params.optBoolean(getKey(), true);
    }

    @Override
    public void save(JSONObject params) throws JSONException {
        Object onlineStatusInterestObj = null;

        // False is written as JSON null, not as false.
        if(onlineStatusInterest){
            onlineStatusInterestObj = true;
        } else{
            onlineStatusInterestObj = JSONObject.NULL;
        }

        params.put(getKey(), onlineStatusInterestObj);

    }

    public boolean isOnlineStatusInterest() {
        return onlineStatusInterest;
    }

    @Override
    protected String getKey() {
        return "searchIsOnline";
    }

    @Override
    public int layoutID() {
        return R.layout.search_options_online_status;
    }
}
