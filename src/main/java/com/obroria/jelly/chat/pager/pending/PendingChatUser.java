/*
 * Pairs a chat user with an integer match status and makes the pair Parcelable, so arrays of it
 * can be handed to a parent holder and rebuilt later through CREATOR. writeToParcel and
 * readFromParcel must keep the same order, user first and then status, or restored objects get
 * wrong fields.
 */
package com.obroria.jelly.chat.pager.pending;

import android.os.Parcel;
import android.os.Parcelable;

import com.obroria.jelly.user.ChatUser;

public class PendingChatUser implements Parcelable {

    public ChatUser user;
    public int matchStatus;

    /**
     * Status 0 is what the fetch gives every user; the list adapter shows accept and reject
     * buttons for 0, a chat button for 1, and drops 2.
     */
    public PendingChatUser(ChatUser user, int matchStatus) {
        this.user = user;
        this.matchStatus = matchStatus;
    }

    public PendingChatUser() {
    }

    public PendingChatUser(Parcel in) {
        readFromParcel(in);
    }

    private void readFromParcel(Parcel in) {
        // ChatUser's class loader is passed so the nested parcelable's class can be resolved while
        // unparceling.
        this.user = in.readParcelable(ChatUser.class.getClassLoader());
        this.matchStatus = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeParcelable(this.user, flags);
        out.writeInt(this.matchStatus);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<PendingChatUser> CREATOR
            = new Parcelable.Creator<PendingChatUser>() {
        public PendingChatUser createFromParcel(Parcel in) {
            return new PendingChatUser(in);
        }

        public PendingChatUser[] newArray(int size) {
            return new PendingChatUser[size];
        }
    };
}
