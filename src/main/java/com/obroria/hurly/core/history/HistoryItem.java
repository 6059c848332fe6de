/*
 * Models one activity entry: the kind of action and the post it concerns. It is built from a flat
 * JSON object whose thread and user fields fill a new Post. It can travel through a Parcel into
 * intents, and it renders itself as a list line whose leading phrase is colored.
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

import org.json.JSONObject;

public class HistoryItem implements Parcelable {

    /**
     * Rebuilds items from a Parcel by reading fields in the same order that writeToParcel wrote
     * them.
     */
    public static final Parcelable.Creator<HistoryItem> CREATOR = new Parcelable.Creator<HistoryItem>() {

        @Override
        public HistoryItem createFromParcel(Parcel source) {
            return new HistoryItem(source);
        }

        @Override
        public HistoryItem[] newArray(int size) {
            return new HistoryItem[size];
        }

    };

    /**
     * Created once from the first context that draws an item, then attached to every line drawn
     * afterwards.
     */
    protected static ForegroundColorSpan blueSpan;

    public static final String TYPE_POST = "created";
    public static final String TYPE_VOTE_ON_POST = "voted";
    public static final String TYPE_COMMENT = "commented";
    public static final String TYPE_VOTE_ON_COMMENT = "votedComment";

    private Post post;
    private String type;

    public HistoryItem() {
    }

    public HistoryItem(Parcel source) {
        readFromParcel(source);
    }

    protected void readFromParcel(Parcel source) {
        // Read order must match writeToParcel: type first, then post.
        type = source.readString();
        post = source.readParcelable(Post.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeParcelable(post, flags);
    }

    protected void readJSON(JSONObject jsonObject) {
        this.post = new Post();
        // Missing keys fall back to 0 for numbers and an empty string for text, so an entry with
        // no thread fields still yields a Post.
        this.post.setId(jsonObject.optLong("threadId"));
        this.post.setTitle(jsonObject.optString("threadTitle"));
        this.post.setImageUrl(jsonObject.optString("threadPhoto"));
        this.post.setImageWidth(jsonObject.optInt("threadPhotoWidth"));
        this.post.setImageHeight(jsonObject.optInt("threadPhotoHeight"));
        this.post.setCaptionTop(jsonObject.optString("threadCaptionTop"));
        this.post.setCaptionBottom(jsonObject.optString("threadCaptionBottom"));

        this.post.setContent(jsonObject.optString("threadContent"));
        this.post.setAuthorId(jsonObject.optLong("userId"));
        this.post.setAuthorName(jsonObject.optString("userName"));
        // A missing activity type becomes an empty string, which the renderer draws as a vote.
        this.type = jsonObject.optString("activityType", "");
    }

    public static HistoryItem fromJSON(JSONObject jsonObject) {
        HistoryItem item = new HistoryItem();
        item.readJSON(jsonObject);
        return item;
    }

    public Post getPost() {
        return post;
    }

    public void setPost(Post post) {
        this.post = post;
    }

    public Spannable getSpannableForListView(Context context) {

        if (blueSpan == null) {
            blueSpan = new ForegroundColorSpan(context.getResources().getColor(
                    R.color.h_green_hurly_4));
        }

        // Compares against literals equal to TYPE_POST and TYPE_COMMENT; every other type,
        // including both vote kinds and the empty string, takes the vote wording in the final
        // branch.
        if ("created".equals(this.type)) {
            String tmpString1 = context.getString(R.string.h_history_created_1);
            String tmpString2 = " " + context.getString(R.string.h_history_created_2) + " "
                    + post.getTitle();

            Spannable spannable = new SpannableString(tmpString1 + tmpString2);
            // Only the first resource string is colored: the span runs from index 0 to its length,
            // and the space, second phrase and title that follow stay plain.
            spannable.setSpan(blueSpan, 0, tmpString1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spannable;
        } else if ("commented".equals(this.type)) {
            String tmpString1 = context.getString(R.string.h_history_commented_1);
            String tmpString2 = " " + context.getString(R.string.h_history_commented_2) + " "
                    + post.getTitle();
            Spannable spannable = new SpannableString(tmpString1 + tmpString2);
            spannable.setSpan(blueSpan, 0, tmpString1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spannable;
        } else {
            String tmpString1 = context.getString(R.string.h_history_voted_1);
            String tmpString2 = " " + context.getString(R.string.h_history_voted_2) + " "
                    + post.getTitle();
            Spannable spannable = new SpannableString(tmpString1 + tmpString2);
            spannable.setSpan(blueSpan, 0, tmpString1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spannable;
        }

    }

}
