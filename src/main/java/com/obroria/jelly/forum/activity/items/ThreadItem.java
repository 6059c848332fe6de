/*
 * Shows the entry for a thread the user created: a blue leading phrase, then a second phrase and
 * the thread's title, relying on the context and span prepared by adaptView.
 */
package com.obroria.jelly.forum.activity.items;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableString;

import com.obroria.jelly.R;

/**
 * An item displayed on the forum's activity, that displays that the user started a new
 * forum thread.
 */
public class ThreadItem extends BaseForumActivityItem {

    public static final String TYPE = "created";

    public ThreadItem() {

    }

    /**
     * Only the thread is restored from the parcel; the context must be set again before
     * getSpannable is called.
     */
    public ThreadItem(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public Spannable getSpannable() {
        String part1 = context.getString(R.string.forum_activity_created_1);
        String part2 = " " + context.getString(R.string.forum_activity_created_2) + " " + thread.getTitle();

        Spannable span = new SpannableString(part1 + part2);
        // Colours just the first phrase; the space and title after it stay plain.
        span.setSpan(blueSpan, 0, part1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return span;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ThreadItem> CREATOR = new Parcelable.Creator<ThreadItem>() {
        @Override
        public ThreadItem createFromParcel(Parcel source) {
            return new ThreadItem(source);
        }

        @Override
        public ThreadItem[] newArray(int size) {
            return new ThreadItem[size];
        }
    };
}
