/*
 * Models an audio chat message that starts from a local recording path and later gains a server
 * file id once its upload succeeds. The id moves through JSON as the first entry of an
 * "attachments" array, while the parcel carries both the path and the id. The item lazily creates
 * a single ChatItemWidgetAudio and has no media page. An upload result for the matching message id
 * stores the id and asks the built widget to update its view.
 */
package com.obroria.wiire.core.chatitem.audio;

import android.os.Parcel;
import android.os.Parcelable;

import com.obroria.wiire.core.chatitem.BaseChatItem;
import com.obroria.wiire.core.chatitem.ChatItemMediaPage;
import com.obroria.wiire.core.chatitem.ChatItemType;
import com.obroria.wiire.core.chatitem.ChatItemWidget;
import com.obroria.wiire.core.message.MessageMetaData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatItemAudio extends BaseChatItem {

    /**
     * Null until readJSON or a successful upload fills it; when set, the widget plays from it
     * instead of filePath.
     */
    protected String fileID;
    protected String filePath;

    /**
     * {@link ChatItemAudio} constructor
     *
     * @param chatID the chat id to which this chat item belongs
     */
    public ChatItemAudio(String senderId) {
        // Leaves both filePath and fileID null; readJSON can fill fileID afterwards.
        super(senderId);
    }

    /**
     * {@link ChatItemAudio} constructor
     *
     * @param chatID the chat id to which this chat item belongs
     * @param messageMetaData See {@link MessageMetaData}
     * @param micFilePath the recorded voice message file path
     */
    public ChatItemAudio(String chatID, MessageMetaData messageMetaData, String micFilePath)
    {
        // Empty message text is passed because the content lives in the recorded file, not in the
        // text.
        super(chatID, "", messageMetaData);
        filePath = micFilePath;
    }

    public static final Parcelable.Creator<ChatItemAudio> CREATOR = new Parcelable.Creator<ChatItemAudio>() {
        @Override
        public ChatItemAudio createFromParcel(Parcel parcel) {
            return new ChatItemAudio(parcel);
        }

        @Override
        public ChatItemAudio[] newArray(int size) {
            return new ChatItemAudio[size];
        }
    };

    @Override
    public int type() {
        return ChatItemType.AUDIO;
    }

    @Override
    public ChatItemWidget getWidget() {
        // Built once and cached on the item, so later calls return the same widget instance.
        if(widget == null) {
            widget = new ChatItemWidgetAudio(this);
        }
        return widget;
    }

    @Override
    public ChatItemMediaPage getMediaPage() {
        // Audio items have no media page; callers receive null.
        return null;
    }

    @Override
    public void readJSON(JSONObject json) throws JSONException {
        super.readJSON(json);
        // Requires an "attachments" array with at least one entry; a missing key or an empty array
        // throws JSONException.
        JSONArray attachments = json.getJSONArray("attachments");
        fileID = attachments.getString(0);
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        JSONObject json = super.toJSON();
        // Before upload, fileID is null and no "attachments" key is written.
        if(fileID != null) {
            JSONArray attachments = new JSONArray();
            attachments.put(fileID);
            json.put("attachments", attachments);
        }
        return json;
    }

    @Override
    public void uploadFinished(String messageID, boolean res, JSONArray IDs) {
        super.uploadFinished(messageID, res, IDs);
        // Only the result for this item's own message id is applied; the first entry of IDs is
        // taken as the uploaded file's id.
        if(res && messageID.equals(messageMetaData.getId())) {
            try {
                fileID = IDs.getString(0);
                if(widget  != null) widget.updateView();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Read order must match writeToParcel: base fields first, then filePath and fileID.
     */
    public ChatItemAudio(Parcel in) {
        super(in);
        filePath = in.readString();
        fileID = in.readString();
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        // Write order must stay in step with the Parcel constructor.
        parcel.writeString(filePath);
        parcel.writeString(fileID);
    }
}
