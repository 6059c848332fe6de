/*
 * Models one notification row, a post plus counts of new votes and comments, a type string and a
 * consume status, and renders it as a colored sentence for a list. Items are built from parsed
 * server data or restored from a Parcel through CREATOR. writeToParcel and readFromParcel must
 * keep the same field order: id, type, post, votes, comments. getSpannableForListView joins
 * localized fragments and colors the two count fragments at offsets derived from the lengths of
 * the pieces before them. layoutId tells the list which row layout to inflate.
 */
package com.obroria.hurly.core.history;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.obroria.hurly.core.R;
import com.obroria.hurly.core.post.Post;

public class NotificationItem extends BaseNotificationItem implements Parcelable {
    /**
     * Type values are compared with the server's "type" field; post and comment types produce the
     * count sentence, while hot and trending produce a fixed phrase.
     */
    public static final String TYPE_POST = "thread";
    public static final String TYPE_COMMENT = "comment";
    public static final String TYPE_HOT = "hot";
    public static final String TYPE_TRENDING = "trending";
    /**
     * Consume status values; only STATUS_NEW items are counted as pending by the publisher's badge
     * count.
     */
    public static final int STATUS_NEW = 0;
    public static final int STATUS_SEEN = 1;
    public static final int STATUS_CONSUMED = 2;
    private long id;
    private String type;
    private Post post;
    private int newVotes;
    private int newComments;
    private int consumeStatus;

    public NotificationItem(long id, String type, Post post, int newVotes, int newComments, int consumeStatus) {
        this.id = id;
        this.type = type;
        this.post = post;
        this.newVotes = newVotes;
        this.newComments = newComments;
        this.consumeStatus = consumeStatus;
    }

    public NotificationItem() {
    }

    /**
     * Used by CREATOR; fields are read back in the order writeToParcel wrote them.
     */
    public NotificationItem(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int layoutId() {
        return R.layout.h_notification_item;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The read order must match writeToParcel exactly, because a change on one side shifts every
     * later field.
     */
    protected void readFromParcel(Parcel in) {
        id = in.readLong();
        type = in.readString();
        post = in.readParcelable(Post.class.getClassLoader());
        newVotes = in.readInt();
        newComments = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(type);
        dest.writeParcelable(post, flags);
        dest.writeInt(newVotes);
        dest.writeInt(newComments);
    }

    public long getId() {
        return id;
    }

    public Post getPost() {
        return post;
    }

    public String getType() {
        return type;
    }

    public int getNewVotes() {
        return newVotes;
    }

    public int getNewComments() {
        return newComments;
    }

    public int getConsumeStatus() {
        return consumeStatus;
    }

    public void setConsumeStatus(int consumeStatus) {
        this.consumeStatus = consumeStatus;
    }

    /**
     * Adds the type string's hash to the post id, so a post's comment and vote notifications
     * usually get different ids. NotificationsConsumer adds 2000 and casts to int to cancel the
     * system notification. post must be non-null.
     */
    public long getResId() {
        return (post.getId() + getType().hashCode());
    }

    /**
     * Created lazily on the first render from that caller's Context and then shared by every
     * instance.
     */
    protected static ForegroundColorSpan blueSpan;
    protected static ForegroundColorSpan blueSpan2;

    public Spannable getSpannableForListView(Context context) {
        if (blueSpan == null) {
            blueSpan = new ForegroundColorSpan(context.getResources()
                    .getColor(R.color.h_green_hurly_4));
        }
        if (blueSpan2 == null) {
            blueSpan2 = new ForegroundColorSpan(context.getResources()
                    .getColor(R.color.h_green_hurly_4));
        }
        // Each fragment starts empty so that an absent part adds zero length to the span offsets
        // below.
        String tabText = "";
        String voteCount = "";
        String voteFullText = "";
        String commentCount = "";
        String commentFullText = "";
        // type must be non-null. Hot and trending render only tabText, so both count spans get
        // zero length.
        if (type.equals(TYPE_POST) || type.equals(TYPE_COMMENT)) {
            tabText = context.getString(R.string.h_notification_you_have);
            if (newComments > 0) {
                commentCount = " " + newComments;
                commentFullText = " " + context.getString(newComments > 1
                        ? R.string.h_notification_new_comments
                        : R.string.h_notification_new_comment);
            }
            if (newVotes > 0) {
                // The "and" goes at the end of the comment text, not the start of the vote text,
                // so it stays outside the colored vote span.
                if (newComments > 0) {
                    commentFullText += " " + context.getString(R.string.h_and);
                }
                voteCount = " " + newVotes;
                voteFullText = " " + context.getString(newVotes > 1
                        ? R.string.h_notification_new_votes
                        : R.string.h_notification_new_vote);
            }
            // The preposition and title are appended even when both counts are zero, leaving just
            // tabText plus this suffix.
            voteFullText += " " + context.getString(type.equals(TYPE_POST)
                    ? R.string.h_notification_on
                    : R.string.h_notification_to_comments_on) + " " + post.getTitle();
        } else if (type.equals(TYPE_TRENDING)) {
            tabText = context.getString(R.string.h_notification_trending);
        } else if (type.equals(TYPE_HOT)) {
            tabText = context.getString(R.string.h_notification_hot);
        }
        // Example: if tabText has 8 chars, commentCount is " 3" and commentFullText has 17 chars,
        // the comment span covers 8..10 and the vote span starts at 8+2+17=27.
        String fullText = tabText + commentCount + commentFullText + voteCount + voteFullText;
        Spannable spannable = new SpannableString(fullText);
        int startIndexComment = tabText.length();
        // An empty count gives a zero-length span at its start offset.
        spannable.setSpan(blueSpan, startIndexComment, startIndexComment + commentCount.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        int startIndexVote = tabText.length() + commentCount.length() + commentFullText.length();
        spannable.setSpan(blueSpan2, startIndexVote, startIndexVote + voteCount.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    public static final Creator<NotificationItem> CREATOR
            = new Creator<NotificationItem>() {
        public NotificationItem createFromParcel(Parcel in) {
            return new NotificationItem(in);
        }

        public NotificationItem[] newArray(int size) {
            return new NotificationItem[size];
        }
    };
}
