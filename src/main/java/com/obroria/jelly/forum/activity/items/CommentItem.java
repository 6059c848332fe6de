/*
 * Shows the entry for a comment the user posted: a blue leading phrase, then a second phrase and
 * the thread's title.
 */
package com.obroria.jelly.forum.activity.items;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableString;

import com.obroria.jelly.R;

/**
 * An item displayed on the forum's activity, that displays that the user commented on a forum
 * thread.
 *
 * @see com.obroria.jelly.forum.activity.items.NotificationItem
 */
public class CommentItem extends BaseForumActivityItem {

    public static final String TYPE = "commented";

    public CommentItem() {

    }

    /**
     * Only the thread is restored from the parcel; the context stays unset until setContext or
     * adaptView supplies it.
     */
    public CommentItem(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public Spannable getSpannable() {
        // Needs context, blueSpan and thread, which adaptView and the caller must set before this
        // runs.
        String part1 = context.getString(R.string.forum_activity_commented_1);
        String part2 = " " + context.getString(R.string.forum_activity_commented_2) + " " + thread.getTitle();

        Spannable span = new SpannableString(part1 + part2);
        // Only the first phrase is coloured; the range ends where part1 ends, so the space and the
        // title stay plain.
        span.setSpan(blueSpan, 0, part1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return span;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<CommentItem> CREATOR = new Parcelable.Creator<CommentItem>() {
        @Override
        public CommentItem createFromParcel(Parcel source) {
            return new CommentItem(source);
        }

        @Override
        public CommentItem[] newArray(int size) {
            return new CommentItem[size];
        }
    };
}
