/*
 * Represents a call chat item. It carries a session id, the other party (stored in toUser), a
 * voice-only flag kept as the text "true" or "false", and an optional file path and text. These
 * fields travel through parcels and JSON after the fields BaseChatItem handles. The call
 * constructors fill the session fields and the file constructor fills path and text, while the
 * sender-only constructor leaves them all for readJSON to fill. It is shown as a system-style
 * widget built from its text and has no media page.
 */
package com.obroria.wiire.core.chatitem.videochat;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.obroria.wiire.core.chatitem.BaseChatItem;
import com.obroria.wiire.core.chatitem.ChatItemMediaPage;
import com.obroria.wiire.core.chatitem.ChatItemType;
import com.obroria.wiire.core.chatitem.ChatItemWidget;
import com.obroria.wiire.core.chatitem.system.ChatItemSystem;
import com.obroria.wiire.core.chatitem.system.ChatItemWidgetSystem;
import com.obroria.wiire.core.message.MessageMetaData;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatItemVideoChat extends BaseChatItem {

    /**
     * Written to JSON under "video" and returned by getCallUrl.
     */
    protected String filePath;
    protected String sessionId;
    /**
     * Written to JSON under "to" and returned by getToken.
     */
    protected String toUser;
    /**
     * Kept as a string so parcels and JSON carry it unchanged; getVoiceOnly compares it to "true"
     * ignoring case, so null or any other text reads as false.
     */
    protected String voiceOnly;

    public void setVoiceOnly(Boolean isVoiceOnly) {
        this.voiceOnly = isVoiceOnly ? "true" : "false";
    }

    /**
     * Must read in the same order writeToParcel writes (filePath, toUser, sessionId, voiceOnly)
     * after the base fields; swapping two reads would, for example, put the session id into
     * toUser.
     */
    public ChatItemVideoChat(Parcel in) {
        super(in);
        filePath = in.readString();
        toUser = in.readString();
        sessionId = in.readString();
        voiceOnly = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(filePath);
        dest.writeString(toUser);
        dest.writeString(sessionId);
        dest.writeString(voiceOnly);
    }

    public ChatItemVideoChat(String senderId, MessageMetaData metaData, String sessionId, String toUser, String voiceOnly) {
        super(senderId, "", metaData);
        this.sessionId = sessionId;
        this.toUser = toUser;
        this.voiceOnly = voiceOnly;
    }


    public ChatItemVideoChat(String senderId, MessageMetaData metaData, String filePath, String text) {
        super(senderId, text, metaData);
        this.filePath = filePath;
    }


    /**
     * Unboxes voiceOnly, so passing a null Boolean throws NullPointerException.
     */
    public ChatItemVideoChat(String senderId, MessageMetaData metaData, String sessionId, String toUser, Boolean voiceOnly) {
        super(senderId, "", metaData);
        this.sessionId = sessionId;
        this.toUser = toUser;
        if (voiceOnly)
            this.voiceOnly = "true";
        else
            this.voiceOnly = "false";



    }

    public ChatItemVideoChat(String senderId) {
        super(senderId);
    }

    public static final Parcelable.Creator<ChatItemVideoChat> CREATOR
            = new Parcelable.Creator<ChatItemVideoChat>() {
        public ChatItemVideoChat createFromParcel(Parcel in) {
            return new ChatItemVideoChat(in);
        }

        public ChatItemVideoChat[] newArray(int size) {
            return new ChatItemVideoChat[size];
        }
    };

    /**
     * Cached separately from the inherited widget field, so repeated getWidget calls reuse one
     * ChatItemWidgetSystem.
     */
    private ChatItemWidget itemWidget;

    @Override
    public ChatItemWidget getWidget() {
        if (itemWidget == null)
            itemWidget = new ChatItemWidgetSystem(new ChatItemSystem(text));
        return itemWidget;
    }

    @Override
    public ChatItemMediaPage getMediaPage() {
        return null;
    }

    @Override
    public int type() {
        return ChatItemType.VIDEOCHAT;
    }

    @Override
    public void readJSON(JSONObject object) throws JSONException {
        super.readJSON(object);
        // The three call fields share one try: if "to" is missing, getString throws, the error is
        // logged, and sessionId and voiceOnly are not read. A missing "video" is caught in its own
        // block, so a call item without a file path still loads.
        try
           {

                this.toUser = object.getString("to");
                this.sessionId = object.getString("sessionId");
                this.voiceOnly = object.getString("voiceOnly");

              }
        catch (Exception e)
            {
                Log.e("VIDEO CHAT ITEM", e.toString());

            }
        try
          {

              this.filePath = object.getString("video");

          }
        catch (Exception e)
          {
              Log.e("VIDEO CHAT ITEM", e.toString());
          }
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        JSONObject j = super.toJSON();
        // Each field is written only when set, so an item from the call constructors carries no
        // "video" key, and readJSON later logs its absence.
        if (filePath != null)
            j.put("video", filePath);
        if (toUser != null)
            j.put("to", toUser);
        if (sessionId != null)
            j.put("sessionId", sessionId);
        if (voiceOnly != null)
            j.put("voiceOnly", voiceOnly);

        return j;
    }

    public String getCallUrl() {
        return filePath;
    }
    public String getCallSessionId() { return sessionId; }

    public String getToken() { return toUser; }

    public Boolean getVoiceOnly() {
        return "true".equalsIgnoreCase(voiceOnly);
    }
}
