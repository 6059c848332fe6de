/*
 * Contract for a parcelable chat message: an int type, a JSON round trip, its list widget and
 * media page, and selection state with a change listener.
 */
package com.obroria.wiire.core.chatitem;

import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public interface ChatItem extends Parcelable {
    int type();
    JSONObject toJSON() throws JSONException;
    void readJSON(JSONObject object) throws JSONException;
    ChatItemWidget getWidget();
    ChatItemMediaPage getMediaPage();

    interface SelectionListener{
        void chatItemSelectionChanged(ChatItem item, boolean isSelected);
    }

    void setSelectionListener(SelectionListener listener);
    boolean isSelected();
}
