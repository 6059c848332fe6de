/*
 * Holds one forum comment with its nested replies and vote counts, built either from a web-service
 * JSON object or from a Parcel. readJSON and fromJSON recurse through the "comments" array to
 * build the reply tree. getAllAuthorIds and setAllAuthorNamesFromMap walk that same tree, so
 * author names can be filled in from a lookup keyed by author id. The Votable methods keep upvotes
 * and downvotes in step with the current user's vote and name the vote request.
 */
package com.obroria.jelly.forum;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ForumComment implements Parcelable, Votable {

    private long id;
    private String authorId;
    private String authorName;
    private int threadId;
    private String text;
    /**
     * 1 for an up vote, -1 for a down vote, 0 for none.
     */
    private int currentUserVote;
    private int upvotes, downvotes;
    private List<ForumComment> replies = new ArrayList<>();
    private Date date;

    public ForumComment() {}

    public ForumComment(long id, String text, String authorId) {
        this.id = id;
        this.text = text;
        this.authorId = authorId;
    }

    public ForumComment(Parcel p) {
        readFromParcel(p);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side without the
     * other misreads every later field.
     */
    private void readFromParcel(Parcel p) {
        id = p.readLong();
        authorId = p.readString();
        authorName = p.readString();
        threadId = p.readInt();
        text = p.readString();
        currentUserVote = p.readInt();
        upvotes = p.readInt();
        downvotes = p.readInt();
        // Replies go into the field's list, recursing through CREATOR for each child.
        p.readTypedList(replies, CREATOR);
        long dateVal = p.readLong();
        // -1 is the marker writeToParcel uses for a null date.
        date = dateVal != -1 ? new Date(dateVal) : null;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(authorId);
        dest.writeString(authorName);
        dest.writeInt(threadId);
        dest.writeString(text);
        dest.writeInt(currentUserVote);
        dest.writeInt(upvotes);
        dest.writeInt(downvotes);
        dest.writeTypedList(replies);
        dest.writeLong(date != null ? date.getTime() : -1);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ForumComment> CREATOR = new Creator<ForumComment>() {
        @Override
        public ForumComment createFromParcel(Parcel p) {
            return new ForumComment(p);
        }

        @Override
        public ForumComment[] newArray(int i) {
            return new ForumComment[i];
        }
    };

    public static ForumComment fromJSON(JSONObject json) throws JSONException {
        ForumComment comment = new ForumComment();
        comment.readJSON(json);
        return comment;
    }

    /**
     * id, author and content are required and throw JSONException when absent; the other fields
     * fall back to defaults. Replies are appended to the existing list, and a reply that fails to
     * parse is skipped while its siblings are still read.
     */
    public void readJSON(JSONObject json) throws JSONException {
        id = json.getLong("id");
        authorId = json.getString("author");
        text = json.getString("content");

        String mv = json.optString("myVote", "");
        // Any myVote value other than "up" or "down", case ignored, means no vote.
        currentUserVote = mv.equalsIgnoreCase("up") ? 1 : mv.equalsIgnoreCase("down") ? -1 : 0;
        upvotes = json.optInt("upvotes", 0);
        downvotes = json.optInt("downvotes", 0);
        date = ForumDateUtils.dateFromWS(json.optString("creationDate", ""));

        JSONArray replies = json.optJSONArray("comments");
        if (replies != null) {
            int len = replies.length();
            for (int i = 0; i < len; ++i) {
                try {
                    this.replies.add(fromJSON(replies.getJSONObject(i)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public long getId() {
        return id;
    }

    public String getAuthorId() {
        return authorId;
    }

    public String getAuthorName() {
        return authorName;
    }

    public int getThreadId() {
        return threadId;
    }

    public String getText() {
        return text;
    }

    public int getUpvotes() {
        return upvotes;
    }

    public int getDownvotes() {
        return downvotes;
    }

    public List<ForumComment> getReplies() {
        return replies;
    }

    public Date getDate() {
        return date;
    }

    @Override
    public int getPoints() {
        return upvotes - downvotes;
    }

    @Override
    public int getCurrentUserVote() {
        return currentUserVote;
    }

    /**
     * Removes the old vote's count, then adds the new one. Example: with vote 1, 5 up and 2 down,
     * setting -1 gives 4 up and 3 down, so getPoints goes from 3 to 1. Setting the same value
     * again leaves the counts unchanged.
     */
    @Override
    public void setCurrentUserVote(int currentUserVote) {
        if (this.currentUserVote < 0) downvotes--;
        else if (this.currentUserVote > 0) upvotes--;
        if (currentUserVote < 0) downvotes++;
        else if (currentUserVote > 0) upvotes++;
        this.currentUserVote = currentUserVote;
    }

    @Override
    public void adjustVoteRequestJSON(JSONObject requestData) throws JSONException {
        requestData.put("commentId", id);
    }

    @Override
    public String getVoteWSName() {
        return "commentFeedback";
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public void setThreadId(int threadId) {
        this.threadId = threadId;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    /**
     * Depth-first list of author ids with this comment's own id first; an id repeats when one
     * author wrote several comments.
     */
    public List<String> getAllAuthorIds() {
        List<String> ids = new ArrayList<>();
        ids.add(authorId);
        for (ForumComment child : replies) ids.addAll(child.getAllAuthorIds());
        return ids;
    }

    /**
     * Every author id in the tree must be a key of map, because the inner get is called on
     * whatever map.get returns.
     */
    public void setAllAuthorNamesFromMap(Map<String, ? extends Map<String, String>> map) {
        authorName = map.get(authorId).get("name");
        for (ForumComment child : replies) child.setAllAuthorNamesFromMap(map);
    }
}
