/*
 * Holds user preferences in a private preferences file, read in two styles. The notification,
 * adult-content and sharing flags are loaded into fields once by the constructor, changed only in
 * memory by the setters, and written back together by save(). The rating-prompt flag, rate counter
 * and dialog flag skip the fields and go straight to storage on every call.
 */
package com.obroria.hurly.core.settings;

import android.content.Context;
import android.content.SharedPreferences;

public class Settings {

    private SharedPreferences sharedPreferences;

    private boolean isNsfwAllowed;
    private boolean postOnFacebook;
    /**
     * These four default to true when unset, while the other two flags default to false.
     */
    private boolean commentOnYourPost, upvoteOnYourPost, upvoteOnYourComment, replyYourComment;

    public Settings(Context context) {
        sharedPreferences = context.getSharedPreferences("h_settings", Context.MODE_PRIVATE);
        load();
    }

    public void saveRatePreference(boolean dontShowAgain) {
        sharedPreferences.edit().putBoolean("dont_show_again", dontShowAgain).apply();
    }

    public void voteCounter() {
        // Increments the stored count: with nothing stored it reads 0 and writes 1; with 4 stored
        // it writes 5.
        int count = sharedPreferences.getInt("rateCount", 0) + 1;
        sharedPreferences.edit().putInt("rateCount", count).apply();
    }

    public int getVoteCounter() {
        return sharedPreferences.getInt("rateCount", 0);
    }

    public boolean getShowAgain() {
        return sharedPreferences.getBoolean("dont_show_again", false);
    }

    public void savePostOnFacebook(boolean checked) {
        // Uses the "showDialog" key, which is separate from the "postOnFacebook" flag that save()
        // writes, so the two values change independently.
        sharedPreferences.edit().putBoolean("showDialog", checked).apply();
    }

    public boolean getShowPostOnFacebook() {
        return sharedPreferences.getBoolean("showDialog", false);
    }

    /**
     * Called only from the constructor, so values written to the file later by another Settings
     * instance are not picked up.
     */
    private void load() {
        isNsfwAllowed = sharedPreferences.getBoolean("is_nsfw_allowed", false);
        postOnFacebook = sharedPreferences.getBoolean("postOnFacebook", false);
        commentOnYourPost = sharedPreferences.getBoolean("commentOnYourPost", true);
        upvoteOnYourPost = sharedPreferences.getBoolean("upvoteOnYourPost", true);
        upvoteOnYourComment = sharedPreferences.getBoolean("upvoteOnYourComment", true);
        replyYourComment = sharedPreferences.getBoolean("replyYourComment", true);
    }

    /**
     * Setters change only fields; without this call their changes are lost when the object is
     * dropped.
     */
    public void save() {
        SharedPreferences.Editor ed = sharedPreferences.edit();
        ed.putBoolean("is_nsfw_allowed", isNsfwAllowed);
        ed.putBoolean("postOnFacebook", postOnFacebook);

        ed.putBoolean("commentOnYourPost", commentOnYourPost);
        ed.putBoolean("upvoteOnYourPost", upvoteOnYourPost);
        ed.putBoolean("upvoteOnYourComment", upvoteOnYourComment);
        ed.putBoolean("replyYourComment", replyYourComment);

        ed.apply();
    }

    public boolean isNsfwAllowed() {
        return isNsfwAllowed;
    }

    public void setIsNsfwAllowed(boolean allowed) {
        isNsfwAllowed = allowed;
    }

    public boolean isPostOnFacebook() {

        return postOnFacebook;
    }

    public void setPostOnFacebook(boolean postOnFacebook) {
        this.postOnFacebook = postOnFacebook;
    }

    public boolean isCommentOnYourPost() {
        return commentOnYourPost;
    }

    public void setCommentOnYourPost(boolean commentOnYourPost) {
        this.commentOnYourPost = commentOnYourPost;
    }

    public boolean isUpvoteOnYourPost() {
        return upvoteOnYourPost;
    }

    public void setUpvoteOnYourPost(boolean upvoteOnYourPost) {
        this.upvoteOnYourPost = upvoteOnYourPost;
    }

    public boolean isUpvoteOnYourComment() {
        return upvoteOnYourComment;
    }

    public void setUpvoteOnYourComment(boolean upvoteOnYourComment) {
        this.upvoteOnYourComment = upvoteOnYourComment;
    }

    public boolean isReplyYourComment() {
        return replyYourComment;
    }

    public void setReplyYourComment(boolean replyYourComment) {
        this.replyYourComment = replyYourComment;
    }
}
