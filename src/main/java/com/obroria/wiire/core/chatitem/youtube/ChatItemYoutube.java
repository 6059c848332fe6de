/*
 * Chat item that wraps one YoutubeVideo. The video travels as a nested parcelable in parcels and
 * as a nested object under "video" in JSON, after the fields BaseChatItem handles. It is shown
 * through a ChatItemWidgetYoutube that is created on first request and then reused, and it has no
 * media page.
 */
package com.obroria.wiire.core.chatitem.youtube;

import android.os.Parcel;
import android.os.Parcelable;

import com.obroria.wiire.core.chatitem.BaseChatItem;
import com.obroria.wiire.core.chatitem.ChatItemMediaPage;
import com.obroria.wiire.core.chatitem.ChatItemType;
import com.obroria.wiire.core.chatitem.ChatItemWidget;
import com.obroria.wiire.core.message.MessageMetaData;
import com.obroria.wiire.core.youtube.YoutubeVideo;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatItemYoutube extends BaseChatItem {

    protected YoutubeVideo video;

    public ChatItemYoutube(Parcel in) {
        super(in);
        // Uses YoutubeVideo's class loader so the nested parcelable can be rebuilt; this read must
        // follow the base fields, matching the order in writeToParcel.
        video = in.readParcelable(YoutubeVideo.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(video, flags);
    }

    public ChatItemYoutube(String senderId, String text, MessageMetaData metaData, YoutubeVideo video) {
        super(senderId, text, metaData);
        this.video = video;
    }

    public ChatItemYoutube(String senderId) {
        super(senderId);
    }

    public static final Parcelable.Creator<ChatItemYoutube> CREATOR
            = new Parcelable.Creator<ChatItemYoutube>() {
        public ChatItemYoutube createFromParcel(Parcel in) {
            return new ChatItemYoutube(in);
        }

        public ChatItemYoutube[] newArray(int size) {
            return new ChatItemYoutube[size];
        }
    };

    @Override
    public ChatItemWidget getWidget() {
        if (widget == null)
            widget = new ChatItemWidgetYoutube(this);
        return widget;
    }

    @Override
    public ChatItemMediaPage getMediaPage() {
        return null;
    }

    @Override
    public int type() {
        return ChatItemType.YOUTUBE;
    }

    @Override
    public void readJSON(JSONObject object) throws JSONException {
        super.readJSON(object);
        // getJSONObject throws JSONException when "video" is absent or not an object, so such an
        // item fails to load instead of holding a null video.
        this.video = YoutubeVideo.fromJSON(object.getJSONObject("video"));
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        JSONObject j = super.toJSON();
        j.put("video", video.toJSON());
        return j;
    }
}
