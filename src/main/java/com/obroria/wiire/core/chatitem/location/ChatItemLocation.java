/*
 * Holds a location chat message: its coordinates, a local thumbnail URI and the server attachment
 * ID of the thumbnail. Parcel and JSON forms add these fields after the superclass data, and JSON
 * carries the thumbnail ID as the single entry of an "attachments" array once it is known. The ID
 * comes either from readJSON or from uploadFinished when this message's upload succeeds. The
 * widget is built lazily, and there is no media page.
 */
package com.obroria.wiire.core.chatitem.location;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.obroria.wiire.core.chatitem.BaseChatItem;
import com.obroria.wiire.core.chatitem.ChatItemMediaPage;
import com.obroria.wiire.core.chatitem.ChatItemType;
import com.obroria.wiire.core.chatitem.ChatItemWidget;
import com.obroria.wiire.core.message.MessageMetaData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatItemLocation extends BaseChatItem {
    public static final Parcelable.Creator<ChatItemLocation> CREATOR = new Parcelable.Creator<ChatItemLocation>() {
        @Override
        public ChatItemLocation createFromParcel(Parcel source) {
            return new ChatItemLocation(source);
        }

        @Override
        public ChatItemLocation[] newArray(int size) {
            return new ChatItemLocation[size];
        }
    };

    /**
     * Fields are read in the order writeToParcel writes them (latLng, thumbnailUri, thumbnailID),
     * so reordering one side without the other misaligns the parcel.
     */
    public ChatItemLocation(Parcel parcel) {
        super(parcel);
        this.latLng = parcel.readParcelable(LatLng.class.getClassLoader());
        this.thumbnailUri = parcel.readParcelable(Uri.class.getClassLoader());
        this.thumbnailID = parcel.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.latLng, flags);
        dest.writeParcelable(this.thumbnailUri, flags);
        dest.writeString(this.thumbnailID);
    }

    protected LatLng latLng;
    protected Uri thumbnailUri;
    protected String thumbnailID;

    public ChatItemLocation(String id, String text, MessageMetaData messageMetaData,
                            LatLng latLng, Uri thumbnailUri) {
        super(id, text, messageMetaData);
        this.latLng = latLng;
        this.thumbnailUri = thumbnailUri;
    }

    public ChatItemLocation(String senderId) {
        super(senderId);
    }

    @Override
    public ChatItemWidget getWidget() {
        // The widget is created once, on first request, and reused afterwards.
        if (this.widget == null) {
            this.widget = new ChatItemWidgetLocation(this);
        }

        return this.widget;
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        JSONObject o = super.toJSON();

        // latLng must be set first; an item built with the senderId-only constructor and never
        // given readJSON has a null latLng here and throws NullPointerException.
        o.put("lat", this.latLng.latitude);
        o.put("lon", this.latLng.longitude);

        // Add our ID
        if (this.thumbnailID != null) {
            JSONArray attachs = new JSONArray();
            attachs.put(this.thumbnailID);

            o.put("attachments", attachs);
        }

        return o;
    }

    @Override
    public void readJSON(JSONObject o) throws JSONException {
        super.readJSON(o);

        // getDouble throws JSONException when "lat" or "lon" is missing or not numeric.
        this.latLng = new LatLng(o.getDouble("lat"), o.getDouble("lon"));

        // Attachments are only written once the thumbnail has been uploaded
        JSONArray attachs = o.optJSONArray("attachments");
        // Only the first entry is used; an absent or empty array leaves thumbnailID as it was.
        if (attachs != null && attachs.length() > 0) {
            this.thumbnailID = attachs.getString(0);
        }
    }

    @Override
    public void uploadFinished(String id, boolean success, JSONArray assets) {
        super.uploadFinished(id, success, assets);

        // Only a successful upload whose id matches this message's metadata ID takes the first
        // asset as the thumbnail ID; if there is no asset, the error is printed and the old ID
        // stays.
        if (success && id.equals(this.messageMetaData.getId())) {
            try {
                this.thumbnailID = assets.getString(0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public ChatItemMediaPage getMediaPage() {
        return null;
    }

    @Override
    public int type() {
        return ChatItemType.LOCATION;
    }
}
