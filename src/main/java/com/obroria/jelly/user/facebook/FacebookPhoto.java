/*
 * Parcelable picture holding a Facebook photo id, its owner's user id and the Graph images array
 * of size variants.
 */
package com.obroria.jelly.user.facebook;

import android.os.Parcel;
import android.os.Parcelable;

import com.obroria.jelly.user.AbstractPicture;

import org.json.JSONArray;

public class FacebookPhoto extends AbstractPicture {

    public String id;
    public String userId;
    /**
     * Each entry carries a width and a source URL, as read by
     * FacebookPhotoAdapter.getClosestSizeUrl.
     */
    public JSONArray images;

    public FacebookPhoto(String userId, String id, JSONArray images) {
        this.userId = userId;
        this.id = id;
        this.images = images;
    }

    /**
     * Reads fields in the order writeToParcel wrote them: id, then images as a JSON string; userId
     * is not part of the parcel.
     */
    public FacebookPhoto(Parcel in) {
        this.id = in.readString();
        try {
            this.images = new JSONArray(in.readString());
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(id);
        try {
            // The images array crosses the parcel as its JSON text.
            out.writeString(images.toString());
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public static final Parcelable.Creator<FacebookPhoto> CREATOR = new Parcelable.Creator<FacebookPhoto>() {
        @Override
        public FacebookPhoto createFromParcel(Parcel in) {
            return new FacebookPhoto(in);
        }

        @Override
        public FacebookPhoto[] newArray(int size) {
            return new FacebookPhoto[size];
        }
    };

}
