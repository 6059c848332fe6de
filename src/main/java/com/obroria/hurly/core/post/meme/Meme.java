/*
 * Holds one meme's source, either a remote template url or a local image Uri, along with optional
 * top and bottom captions and a pixel size, and carries it between components as a Parcelable. The
 * constructors cover the combinations, and the public fields are set directly by callers.
 */
package com.obroria.hurly.core.post.meme;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class Meme implements Parcelable {
    public static final Parcelable.Creator<Meme> CREATOR = new Creator<Meme>() {
        @Override
        public Meme createFromParcel(Parcel parcel) {
            return new Meme(parcel);
        }

        @Override
        public Meme[] newArray(int i) {
            return new Meme[i];
        }
    };
    /**
     * Size limits in pixels exposed to callers; nothing in this class enforces them.
     */
    public static final int MAX_WIDTH = 1024;
    public static final int MAX_HEIGHT = 1024;
    public String url;
    public String topText;
    public String bottomText;
    public Uri uri;
    /**
     * The bitmap and the fetching flag live in memory only. writeToParcel skips both, so an
     * unparcelled meme has no bitmap and the flag is false.
     */
    public Bitmap currentBitmapFromUri;
    public boolean isFetchingBitmapFromUri;
    public int width;
    public int height;

    public Meme() {
    }

    public Meme(Uri uri) {
        this.uri = uri;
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

    /**
     * Fields are read in exactly the order writeToParcel writes them; changing one side without
     * the other shifts every later field.
     */
    public Meme(Parcel in) {
        url = in.readString();
        topText = in.readString();
        bottomText = in.readString();
        uri = in.readParcelable(Uri.class.getClassLoader());
        width = in.readInt();
        height = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(url);
        parcel.writeString(topText);
        parcel.writeString(bottomText);
        parcel.writeParcelable(uri, flags);
        parcel.writeInt(width);
        parcel.writeInt(height);
    }

    @Override
    public String toString() {
        return super.toString() + " url:" + url + " uri:" + uri + " top:" + topText + " bottom:" + bottomText;
    }
}
