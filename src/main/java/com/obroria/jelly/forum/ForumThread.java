/*
 * Holds one forum thread with its author, text, vote tallies and top-level comments, filled either
 * from a web-service JSON object or from a Parcel. writeToParcel and readFromParcel must keep the
 * same field order, with a date of -1 standing for null. Voting goes through setCurrentUserVote,
 * which moves the tallies so getPoints stays upvotes minus downvotes. Author lookups walk the
 * thread and its comments: getAllAuthorIds gathers the IDs, and setAllAuthorNamesFromMap then
 * fills names from a map keyed by those IDs.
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

public class ForumThread implements Parcelable, Votable {

    private int id;
    private String authorId;
    private String authorName;
    private String body;
    private String title;
    /**
     * Comment count reported by the server; getNumComments uses it only while the comments list is
     * empty.
     */
    private int numComments;
    /**
     * Vote of the current user: 1 for up, -1 for down, 0 for none; setCurrentUserVote only looks
     * at its sign.
     */
    private int currentUserVote;
    private int upvotes;
    private int downvotes;
    /**
     * Initialized here so the list already exists when the Parcel constructor fills it through
     * readTypedList.
     */
    private List<ForumComment> comments = new ArrayList<>();
    private Date date;

    public ForumThread() {
    }

    public ForumThread(int id, String title, String body, String authorId) {
        this.id = id;
        this.title = title;
        this.body = body;
        this.authorId = authorId;
    }

    public ForumThread(Parcel parcel) {
        readFromParcel(parcel);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a change to one order must be
     * mirrored in the other, or every later field is read wrongly.
     */
    private void readFromParcel(Parcel parcel) {
        id = parcel.readInt();
        authorId = parcel.readString();
        authorName = parcel.readString();
        title = parcel.readString();
        body = parcel.readString();
        numComments = parcel.readInt();
        currentUserVote = parcel.readInt();
        upvotes = parcel.readInt();
        downvotes = parcel.readInt();
        parcel.readTypedList(comments, ForumComment.CREATOR);
        long timeStamp = parcel.readLong();
        // -1 is the marker writeToParcel uses for a null date.
        date = (timeStamp != -1) ? new Date(timeStamp) : null;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(id);
        parcel.writeString(authorId);
        parcel.writeString(authorName);
        parcel.writeString(title);
        parcel.writeString(body);
        parcel.writeInt(numComments);
        parcel.writeInt(currentUserVote);
        parcel.writeInt(upvotes);
        parcel.writeInt(downvotes);
        parcel.writeTypedList(comments);
        parcel.writeLong((date != null) ? date.getTime() : -1);
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no special contents such as file descriptors.
        return 0;
    }

    // <editor-fold desc="Constructor from JSON">
    public static ForumThread fromJSON(JSONObject jsonObject) throws JSONException {
        ForumThread thread = new ForumThread();
        thread.readJSON(jsonObject);
        return thread;
    }

    /**
     * Overwrites this instance in place, so callers already holding it see the new data. id,
     * author, title and content are required and throw JSONException when absent; the other keys
     * fall back to defaults.
     */
    public void readJSON(JSONObject jsonObject) throws JSONException {
        id = jsonObject.getInt("id");
        authorId = jsonObject.getString("author");
        title = jsonObject.getString("title");
        body = jsonObject.getString("content");
        numComments = jsonObject.optInt("commentCount", 0);
        String currentUserVoteText = jsonObject.optString("myVote", "");
        // Case-insensitive: "up" gives 1, "Down" gives -1, and anything else, including a missing
        // key, gives 0.
        currentUserVote = (currentUserVoteText.equalsIgnoreCase("up")) ? 1 : ((currentUserVoteText.equalsIgnoreCase("down")) ? -1 : 0);
        upvotes = jsonObject.optInt("upvotes", 0);
        downvotes = jsonObject.optInt("downvotes", 0);
        date = ForumDateUtils.dateFromWS(jsonObject.optString("creationDate", ""));

        // When the key is absent the existing comments are kept; when it is present they are
        // replaced.
        JSONArray jsonArrayComments = jsonObject.optJSONArray("comments");
        if (jsonArrayComments != null) {
            comments.clear();
            // Length of the JSON array; this local shadows the numComments field, which keeps the
            // server value.
            int numComments = jsonArrayComments.length();
            for (int i = 0; i < numComments; i++) {
                ForumComment comment = ForumComment.fromJSON(jsonArrayComments.getJSONObject(i));
                // Each parsed comment is tagged with this thread's id, which has already been read
                // above.
                comment.setThreadId(this.id);
                comments.add(comment);
            }
        }
    }
    // </editor-fold>

    // <editor-fold desc="Getters">
    public int getId() {
        return id;
    }

    public String getAuthorId() {
        return authorId;
    }

    public String getAuthorName() {
        return authorName;
    }

    public String getBody() {
        return body;
    }

    public String getTitle() {
        return title;
    }

    public int getUpvotes() {
        return upvotes;
    }

    public int getDownvotes() {
        return downvotes;
    }

    @Override
    public int getPoints() {
        return upvotes - downvotes;
    }

    @Override
    public int getCurrentUserVote() {
        return currentUserVote;
    }

    @Override
    public String getVoteWSName() {
        return "threadFeedback";
    }

    /**
     * Undoes the old vote, then applies the new one. Example: upvotes 5, downvotes 2, old vote 1,
     * new vote -1 gives upvotes 4, downvotes 3, points 1. Setting the same value again leaves the
     * tallies unchanged.
     */
    @Override
    public void setCurrentUserVote(int currentUserVote) {
        // Update the number of upvotes and downvotes
        if (this.currentUserVote < 0) {
            downvotes--;
        } else if (this.currentUserVote > 0) {
            upvotes--;
        }

        if (currentUserVote < 0) {
            downvotes++;
        } else if (currentUserVote > 0) {
            upvotes++;
        }

        this.currentUserVote = currentUserVote;
    }

    @Override
    public void adjustVoteRequestJSON(JSONObject jsonObject) throws JSONException {
        // Adds this thread's id to the vote request body.
        jsonObject.put("threadId", id);
    }

    /**
     * Counts loaded top-level comments plus their direct replies, e.g. 3 comments with 2, 0 and 1
     * replies give 6; with no loaded comments it falls back to the server count.
     */
    public int getNumComments() {
        int comments = getComments().size();
        if (comments > 0) {
            int replies = 0;
            for (ForumComment forumComment : getComments()) {
                replies += forumComment.getReplies().size();
            }
            comments += replies;
            return comments;
        } else {
            return numComments;
        }
    }

    public List<ForumComment> getComments() {
        return comments;
    }

    public Date getDate() {
        return date;
    }
    // </editor-fold>

    // <editor-fold desc="Setters">
    public void setId(int id) {
        this.id = id;
    }

    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDate(Date date) {
        this.date = date;
    }
    // </editor-fold>

    public List<String> getAllAuthorIds() {
        // AuthorIds can be repeated
        ArrayList<String> authorIds = new ArrayList<>();
        // The thread author comes first, then each comment's IDs in list order.
        authorIds.add(authorId);
        for (ForumComment forumComment : getComments()) {
            authorIds.addAll(forumComment.getAllAuthorIds());
        }

        return authorIds;
    }

    public void setAllAuthorNamesFromMap(Map<String,? extends Map<String, String>> authorIdsToUserInfo) {
        // The map must contain this thread's authorId; otherwise get returns null and the chained
        // get throws NullPointerException.
        authorName = authorIdsToUserInfo.get(authorId).get("name");
        for (ForumComment comment : getComments()) {
            comment.setAllAuthorNamesFromMap(authorIdsToUserInfo);
        }
    }

    /**
     * Sums the upvotes of top-level comments whose author equals authorId; replies are not
     * searched.
     */
    public int getUpvotesToComments(String authorId) {
        List<ForumComment> forumComments = commentsByAuthor(authorId);

        int numUpvotesToComments = 0;
        for (ForumComment forumComment : forumComments) {
            numUpvotesToComments += forumComment.getUpvotes();
        }

        return numUpvotesToComments;
    }

    /**
     * Counts the direct replies under the top-level comments written by authorId.
     */
    public int getRepliesToComments(String authorId) {
        List<ForumComment> forumComments = commentsByAuthor(authorId);

        int numReplies = 0;
        for (ForumComment forumComment : forumComments) {
            numReplies += forumComment.getReplies().size();
        }

        return numReplies;
    }

    private List<ForumComment> commentsByAuthor(String authorId) {
        List<ForumComment> forumComments = new ArrayList<>();

        for (ForumComment forumComment : getComments()) {
            // Compares with equals, so the match is exact and case-sensitive.
            if (forumComment.getAuthorId().equals(authorId)) {
                forumComments.add(forumComment);
            }
        }

        return forumComments;
    }

    /**
     * Android looks up this static CREATOR field to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<ForumThread> CREATOR = new Parcelable.Creator<ForumThread>() {
        @Override
        public ForumThread createFromParcel(Parcel parcel) {
            return new ForumThread(parcel);
        }

        @Override
        public ForumThread[] newArray(int i) {
            return new ForumThread[i];
        }
    };
}
