/*
 * Holds one comment and the replies loaded under it, and moves it between three forms: server JSON
 * through fromJSON and readJSON, which recurse into the "comments" array for replies; an Android
 * Parcel through writeToParcel and the Parcel constructor, which must read fields in the same
 * order they are written; and local creation through the id-and-content constructor, which fills
 * the author from the current session user. Vote state follows Votable: setVote adjusts points in
 * place, and adjustVoteRequestJSON adds the comment id to a vote request. Equality and hash use
 * the id alone, so two instances with the same id count as one in list lookups.
 */
package com.obroria.hurly.core.post.comment;

import android.os.Parcel;
import android.os.Parcelable;

import com.obroria.hurly.core.Hurly;
import com.obroria.hurly.core.vote.Votable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Comment implements Parcelable, Votable {

    private long id;
    private String content;
    private long authorId;
    private String authorName;
    private String authorImageUrl;
    private String creationDate;

    private long points;
    private String vote;
    private String imageUrl;

    /**
     * numReplies is the server's reply count, while replies holds only those loaded so far, so
     * replies.size() can be smaller than numReplies.
     */
    private long numReplies;
    private long nextPageToken;
    private List<Comment> replies = new ArrayList<Comment>();

    public Comment() {

    }

    /**
     * Used for a comment just created on this device: author id, name and photo come from
     * Hurly.session's current user, so a session with a user must exist; creation date, points and
     * vote keep their defaults.
     */
    public Comment(long id, String content) {
        this.id = id;
        this.authorId = Hurly.session.getUser().getId();
        this.authorName = Hurly.session.getUser().getName();
        this.authorImageUrl = Hurly.session.getUser().getPhoto();
        this.content = content;
    }

    public Comment(Parcel in) {
        id = in.readLong();
        content = in.readString();
        authorId = in.readLong();
        authorName = in.readString();
        authorImageUrl = in.readString();
        creationDate = in.readString();
        points = in.readLong();
        vote = in.readString();
        imageUrl = in.readString();
        numReplies = in.readLong();
        // Replies are read into the existing list through CREATOR, recursing once per reply; the
        // read order here must match writeToParcel field for field, or every later field decodes
        // wrongly.
        in.readTypedList(replies, CREATOR);
        nextPageToken = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(content);
        dest.writeLong(authorId);
        dest.writeString(authorName);
        dest.writeString(authorImageUrl);
        dest.writeString(creationDate);
        dest.writeLong(points);
        dest.writeString(vote);
        dest.writeString(imageUrl);
        dest.writeLong(numReplies);
        dest.writeTypedList(replies);
        dest.writeLong(nextPageToken);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Comment> CREATOR = new Creator<Comment>() {

        @Override
        public Comment createFromParcel(Parcel source) {
            return new Comment(source);
        }

        @Override
        public Comment[] newArray(int size) {
            return new Comment[size];
        }
    };

    @Override
    public String getVoteWSName() {
        return "comment";
    }

    public static Comment fromJSON(JSONObject jsonObject) throws JSONException {
        Comment comment = new Comment();
        comment.readJSON(jsonObject);
        return comment;
    }

    public void readJSON(JSONObject jsonObject) throws JSONException {
        // id, content and points use get and throw JSONException when absent; the other fields use
        // opt, so a missing one becomes an empty string or 0 instead of failing.
        id = jsonObject.getLong("id");
        content = jsonObject.getString("content");
        points = jsonObject.getLong("points");
        vote = jsonObject.optString("myVote");

        authorId = jsonObject.optLong("userId");
        authorName = jsonObject.optString("userName");
        authorImageUrl = jsonObject.optString("userPhoto");

        numReplies = jsonObject.optLong("replyCount", 0);
        readRepliesFromJSON(jsonObject.optJSONArray("comments"));
        nextPageToken = jsonObject.optLong("nextPageToken");
    }

    private void readRepliesFromJSON(JSONArray comments) {
        // Clearing first makes a repeated readJSON replace the reply list rather than append to
        // it; an entry that fails to parse is skipped and the rest are kept.
        replies.clear();
        if (comments != null) {
            final int length = comments.length();
            for (int i = 0; i < length; i++) {
                try {
                    JSONObject commentJSON = comments.getJSONObject(i);
                    Comment reply = fromJSON(commentJSON);
                    replies.add(reply);
                } catch (Exception ex) {
                    // Nothing here
                }
            }
        }
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public long getPoints() {
        return points;
    }

    @Override
    public String getVote() {
        return vote;
    }

    @Override
    public void setVote(String vote) {
        // Applies the new vote's change first, then undoes the old one. Example: points 10 with a
        // stored "down", setVote("up") gives 11, then 12 as the down is removed; any value other
        // than "up" or "down" counts as no vote.
        if ("up".equals(vote)) {
            points++;
        } else if ("down".equals(vote)) {
            points--;
        }

        if ("up".equals(this.vote)) {
            points--;
        } else if ("down".equals(this.vote)) {
            points++;
        }

        this.vote = vote;
    }

    @Override
    public void adjustVoteRequestJSON(JSONObject jsonObject) throws JSONException {
        jsonObject.put("commentId", id);
    }

    public long getAuthorId() {
        return authorId;
    }

    public String getAuthorName() {
        return authorName;
    }

    public String getAuthorImageUrl() {
        return authorImageUrl;
    }

    public String getContent() {
        return content;
    }

    public void setContent(final String content) {
        this.content = content;
    }

    public String getCreationDate() {
        return creationDate;
    }

    public long getNumReplies() {
        return numReplies;
    }

    public void setNumReplies(final long numReplies) {
        this.numReplies = numReplies;
    }

    public List<Comment> getReplies() {
        return replies;
    }

    public long getNextPageToken() {
        return nextPageToken;
    }

    public void setNextPageToken(final long nextPageToken) {
        this.nextPageToken = nextPageToken;
    }

    @Override
    public boolean equals(Object o) {
        // Identity is the id alone; CommentActivity's duplicate check in addAllWithoutRepeat
        // relies on this through List.contains.
        return o instanceof Comment &&
                ((Comment) o).getId() == this.id;
    }

    @Override
    public int hashCode() {
        return (int) id;
    }
}
