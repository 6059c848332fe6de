/*
 * Placeholder row kept at the end of the publisher's list while more pages remain. It differs from
 * NotificationItem only by using a loading layout and returning 0 from getResId; every other
 * override just delegates to the parent. The publisher finds it with instanceof to strip it before
 * appending a page and to leave it out of the pending count.
 */
package com.obroria.hurly.core.history;

import android.content.Context;
import android.os.Parcel;
import android.text.Spannable;

import com.obroria.hurly.core.R;
import com.obroria.hurly.core.post.Post;

public class NotificationItemLoading extends NotificationItem {
    public int layoutId() {
        return R.layout.h_feed_item_loading;
    }

    public NotificationItemLoading(long id, String type, Post post, int newVotes, int newComments, int consumeStatus) {
        super(id, type, post, newVotes, newComments, consumeStatus);
    }

    /**
     * The publisher uses this constructor, which leaves type and post null, so calling
     * getSpannableForListView on such a placeholder throws on type.equals.
     */
    public NotificationItemLoading() {
    }

    public NotificationItemLoading(Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        return super.describeContents();
    }

    @Override
    protected void readFromParcel(Parcel in) {
        super.readFromParcel(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    @Override
    public long getId() {
        return super.getId();
    }

    @Override
    public Post getPost() {
        return super.getPost();
    }

    @Override
    public String getType() {
        return super.getType();
    }

    @Override
    public int getNewVotes() {
        return super.getNewVotes();
    }

    @Override
    public int getNewComments() {
        return super.getNewComments();
    }

    @Override
    public int getConsumeStatus() {
        return super.getConsumeStatus();
    }

    @Override
    public void setConsumeStatus(int consumeStatus) {
        super.setConsumeStatus(consumeStatus);
    }

    @Override
    public Spannable getSpannableForListView(Context context) {
        return super.getSpannableForListView(context);
    }

    /**
     * Returns 0 without touching post, which is null on placeholders built with the no-arg
     * constructor.
     */
    @Override
    public long getResId() {
        return 0;
    }
}
