/*
 * Parcelable pair of a ChatUser and an int index, identified by the resource id key returned from
 * getTokenKey. Its parcel holds the user, written in ChatUser's own parcel format, followed by the
 * index.
 */
package com.obroria.jelly.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.obroria.jelly.R;

public class RejectUserToken implements Parcelable {

	private ChatUser user;
	private int index;

	public RejectUserToken(ChatUser user, int index) {
		this.user = user;
		this.index = index;
	}

	private RejectUserToken(Parcel parcel) {
		// Reads the user before the index, mirroring the order used in writeToParcel.
		user = (ChatUser) parcel.readParcelable(User.class.getClassLoader());
		index = parcel.readInt();
	}
	
	@Override
	public int describeContents() {
		return getTokenKey();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(user, flags);
		dest.writeInt(index);
	}

	public static final Creator<RejectUserToken> CREATOR = new Creator<RejectUserToken>() {
		public RejectUserToken createFromParcel(Parcel in) {
			return new RejectUserToken(in);
		}

		public RejectUserToken[] newArray(int size) {
			return new RejectUserToken[size];
		}
	};

	public ChatUser getUser() {
		return user;
	}

	public int getIndex() {
		return index;
	}
	
	public static int getTokenKey(){
		return R.id.undobar_token_reject_user;
	}

}
