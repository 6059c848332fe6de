package com.obroria.wiire.core.chatitem.image;

import android.graphics.Bitmap;
import android.net.Uri;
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

/**
 * Image chat item. Views pick the image source in this order: attachment imageID, then imageURL,
 * then the local imageUri.
 */
public class ChatItemImage extends BaseChatItem {

    protected Uri imageUri;
    protected String imageID;
    protected String imageURL;
    protected int width;
    protected int height;

    /**
     * Decoded local bitmap or the thumbnail passed in. The loading flag stops repeated bindings
     * from starting more decodes. Neither field is parceled.
     */
    protected Bitmap currentBitmapFromUri;
    protected boolean isLoadingCurrentBitmapFromUri;



    /**
     * {@link ChatItemImage} constructor
     *
     * @param chatID the chat id to which this chat item belongs
     * @param messageMetaData See {@link MessageMetaData}
     * @param imageURI the full image file uri
     * @param thumbnail the thumbnail for the image
     * @param width the width of the image
     * @param height the height of the image
    */
    public ChatItemImage(String chatID, String messageData, MessageMetaData messageMetaData, Uri imageURI, Bitmap thumbnail, int width, int height)
    {
        super(chatID, messageData, messageMetaData);
        imageUri = imageURI;
        this.currentBitmapFromUri = thumbnail;
        this.width = width;
        this.height = height;
    }

    /**
     * {@link ChatItemImage} constructor
     *
     * @param chatID the chat id to which this chat item belongs
     * @param messageMetaData See {@link MessageMetaData}
     * @param imageURL the full image url
     * @param width the width of the image
     * @param height the height of the image
     */
    public ChatItemImage(String chatID, String messageData, MessageMetaData messageMetaData, String imageURL, int width, int height)
    {
        super(chatID, messageData, messageMetaData);
        this.imageURL = imageURL;
        this.width = width;
        this.height = height;
    }

    /**
     * {@link ChatItemImage} constructor
     *
     * @param chatID the chat id to which this chat item belongs
     */
    public ChatItemImage(String senderId) {
        super(senderId);
    }

    @Override
    public int type() {
        // Item kind code. ChatItemAudio returns 1, so each item class must keep its own value.
        return ChatItemType.IMAGE;
    }

    @Override
    public ChatItemWidget getWidget() {
        if(widget == null) {
            widget = new ChatItemWidgetImage(this);
        }
        return widget;
    }

    @Override
    public ChatItemMediaPage getMediaPage() {
        if(mediaPage == null) {
            mediaPage = new ChatItemMediaPageImage(this);
        }
        return mediaPage;
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        JSONObject json = super.toJSON();
        // Width and height are always written, because readJSON reads them with getInt, which
        // throws when they are absent.
        json.put("w", width);
        json.put("h", height);
        if(imageURL != null) json.put("imageURL", imageURL);
        if(imageID != null) {
            JSONArray attachments = new JSONArray();
            attachments.put(imageID);
            json.put("attachments", attachments);
        }
        return json;
    }

    @Override
    public void readJSON(JSONObject json) throws JSONException {
        super.readJSON(json);
        width = json.getInt("w");
        height = json.getInt("h");
        // Attachments win over imageURL: if both are present, imageURL is not read.
        if(json.has("attachments")) {
            JSONArray attachments = json.getJSONArray("attachments");
            // getString(0) throws on an empty attachments array.
            imageID = attachments.getString(0);
        }
        else if(json.has("imageURL")) {
            imageURL = json.getString("imageURL");
        }
    }

    @Override
    public void uploadFinished(String messageID, boolean res, JSONArray IDs) {
        super.uploadFinished(messageID, res, IDs);
        // Only the upload for this item's own message sets the id. The first returned id is taken.
        if(res && messageID.equals(messageMetaData.getId())) {
            try {
                imageID = IDs.getString(0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public static final Parcelable.Creator<ChatItemImage> CREATOR = new Parcelable.Creator<ChatItemImage>() {
        @Override
        public ChatItemImage createFromParcel(Parcel parcel) {
            return new ChatItemImage(parcel);
        }

        @Override
        public ChatItemImage[] newArray(int size) {
            return new ChatItemImage[size];
        }
    };

    /**
     * Fields must be read in the same order writeToParcel writes them: uri, id, url, width,
     * height. A restored item has no cached bitmap, so the widget decodes it again from imageUri.
     */
    public ChatItemImage(Parcel in) {
        super(in);
        imageUri = in.readParcelable(Uri.class.getClassLoader());
        imageID = in.readString();
        imageURL = in.readString();
        width = in.readInt();
        height = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        // A null Uri is written as a null marker, and readParcelable then returns null.
        parcel.writeParcelable(imageUri, flags);
        parcel.writeString(imageID);
        parcel.writeString(imageURL);
        parcel.writeInt(width);
        parcel.writeInt(height);
    }

}
