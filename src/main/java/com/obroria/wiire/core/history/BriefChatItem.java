/*
 * A value holder for one chat's summary: chat id, short text, timestamp, whether the local user
 * sent it, a pending flag, and named JSON extras. LastChatMessagesSQDataSource maps these fields
 * to and from its table.
 */
package com.obroria.wiire.core.history;

import org.json.JSONException;
import org.json.JSONObject;

public class BriefChatItem {

    private String chatId;
    private String briefText;
    private long timestamp;
    private boolean wasSenderSelf;
    private boolean isPending;
    private JSONObject extras;

    public BriefChatItem(String chatId, String briefText, long timestamp, boolean wasSenderSelf) {
        this.chatId = chatId;
        this.briefText = briefText;
        this.timestamp = timestamp;
        this.wasSenderSelf = wasSenderSelf;
        // Starts with an empty JSON object, so addExtra and getExtra work without calling
        // setExtras first.
        this.extras = new JSONObject();
    }

    public boolean isPending() {
        return isPending;
    }

    public String getChatId() {
        return chatId;
    }

    public String getBriefText() {
        return briefText;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public boolean wasSenderSelf() {
        return wasSenderSelf;
    }

    public JSONObject getExtras() {
        return extras;
    }

    public void setExtras(JSONObject extras) {
        this.extras = extras;
    }

    /**
     * Throws JSONException when the key is missing or its value is not a JSON object.
     */
    public JSONObject getExtra(String extraKey) throws JSONException {
        return extras.getJSONObject(extraKey);
    }

    public void addExtra(String extraKey, JSONObject extra) throws JSONException {
        extras.put(extraKey, extra);
    }

    public void setPending(boolean isPending) {
        this.isPending = isPending;
    }

    /**
     * The hash comes from chatId alone, and a null chatId throws. equals is not overridden, so two
     * items for the same chat hash alike but still compare unequal.
     */
    public int hashCode()
    {
        return chatId.hashCode();
    }

    public String toString()
    {
        return super.toString() + " chatId " + chatId + " brief " + briefText + " timestamp " + timestamp
                + " pending " + isPending + " wasSenderSelf " + wasSenderSelf;
    }
}
