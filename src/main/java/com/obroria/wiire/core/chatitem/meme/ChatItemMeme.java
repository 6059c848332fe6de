/*
 * Holds a chat message that carries a Meme. Parcel and JSON forms add the meme after the
 * superclass data, and the meme's id is also written as the single entry of an "attachments"
 * array. The widget and the media page are each created lazily, once per item. When this message's
 * upload succeeds, uploadFinished stores the first returned asset as the meme's id.
 */
package com.obroria.wiire.core.chatitem.meme;

import android.os.Parcel;
import android.os.Parcelable;

import com.obroria.wiire.core.chatitem.BaseChatItem;
import com.obroria.wiire.core.chatitem.ChatItemMediaPage;
import com.obroria.wiire.core.chatitem.ChatItemType;
import com.obroria.wiire.core.chatitem.ChatItemWidget;
import com.obroria.wiire.core.meme.Meme;
import com.obroria.wiire.core.message.MessageMetaData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatItemMeme extends BaseChatItem {
    public static final Parcelable.Creator<ChatItemMeme> CREATOR = new Parcelable.Creator<ChatItemMeme>() {
        @Override
        public ChatItemMeme createFromParcel(Parcel source) {
            return new ChatItemMeme(source);
        }

        @Override
        public ChatItemMeme[] newArray(int size) {
            return new ChatItemMeme[size];
        }
    };

    /**
     * The meme is read right after the superclass fields, matching the write order in
     * writeToParcel.
     */
    public ChatItemMeme(Parcel parcel) {
        super(parcel);
        this.meme = parcel.readParcelable(Meme.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.meme, flags);
    }

    protected Meme meme;

    public ChatItemMeme(String id, String text, MessageMetaData messageMetaData, Meme meme) {
        super(id, text, messageMetaData);
        this.meme = meme;
    }

    public ChatItemMeme(String senderId) {
        super(senderId);
    }

    @Override
    public ChatItemWidget getWidget() {
        // The widget is built on first use and reused afterwards.
        if (this.widget == null) {
            this.widget = new ChatItemWidgetMeme(this);
        }
        return this.widget;
    }

    @Override
    public ChatItemMediaPage getMediaPage() {
        // The media page is cached the same way as the widget.
        if (this.mediaPage == null) {
            this.mediaPage = new ChatItemMediaPageMeme(this);
        }
        return this.mediaPage;
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        // The meme must be non-null here, or put throws NullPointerException.
        JSONObject o = super.toJSON();

        // Save our meme data
        o.put("meme", this.meme.toJSON());

        // Add our ID
        if (this.meme.id != null) {
            JSONArray attachs = new JSONArray();
            attachs.put(this.meme.id);

            o.put("attachments", attachs);
        }

        return o;
    }

    @Override
    public void readJSON(JSONObject o) throws JSONException {
        super.readJSON(o);

        // Read meme data
        this.meme = Meme.fromJSON(o.getJSONObject("meme"));

        // This runs after Meme.fromJSON, so a non-empty attachments array overrides any id the
        // meme JSON set; only the first entry counts.
        JSONArray attachs = o.optJSONArray("attachments");
        if (attachs != null && attachs.length() > 0) {
            this.meme.id = attachs.getString(0);
        }
    }

    @Override
    public void uploadFinished(String id, boolean success, JSONArray assets) {
        super.uploadFinished(id, success, assets);

        // Only a successful upload matching this message's metadata ID updates meme.id; if there
        // is no asset, the error is printed and the old id is kept.
        if (success && id.equals(this.messageMetaData.getId())) {
            try {
                this.meme.id = assets.getString(0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int type() {
        return ChatItemType.MEME;
    }
}
