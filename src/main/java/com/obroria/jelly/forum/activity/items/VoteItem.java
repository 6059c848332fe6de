/*
 * Shows the entry for a vote the user cast on a thread, built like the other activity entries: a
 * blue first phrase, then a second phrase and the title.
 */
package com.obroria.jelly.forum.activity.items;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableString;

import com.obroria.jelly.R;

/**
 * An item displayed on the forum's activity, that displays that the user voted on
 * a forum thread.
 *
 * @see com.obroria.jelly.forum.activity.items.NotificationItem
 */
public class VoteItem extends BaseForumActivityItem {

    public static final String TYPE = "voted";

    public static final String TYPE_COMMENT = "votedComment";

    @Override
    public Spannable getSpannable() {
        // Called from adaptView, so context, blueSpan and thread must all be set by then.
        String part1 = context.getString(R.string.forum_activity_voted_1);
        String part2 = " " + context.getString(R.string.forum_activity_voted_2) + " " + thread.getTitle();

        Spannable span = new SpannableString(part1 + part2);
        // The colour range ends at part1's length, leaving the space, second phrase and title
        // uncoloured.
        span.setSpan(blueSpan, 0, part1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return span;
    }

    public VoteItem() {

    }

    /**
     * Only the thread is read back; context stays unset until setContext or adaptView.
     */
    public VoteItem(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<VoteItem> CREATOR = new Parcelable.Creator<VoteItem>() {
        @Override
        public VoteItem createFromParcel(Parcel source) {
            return new VoteItem(source);
        }

        @Override
        public VoteItem[] newArray(int size) {
            return new VoteItem[size];
        }
    };
}
