/*
 * Represents one feed post and builds it from server JSON in either of two shapes: a plain post
 * object, or an activity entry whose post fields carry a "thread" prefix. readJSON tries the plain
 * keys first and switches to the prefixed keys when a required plain key is missing. The Parcel
 * constructor and writeToParcel pass the post between Android components, so their field orders
 * must stay identical. setVote keeps points consistent with the user's vote for the Votable
 * contract, and getMeme derives a cached Meme from the captions and image size.
 */
package com.obroria.hurly.core.post;

import android.os.Parcel;
import android.os.Parcelable;

import com.obroria.hurly.core.post.comment.Comment;
import com.obroria.hurly.core.post.meme.Meme;
import com.obroria.hurly.core.vote.Votable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Post implements Parcelable, Votable {

    private long id;
    private String title;
    private long authorId;
    private String authorName;
    private String authorImageUrl;
    /**
     * Not read by readJSON, so it is set only through setCreationDate or a parcel.
     */
    private String creationDate;
    /**
     * This and activityTrendingDate are filled only from the thread-prefixed JSON shape.
     */
    private String activityHotDate;
    private String activityTrendingDate;
    private long points;
    private long numComments;
    private String imageUrl;
    private String type;
    private int imageWidth;
    private int imageHeight;
    private String content;
    /**
     * Initialised here because the Parcel constructor reads into this existing list instead of
     * assigning a new one.
     */
    private ArrayList<String> tags = new ArrayList<>();
    private ArrayList<Comment> comments = new ArrayList<>();

    private String captionTop;
    private String captionBottom;
    /**
     * Not parcelled; getMeme rebuilds it lazily from the captions, image URL and size.
     */
    private Meme meme;
    private boolean isNsfw;
    private boolean isFlaggedByMe;
    /**
     * Compared against "up" and "down" in setVote; any other value, including the empty string
     * optString returns for a missing key, counts as no vote.
     */
    private String vote;

    /**
     * These activity fields stay at their defaults unless the post came from the thread-prefixed
     * JSON shape.
     */
    private boolean activityCommented;
    private boolean activityVoted;
    private boolean activityCreated;
    private String activityType;
    private String activityDate;

    public Post() {
        super();
    }

    /**
     * Each read must mirror writeToParcel in order and type; inserting or moving one field shifts
     * every later value.
     */
    public Post(Parcel in) {
        id = in.readLong();
        title = in.readString();
        authorId = in.readLong();
        authorName = in.readString();
        authorImageUrl = in.readString();
        creationDate = in.readString();
        points = in.readLong();
        vote = in.readString();
        content = in.readString();
        imageUrl = in.readString();
        type = in.readString();
        imageWidth = in.readInt();
        imageHeight = in.readInt();
        // Fills the tags list created by the field initializer, which has already run before this
        // constructor body.
        in.readStringList(tags);
        numComments = in.readLong();
        in.readTypedList(comments, Comment.CREATOR);
        captionTop = in.readString();
        captionBottom = in.readString();
        // Booleans travel as single bytes: 1 reads as true, and any other byte reads as false.
        isNsfw = in.readByte() == 1;
        isFlaggedByMe = in.readByte() == 1;
        activityTrendingDate = in.readString();
        activityHotDate = in.readString();
        activityType = in.readString();
        activityDate = in.readString();
        activityCommented = in.readByte() == 1;
        activityVoted = in.readByte() == 1;
        activityCreated = in.readByte() == 1;
    }

    public static final Creator<Post> CREATOR = new Creator<Post>() {
        @Override
        public Post createFromParcel(Parcel in) {
            return new Post(in);
        }

        @Override
        public Post[] newArray(int size) {
            return new Post[size];
        }
    };

    /**
     * Throws only when readJSON's fallback also fails, meaning neither "id" nor "threadId" (or
     * their NSFW flags) can be read.
     */
    public static Post fromJSON(JSONObject jsonObject) throws JSONException {
        Post post = new Post();
        return post.readJSON(jsonObject);
    }


    private Post readJSON(JSONObject jsonObject) throws JSONException {
        // Only getLong("id") and getBoolean("isNsfw") can throw here; the opt calls return
        // defaults, and the two list readers swallow their own errors, so the catch is reached
        // only when one of those two keys is missing or has the wrong type.
        try {
            id = jsonObject.getLong("id");
            title = jsonObject.optString("title");
            isNsfw = jsonObject.getBoolean("isNsfw");
            isFlaggedByMe = jsonObject.optBoolean("flaggedByMe");
            content = jsonObject.optString("content");
            authorId = jsonObject.optLong("userId");
            authorName = jsonObject.optString("userName");
            authorImageUrl = jsonObject.optString("userPhoto");
            points = jsonObject.optLong("points");
            numComments = jsonObject.optLong("commentCount");
            imageUrl = jsonObject.optString("photo");
            type = jsonObject.optString("type");
            imageWidth = jsonObject.optInt("photoWidth");
            imageHeight = jsonObject.optInt("photoHeight");
            vote = jsonObject.optString("myVote");
            captionTop = jsonObject.optString("captionTop");
            captionBottom = jsonObject.optString("captionBottom");


            JSONArray commentsArray = jsonObject.optJSONArray("comments");
            this.readCommentsFromJSON(commentsArray);
            JSONArray tagsArray = jsonObject.optJSONArray("tags");
            this.readTagsFromJSON(tagsArray);

        } catch (Exception e) {
            // Activity feed entries carry the post fields with a "thread" prefix
            id = jsonObject.getLong("threadId");
            title = jsonObject.optString("threadTitle");
            isNsfw = jsonObject.getBoolean("threadIsNsfw");
            isFlaggedByMe = jsonObject.optBoolean("threadFlaggedByMe");
            content = jsonObject.optString("threadContent");
            authorId = jsonObject.optLong("userId");
            authorName = jsonObject.optString("userName");
            authorImageUrl = jsonObject.optString("userPhoto");
            points = jsonObject.optLong("threadPoints");
            numComments = jsonObject.optLong("threadCommentCount");
            imageUrl = jsonObject.optString("threadPhoto");
            type = jsonObject.optString("threadType");
            imageWidth = jsonObject.optInt("threadPhotoWidth");
            imageHeight = jsonObject.optInt("threadPhotoHeight");
            vote = jsonObject.optString("threadMyVote");
            captionTop = jsonObject.optString("threadCaptionTop");
            captionBottom = jsonObject.optString("threadCaptionBottom");
            activityTrendingDate = jsonObject.optString("threadTrendingDate");
            activityHotDate = jsonObject.optString("threadHotDate");
            activityType = jsonObject.optString("activityType");
            activityDate = jsonObject.optString("activityDate");
            activityCommented = jsonObject.optBoolean("commented");
            activityVoted = jsonObject.optBoolean("voted");
            activityCreated = jsonObject.optBoolean("created");
        }

        return this;
    }

    /**
     * Clears first so the list reflects only this array; a null array leaves it empty, and any
     * element whose getString throws is skipped while the rest are kept in order.
     */
    private void readTagsFromJSON(JSONArray tagsArray) {
        tags.clear();

        if (tagsArray != null) {
            int l = tagsArray.length();
            for (int i = 0; i < l; i++) {
                try {
                    String tag = tagsArray.getString(i);

                    tags.add(tag);
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * Same pattern as the tag reader: cleared first, empty for a null array, and any element for
     * which getJSONObject or Comment.fromJSON throws is dropped.
     */
    private void readCommentsFromJSON(JSONArray commentsArray) {
        comments.clear();

        if (commentsArray != null) {
            int l = commentsArray.length();
            for (int i = 0; i < l; i++) {
                try {
                    Comment comment = Comment.fromJSON(commentsArray.getJSONObject(i));

                    comments.add(comment);
                } catch (Exception e) {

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
        return this.points;
    }

    @Override
    public String getVote() {
        return this.vote;
    }

    /**
     * Applies the new vote's delta and then undoes the old one. Example: points 10 with vote "up",
     * then setVote("down") gives 10 - 1 = 9 and then 9 - 1 = 8. Repeating the current vote nets
     * zero, and setVote(null) from "up" gives 9.
     */
    @Override
    public void setVote(String v) {
        if ("up".equals(v)) {
            points += 1;
        } else if ("down".equals(v)) {
            points -= 1;
        }
        if ("up".equals(vote)) {
            points -= 1;
        } else if ("down".equals(vote)) {
            points += 1;
        }
        vote = v;
    }

    @Override
    public void adjustVoteRequestJSON(JSONObject jsonObject) throws JSONException {
        jsonObject.put("threadId", id);
    }

    @Override
    public String getVoteWSName() { return "thread"; }


    public void setId(long id) {
        this.id = id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(id);
        parcel.writeString(title);
        parcel.writeLong(authorId);
        parcel.writeString(authorName);
        parcel.writeString(authorImageUrl);
        parcel.writeString(creationDate);
        parcel.writeLong(points);
        parcel.writeString(vote);
        parcel.writeString(content);
        parcel.writeString(imageUrl);
        parcel.writeString(type);
        parcel.writeInt(imageWidth);
        parcel.writeInt(imageHeight);
        parcel.writeStringList(tags);
        parcel.writeLong(numComments);
        parcel.writeTypedList(comments);
        parcel.writeString(captionTop);
        parcel.writeString(captionBottom);
        parcel.writeByte((byte) (isNsfw ? 1 : 0));
        parcel.writeByte((byte) (isFlaggedByMe ? 1 : 0));
        parcel.writeString(activityTrendingDate);
        parcel.writeString(activityHotDate);
        parcel.writeString(activityType);
        parcel.writeString(activityDate);
        parcel.writeByte((byte) (activityCommented ? 1 : 0));
        parcel.writeByte((byte) (activityVoted ? 1 : 0));
        parcel.writeByte((byte) (activityCreated ? 1 : 0));
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getAuthorId() {
        return authorId;
    }

    public void setAuthorId(long authorId) {
        this.authorId = authorId;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public String getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(String creationDate) {
        this.creationDate = creationDate;
    }

    public long getNumComments() {
        return numComments;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Returns the live list, so changes made by callers affect this post and what it parcels.
     */
    public ArrayList<String> getTags() {
        return tags;
    }

    public void setTags(ArrayList<String> tags) {
        this.tags = tags;
    }

    public ArrayList<Comment> getComments() {
        return comments;
    }

    public void setComments(ArrayList<Comment> comments) {
        this.comments = comments;
    }

    public String getCaptionTop() {
        return captionTop;
    }

    public void setCaptionTop(String captionTop) {
        this.captionTop = captionTop;
    }

    public String getCaptionBottom() {
        return captionBottom;
    }

    public void setCaptionBottom(String captionBottom) {
        this.captionBottom = captionBottom;
    }

    public boolean isNsfw() {
        return isNsfw;
    }

    public void setIsNsfw(boolean nsfw) {
        isNsfw = nsfw;
    }

    public boolean isFlaggedByMe() {
        return isFlaggedByMe;
    }

    public void setIsFlaggedByMe(boolean flaggedByMe) {
        isFlaggedByMe = flaggedByMe;
    }

    /**
     * Built once, on the first call after the captions make isMeme true, and then cached, so later
     * caption or image setters do not change the returned Meme. Returns null for posts without
     * captions.
     */
    public Meme getMeme() {
        if ((meme == null) && this.isMeme()) {
            meme = new Meme(imageUrl, captionTop, captionBottom);
            meme.width = imageWidth;
            meme.height = imageHeight;
        }
        return meme;
    }

    public boolean isMeme() {
        // True when either caption is non-empty. Example: captionTop "" and captionBottom "hi"
        // gives true, while two empty strings, which optString yields for missing keys, give
        // false.
        return (captionTop != null && !captionTop.isEmpty()) || (captionBottom != null && !captionBottom.isEmpty());
    }

    public boolean isActivityCommented() {
        return activityCommented;
    }

    public void setActivityCommented(boolean activityCommented) {
        this.activityCommented = activityCommented;
    }

    public boolean isActivityVoted() {
        return activityVoted;
    }

    public void setActivityVoted(boolean activityVoted) {
        this.activityVoted = activityVoted;
    }

    public boolean isActivityCreated() {
        return activityCreated;
    }

    public void setActivityCreated(boolean activityCreated) {
        this.activityCreated = activityCreated;
    }

    public String getActivityType() {
        return activityType;
    }

    public void setActivityType(String activityType) {
        this.activityType = activityType;
    }

}
