/*
 * Holds a single system notice text and exposes it through the chat item contract. The widget is
 * built lazily from this item and reads its message when bound. The item has no media page and
 * never reports selection. It returns null from toJSON and ignores readJSON input, so its only
 * persisted form is the parcel, which carries the message alone.
 */
package com.obroria.wiire.core.chatitem.system;

import android.os.Parcel;
import android.os.Parcelable;

import com.obroria.wiire.core.chatitem.ChatItem;
import com.obroria.wiire.core.chatitem.ChatItemMediaPage;
import com.obroria.wiire.core.chatitem.ChatItemType;
import com.obroria.wiire.core.chatitem.ChatItemWidget;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Chat item for displaying system-related chat information to the user.
 * It acts as a kind of "toast" for displaying system notifications.
 */
public class ChatItemSystem implements ChatItem {
    protected String message;
    private ChatItemWidgetSystem widget;

    public ChatItemSystem(String message) {
        this.message = message;
    }

    @Override
    public int type() {
        return ChatItemType.SYSTEM;
    }

    @Override
    public ChatItemWidget getWidget() {
        // The widget is created on first request and reused afterwards, so every caller gets the
        // same instance. It is not parceled and is rebuilt on demand after unparceling.
        if (widget == null) {
            widget = new ChatItemWidgetSystem(this);
        }
        return widget;
    }

    @Override
    public ChatItemMediaPage getMediaPage() {
        return null;
    }

    @Override
    public void setSelectionListener(SelectionListener selectionListener) {
        // Do nothing
    }

    @Override
    public boolean isSelected() {
        return false;
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        return null;
    }

    @Override
    public void readJSON(JSONObject json) throws JSONException {
        // Do nothing
    }



    /** Parcelable stuff */

    public static final Parcelable.Creator<ChatItemSystem> CREATOR = new Parcelable.Creator<ChatItemSystem>() {
        @Override
        public ChatItemSystem createFromParcel(Parcel in) {
            return new ChatItemSystem(in);
        }

        @Override
        public ChatItemSystem[] newArray(int size) {
            return new ChatItemSystem[size];
        }
    };

    /**
     * Reads back the single string that writeToParcel writes; the two must stay in step.
     */
    public ChatItemSystem(Parcel in) {
        message = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(message);
    }
}
