/*
 * Common state and behaviour of a chat message item: sender, text, metadata, selection flag and an
 * optional flag string. The item is serialised both to a Parcel and to JSON. Items whose status is
 * neither none nor received subscribe to global message-status updates, and items still sending
 * also subscribe to upload updates. Those callbacks filter by message id, update the metadata and
 * forward to the widget when one exists. Selection changes refresh the widget and then notify an
 * optional listener.
 */
package com.obroria.wiire.core.chatitem;

import android.os.Parcel;

import com.obroria.wiire.core.Wiire;
import com.obroria.wiire.core.message.MessageMetaData;
import com.obroria.wiire.core.message.MessageStatusObserver;
import com.obroria.wiire.core.upload.UploadStatusObserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseChatItem implements ChatItem,
        UploadStatusObserver,
        MessageStatusObserver {


    public String senderId;
    public String text;
    public MessageMetaData messageMetaData;
    public boolean isSelected;
    /**
     * Left out of JSON when null or empty; readJSON turns a missing flag into an empty string.
     */
    public String flag;

    /**
     * Null until set; the observer callbacks skip forwarding while it is null.
     */
    protected BaseChatItemWidget widget;
    protected ChatItem.SelectionListener selectionListener;
    protected BaseChatItemMediaPage mediaPage;

    protected BaseChatItem(String senderId) {
        this.senderId = senderId;
        // Empty id and STATUS_NONE, timestamped now, so this constructor registers with neither
        // publisher.
        this.messageMetaData = new MessageMetaData("", MessageMetaData.STATUS_NONE, System.currentTimeMillis());
    }

    protected BaseChatItem(String senderId, String text, MessageMetaData messageMetaData) {
        this.senderId = senderId;
        this.text = text;
        this.messageMetaData = messageMetaData;

        // A sending item matches both checks, so it ends up registered with both publishers; a
        // received or none item registers with neither.
        if (messageMetaData.getStatus() != MessageMetaData.STATUS_NONE &&
            messageMetaData.getStatus() != MessageMetaData.STATUS_RECEIVED) {
            Wiire.messageStatusUpdatePublisher.register(this);
        }

        if(messageMetaData.getStatus() == MessageMetaData.STATUS_SENDING){
            Wiire.uploadStatusUpdatePublisher.register(this);
        }
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side without the
     * other shifts every later field. Registration follows the same status rules as the metadata
     * constructor.
     */
    public BaseChatItem(Parcel in) {
        this.senderId = in.readString();
        this.text = in.readString();
        this.messageMetaData = in.readParcelable(MessageMetaData.class.getClassLoader());
        this.isSelected = in.readByte() == 1;
        this.flag = in.readString();

        if (this.messageMetaData.getStatus() != MessageMetaData.STATUS_NONE &&
                this.messageMetaData.getStatus() != MessageMetaData.STATUS_RECEIVED) {
            Wiire.messageStatusUpdatePublisher.register(this);
        }

        if(this.messageMetaData.getStatus() == MessageMetaData.STATUS_SENDING){
            Wiire.uploadStatusUpdatePublisher.register(this);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(senderId);
        dest.writeString(text);
        dest.writeParcelable(messageMetaData, flags);
        dest.writeByte((byte) (isSelected ? 1 : 0));
        dest.writeString(flag);
    }

    /**
     * Compares against the global username; senderId must be non-null or this throws.
     */
    public boolean isSenderSelf(){
        return this.senderId.equals(Wiire.username);
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("text", text);
        json.put("type", type());
        if(flag != null && !flag.isEmpty()) json.put("flag", flag);
        return json;
    }

    @Override
    public void readJSON(JSONObject json) throws JSONException {
        // getString throws JSONException when "text" is missing, while a missing "flag" is
        // tolerated.
        this.text = json.getString("text");
        this.flag = json.optString("flag", "");
    }

    @Override
    public void setSelectionListener(ChatItem.SelectionListener listener){
        this.selectionListener = listener;
    }

    public void setSelected(boolean selected) {
        // Unchanged state returns early, so the widget and listener are not notified twice;
        // getWidget() must return a widget here.
        if(this.isSelected != selected) {
            this.isSelected = selected;
            getWidget().itemSelectionChanged();
            if(selectionListener != null){
                selectionListener.chatItemSelectionChanged(this, selected);
            }
        }
    }

    @Override
    public boolean isSelected(){
        return this.isSelected;
    }

    @Override
    public void messageStatusUpdated(String messageId, int status) {
        // Every registered item receives every update, so the id check keeps only this message's
        // changes.
        if (messageId.equals(this.messageMetaData.getId())) {
            this.messageMetaData.setStatus(status);
            if(widget != null){
                widget.messageStatusUpdated(messageId, status);
            }
        }
    }

    @Override
    public void uploadProgress(String originalIdentifier, int progress) {
        if (originalIdentifier.equals(this.messageMetaData.getId())) {
            if(widget != null){
                widget.uploadProgress(originalIdentifier, progress);
            }
        }
    }

    @Override
    public void uploadFinished(String originalIdentifier, boolean success, JSONArray tags) {
        if (originalIdentifier.equals(this.messageMetaData.getId())) {
            if(widget != null){
                widget.uploadFinished(originalIdentifier, success, tags);
            }
        }
    }
}
