/*
 * Holds a user's forum activity as a list of items and moves it through a Parcel, as the fragment
 * does when it saves and restores state.
 */
package com.obroria.jelly.forum.activity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ForumActivityHistory implements Parcelable {
    private ArrayList<ForumActivityItem> items;

    /**
     * Lets Android rebuild a history from a Parcel written by writeToParcel.
     */
    public static final Creator<ForumActivityHistory> CREATOR = new Creator<ForumActivityHistory>() {

        @Override
        public ForumActivityHistory createFromParcel(Parcel parcel) {
            return new ForumActivityHistory(parcel);
        }

        @Override
        public ForumActivityHistory[] newArray(int i) {
            return new ForumActivityHistory[i];
        }
    };

    public ForumActivityHistory() {
        items = new ArrayList<>();
    }

    public ForumActivityHistory(Parcel parcel) {
        readFromParcel(parcel);
    }

    private void readFromParcel(Parcel parcel) {
        // The item class loader lets Parcel find the item classes; each item must be Parcelable,
        // as ForumActivityItem requires.
        this.items = parcel.readArrayList(ForumActivityItem.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeList(items);
    }

    public ArrayList<ForumActivityItem> getItems() {
        // Returns the live list; the history fetcher appends parsed items to it directly.
        return items;
    }

}
