/*
 * Models a video message: the local video and frame URIs used before upload, the server IDs of the
 * video and frame assigned after upload, and the pixel size. JSON carries the size and, once both
 * IDs are known, an attachments array ordered video then frame; readJSON expects that same layout.
 * When the upload of this item's message succeeds, the returned IDs are stored and the widget is
 * told to refresh. The widget and media page are built lazily and cached.
 */
package com.obroria.wiire.core.chatitem.video;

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

public class ChatItemVideo extends BaseChatItem {

    protected Uri videoUri;
    protected Uri frameUri;
    protected String videoID;
    protected String frameID;

    protected int width;
    protected int height;

    /**
     * The ID fields stay null here until uploadFinished or readJSON fills them.
     */
    public ChatItemVideo(String id, String message, MessageMetaData messageMetaData,
                         Uri videoUri, Uri videoFrame, int width, int height) {
        super(id, message, messageMetaData);
        this.videoUri = videoUri;
        this.frameUri = videoFrame;
        this.width = width;
        this.height = height;
    }

    /**
     * Leaves URIs, IDs and size at null and zero until readJSON fills them.
     */
    public ChatItemVideo(String senderId) {
        super(senderId);
    }

    @Override
    public ChatItemWidget getWidget() {
        if (widget == null) {
            widget = new ChatItemWidgetVideo(this);
        }
        return widget;
    }

    @Override
    public ChatItemMediaPage getMediaPage() {
        if (mediaPage == null) {
            mediaPage = new ChatItemMediaPageVideo(this);
        }
        return mediaPage;
    }

    @Override
    public int type() {
        return ChatItemType.VIDEO;
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        JSONObject json = super.toJSON();
        json.put("w", width);
        json.put("h", height);

        // Set video resource ids if available
        if (videoID != null && frameID != null) {
            JSONArray idsJson = new JSONArray();
            idsJson.put(videoID);
            idsJson.put(frameID);
            json.put("attachments", idsJson);
        }

        return json;
    }

    @Override
    public void readJSON(JSONObject json) throws JSONException {
        super.readJSON(json);
        // Throws JSONException if attachments or either size key is missing, so only JSON that
        // carries both IDs can be read. Index 0 is the video and index 1 is the frame, matching
        // toJSON.
        videoID = json.getJSONArray("attachments").getString(0);
        frameID = json.getJSONArray("attachments").getString(1);
        width = json.getInt("w");
        height = json.getInt("h");
    }

    @Override
    public void uploadFinished(String messageId, boolean success, JSONArray ids) {
        super.uploadFinished(messageId, success, ids);
        // Upload results for other messages are ignored. The ids array must hold the video ID at
        // index 0 and the frame ID at index 1.
        if (success && messageId.equals(messageMetaData.getId())) {
            try {
                videoID = ids.getString(0);
                frameID = ids.getString(1);
                if (widget != null) widget.updateView();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /** Parcelable stuff */

    public static final Parcelable.Creator<ChatItemVideo> CREATOR = new Parcelable.Creator<ChatItemVideo>() {
        @Override
        public ChatItemVideo createFromParcel(Parcel in) {
            return new ChatItemVideo(in);
        }

        @Override
        public ChatItemVideo[] newArray(int size) {
            return new ChatItemVideo[size];
        }
    };

    /**
     * Fields are read in exactly the order writeToParcel writes them, after the base data.
     */
    public ChatItemVideo(Parcel in) {
        super(in);
        videoUri = in.readParcelable(Uri.class.getClassLoader());
        frameUri = in.readParcelable(Uri.class.getClassLoader());
        videoID = in.readString();
        frameID = in.readString();
        width = in.readInt();
        height = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(videoUri, flags);
        dest.writeParcelable(frameUri, flags);
        dest.writeString(videoID);
        dest.writeString(frameID);
        dest.writeInt(width);
        dest.writeInt(height);
    }
}
