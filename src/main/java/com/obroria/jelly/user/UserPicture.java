/*
 * Holds a picture's id, uri and source strings, built either from a server JSON object or from an
 * Android Parcel; the Parcel constructor must read the strings in the same order writeToParcel
 * writes them.
 */
package com.obroria.jelly.user;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds information of both profile and album pictures.
 *
 */
public class UserPicture extends AbstractPicture {

	public String id, uri, source; // source = "camera" if it is from the camera

	public static final Parcelable.Creator<UserPicture> CREATOR = new Parcelable.Creator<UserPicture>() {

		@Override
		public UserPicture createFromParcel(Parcel source) {
			return new UserPicture(source);
		}

		@Override
		public UserPicture[] newArray(int size) {
			return new UserPicture[size];
		}

	};

	public UserPicture(String id, String uri, String source) {
		this.id = id;
		this.uri = uri;
		this.source = source;
	}

	/**
	 * Reads id, uri, then source; changing this order without changing writeToParcel would swap
	 * the fields after a round trip.
	 */
	public UserPicture(Parcel src) {
		id = src.readString();
		uri = src.readString();
		source = src.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(uri);
		dest.writeString(source);
	}

	/**
	 * Missing id or uri throws JSONException, while a missing source becomes "", so pictures built
	 * here never have a null source.
	 */
	public static UserPicture fromJSON(JSONObject object) throws JSONException {
		return new UserPicture(
				object.getString("id"),
				object.getString("uri"),
				object.optString("source", ""));
	}

}
