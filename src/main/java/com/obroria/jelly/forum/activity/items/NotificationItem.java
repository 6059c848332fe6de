/*
 * Shows a notification line such as "you have 2 new comments and 1 new vote on <title>", built
 * from a type string and counts of new votes and comments. Those three fields are parceled after
 * the thread. getResId turns the type and thread id into a key, prefixing "c" for comment
 * notifications.
 */
package com.obroria.jelly.forum.activity.items;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableString;

import com.obroria.jelly.R;

/**
 * An item displayed on the forum's activity, that displays that the user was commented on by
 * other users or their content was voted on.
 *
 * @see com.obroria.jelly.forum.activity.items.CommentItem
 */
public class NotificationItem extends BaseForumActivityItem {

    private String type;
    private int newVotes;
    private int newComments;

    /**
     * Takes no thread; setThread must be called before getResId or getSpannable, which both read
     * it.
     */
    public NotificationItem(String type, int newVotes, int newComments) {
        this.type = type;
        this.newVotes = newVotes;
        this.newComments = newComments;
    }

    public NotificationItem(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Must read in the same order writeToParcel writes: thread, type, votes, comments.
     */
    @Override
    protected void readFromParcel(Parcel in) {
        super.readFromParcel(in);

        type = in.readString();
        newVotes = in.readInt();
        newComments = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeString(type);
        dest.writeInt(newVotes);
        dest.writeInt(newComments);
    }

    public String getType() {
        return type;
    }

    public String getResId() {
        // For type "comment" in any letter case and thread id 42 this gives "c42"; any other type
        // gives "42".
        return (getType().equalsIgnoreCase("comment") ? "c" : "") + thread.getId();
    }

    @Override
    public Spannable getSpannable() {
        String comments1 = "";
        String comments2 = "";

        String votes1 = "";
        String votes2 = "";

        String part1 = context.getString(R.string.forum_notification_you_have);

        // A zero or negative count leaves its two pieces empty, so that count drops out of the
        // text.
        if (newComments > 0) {
            comments1 = " " + newComments;
            comments2 = " " + context.getString(
                    newComments > 1 ?
                            R.string.forum_notification_new_comments :
                            R.string.forum_notification_new_comment);
        }

        if (newVotes > 0) {
            // The joining word is appended to the comments piece only when both counts are
            // positive.
            if (newComments > 0) {
                comments2 += " " + context.getString(R.string.and);
            }

            votes1 = " " + newVotes;
            votes2 = " " + context.getString(
                    newVotes > 1 ?
                            R.string.forum_notification_new_votes :
                            R.string.forum_notification_new_vote);
        }

        // Only the exact type "thread" picks the plain "on" resource; every other type gets the
        // to-comments-on resource.
        String between = " " + context.getString(
                type.equals("thread") ?
                        R.string.forum_notification_on :
                        R.string.forum_notification_to_comments_on);
        String title = " " + thread.getTitle();

        // With 2 comments, 1 vote and type "thread" this is part1 + " 2" + " <new comments>" + "
        // <and>" + " 1" + " <new vote>" + " <on>" + " <title>", each bracketed word taken from its
        // string resource.
        String theWholeString = part1 + comments1 + comments2 + votes1 + votes2 + between + title;

        Spannable span = new SpannableString(theWholeString);

        int startOfComments1 = part1.length();
        // Colours the comment count including its leading space; with no comments, comments1 is
        // empty and the range has zero length.
        span.setSpan(blueSpan, startOfComments1, startOfComments1 + comments1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        int startOfVotes1 = part1.length() + comments1.length() + comments2.length();
        // The vote count starts after both comment pieces; blueSpan2 is used because blueSpan is
        // already attached to this Spannable.
        span.setSpan(blueSpan2, startOfVotes1, startOfVotes1 + votes1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Bold covers the whole line, on top of the two colour ranges.
        span.setSpan(boldSpan, 0, theWholeString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return span;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<NotificationItem> CREATOR = new Parcelable.Creator<NotificationItem>() {
        @Override
        public NotificationItem createFromParcel(Parcel source) {
            return new NotificationItem(source);
        }

        @Override
        public NotificationItem[] newArray(int size) {
            return new NotificationItem[size];
        }
    };
}
