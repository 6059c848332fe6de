/*
 * Holds one meme: a remote template url or a local image uri, optional top and bottom captions, an
 * id and a pixel size. It moves between components as a Parcelable carrying url, captions, uri, id
 * and size. It is sent as JSON under the keys url, top, bottom, w and h; id and uri are not part
 * of the JSON form. The two bitmap fields belong to neither form.
 */
package com.obroria.wiire.core.meme;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class Meme implements Parcelable {

    /**
     * Bounds used when a local uri is turned into a file for sending.
     */
    public static final int MAX_WIDTH = 1024;
    public static final int MAX_HEIGHT = 1024;

    /**
     * Runtime only, so after a parcel or JSON round trip these are back to null and false.
     */
    public Bitmap currentBitmapFromUri;
    public boolean isFetchingBitmapFromUri;

    public String id;
    public String url;
    public int width;
    public int height;
    public String topText;
    public String bottomText;
    public Uri uri;

    public Meme() {
    }

    public Meme(String url) {
        this.url = url;
    }

    public Meme(String url, String topText) {
        this.url = url;
        this.topText = topText;
    }

    public Meme(String url, String topText, String bottomText) {
        this.url = url;
        this.topText = topText;
        this.bottomText = bottomText;
    }

    public Meme(Uri uri) {
        this.uri = uri;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one order without the
     * other shifts every later field.
     */
    public Meme(Parcel parcel) {
        url = parcel.readString();
        topText = parcel.readString();
        bottomText = parcel.readString();
        // The Uri class loader is needed to rebuild the nested Parcelable; a null uri comes back
        // as null.
        uri = parcel.readParcelable(Uri.class.getClassLoader());
        id = parcel.readString();
        width = parcel.readInt();
        height = parcel.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(topText);
        dest.writeString(bottomText);
        dest.writeParcelable(uri, flags);
        dest.writeString(id);
        dest.writeInt(width);
        dest.writeInt(height);
    }

    public static final Creator<Meme> CREATOR = new Creator<Meme>() {
        @Override
        public Meme createFromParcel(Parcel source) {
            return new Meme(source);
        }

        @Override
        public Meme[] newArray(int size) {
            return new Meme[size];
        }
    };

    public static Meme fromJSON(JSONObject jsonObject) throws JSONException {
        Meme meme = new Meme();
        meme.readJSON(jsonObject);
        return meme;
    }

    /**
     * A missing url becomes the empty string, as do missing captions. A missing w or h throws
     * JSONException, so fromJSON fails. id and uri are left untouched.
     */
    private void readJSON(JSONObject jsonObject) throws JSONException {
        url = jsonObject.optString("url");
        topText = jsonObject.optString("top", "");
        bottomText = jsonObject.optString("bottom", "");
        width = jsonObject.getInt("w");
        height = jsonObject.getInt("h");
    }

    /**
     * Null text fields are left out rather than written as null; width and height are always
     * written, 0 when never set.
     */
    public JSONObject toJSON() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        if (url != null) {
            jsonObject.put("url", url);
        }
        if (topText != null) {
            jsonObject.put("top", topText);
        }
        if (bottomText != null) {
            jsonObject.put("bottom", bottomText);
        }
        jsonObject.put("w", width);
        jsonObject.put("h", height);
        return jsonObject;
    }

    @Override
    public String toString() {
        return super.toString() + " url:" + url + " uri:" + uri + " top:" + topText + " bottom:" + bottomText;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
