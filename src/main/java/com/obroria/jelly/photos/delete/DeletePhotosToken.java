/*
 * Carries the pictures of one pending delete and the album they came from, as a Parcelable the
 * undo manager can hold until undo or proceed. Its key, a resource id, ties the token to
 * DeleteItem, which returns the same key.
 */
package com.obroria.jelly.photos.delete;

import android.os.Parcel;
import android.os.Parcelable;

import com.obroria.jelly.R;
import com.obroria.jelly.user.UserPicture;

import java.util.ArrayList;

public class DeletePhotosToken implements Parcelable {
    public static final Parcelable.Creator<DeletePhotosToken> CREATOR = new Parcelable.Creator<DeletePhotosToken>() {
        public DeletePhotosToken createFromParcel(Parcel in) {
            return new DeletePhotosToken(in);
        }

        public DeletePhotosToken[] newArray(int size) {
            return new DeletePhotosToken[size];
        }
    };
    private ArrayList<UserPicture> pictures = new ArrayList<UserPicture>();
    private int albumId;

    private DeletePhotosToken(Parcel in) {
        // Reads in the same order writeToParcel writes, the typed list first and then the album
        // id. The list must already exist, which the field initializer ensures.
        in.readTypedList(pictures, UserPicture.CREATOR);
        albumId = in.readInt();
    }

    public DeletePhotosToken(ArrayList<UserPicture> pictures, int albumId) {
        // Keeps the caller's list itself, replacing the empty initial one.
        this.pictures = pictures;
        this.albumId = albumId;
    }

    public int describeContents() {
        return getTokenKey();
    }

    public void writeToParcel(Parcel out, int arg1) {
        out.writeTypedList(pictures);
        out.writeInt(albumId);
    }

	public ArrayList<UserPicture> getPictures() {
		return pictures;
	}

    public int getAlbumId() {
        return albumId;
    }

    public static int getTokenKey() {
        return R.id.undobar_token_delete_photos;
    }
}
