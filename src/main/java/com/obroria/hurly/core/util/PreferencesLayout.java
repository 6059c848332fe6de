/*
 * Maps a layout choice, one of the three static constants, to layout and color resource ids for
 * the feed, post, new post, comment and floating button screens, and also holds two intents that
 * can be replaced. setLayoutId sets every resource field at once and records the choice in
 * currentLayout. The constructor starts with BLAH_BLAH. BLAH_BLAH and JELLY select the same h_
 * resources and differ only in currentLayout. PLAYFUEL selects the pf_ resources.
 */
package com.obroria.hurly.core.util;

import android.content.Intent;

import com.obroria.hurly.core.R;

public class PreferencesLayout {
    /**
     * Public and not final. setLayoutId compares against whatever these fields hold when it is
     * called.
     */
    public static int BLAH_BLAH = 0;
    public static int JELLY = 1;
    public static int PLAYFUEL = 2;

    private int newPostLayoutId;
    private int postLayoutId;
    private int listLayoutId;
    private int feedLayoutId;
    private int fabLayoutId;
    private int currentLayout;
    private int commentsLayout;
    /**
     * In every branch this gets the same resource as newPostLayoutId.
     */
    private int newPostLayout;
    /**
     * A color resource id, not a resolved color value, so it must be resolved through the
     * resources before use.
     */
    private int newPostBackgroundColor;
    private int commentItemLayout;
    private int commentReplyLayout;
    /**
     * Both intents start empty, so their getters return null only after a setter is given null.
     */
    private Intent postTagIntent = new Intent();
    private Intent profileIntent = new Intent();

    public PreferencesLayout() {
        setLayoutId(BLAH_BLAH);
    }

    public int getNewPostLayoutId() {
        return newPostLayoutId;
    }

    public int getPostLayoutId() {
        return postLayoutId;
    }

    public int getListLayoutId() {
        return listLayoutId;
    }

    public int getFeedLayoutId() {
        return feedLayoutId;
    }

    public int getFabLayoutId() {
        return fabLayoutId;
    }

    public int getCurrentLayout() {
        return currentLayout;
    }

    public int getCommentsLayout() {
        return commentsLayout;
    }

    public int getNewPostLayout() {
        return newPostLayout;
    }

    public int getNewPostBackgroundColor() {
        return newPostBackgroundColor;
    }

    public int getCommentItemLayout() {
        return commentItemLayout;
    }

    public int getCommentReplyLayout() {
        return commentReplyLayout;
    }

    public Intent getPostTagIntent() {
        return postTagIntent;
    }

    public void setPostTagIntent(Intent postTagIntent) {
        this.postTagIntent = postTagIntent;
    }

    public Intent getProfileIntent() {
        return profileIntent;
    }

    public void setProfileIntent(Intent profileIntent) {
        this.profileIntent = profileIntent;
    }

    /**
     * An id that matches none of the constants changes nothing, and the previous resources and
     * currentLayout stay.
     */
    public void setLayoutId(int id) {
        if (id == BLAH_BLAH) {
            this.listLayoutId = R.layout.h_feed_item_post;
            this.newPostLayoutId = R.layout.h_new_post_activity;
            this.postLayoutId = R.layout.h_post_activity;
            this.feedLayoutId = R.layout.h_feed_activity;
            this.fabLayoutId = R.layout.h_new_post_floating_action_button;
            this.newPostLayout = R.layout.h_new_post_activity;
            this.newPostBackgroundColor = R.color.h_main_background_color;
            this.commentsLayout = R.layout.h_comment_activity;
            this.commentItemLayout = R.layout.h_comment_item;
            this.commentReplyLayout = R.layout.h_comment_reply_item;
            currentLayout = BLAH_BLAH;
        } else if (id == JELLY) {
            this.listLayoutId = R.layout.h_feed_item_post;
            this.newPostLayoutId = R.layout.h_new_post_activity;
            this.postLayoutId = R.layout.h_post_activity;
            this.feedLayoutId = R.layout.h_feed_activity;
            this.fabLayoutId = R.layout.h_new_post_floating_action_button;
            this.newPostLayout = R.layout.h_new_post_activity;
            this.newPostBackgroundColor = R.color.h_main_background_color;
            this.commentsLayout = R.layout.h_comment_activity;
            this.commentItemLayout = R.layout.h_comment_item;
            this.commentReplyLayout = R.layout.h_comment_reply_item;

            currentLayout = JELLY;
        } else if (id == PLAYFUEL) {
            // Uses the pf_ layouts, and pf_main_light_color instead of the main background color.
            this.listLayoutId = R.layout.pf_feed_item_post;
            this.newPostLayoutId = R.layout.pf_new_post_activity;
            this.postLayoutId = R.layout.pf_post_activity;
            this.feedLayoutId = R.layout.pf_feed_activity;
            this.fabLayoutId = R.layout.pf_new_post_floating_action_button;
            this.newPostLayout = R.layout.pf_new_post_activity;
            this.newPostBackgroundColor = R.color.pf_main_light_color;
            this.commentsLayout = R.layout.pf_comment_activity;
            this.commentItemLayout = R.layout.pf_comment_item;
            this.commentReplyLayout = R.layout.pf_comment_reply_item;
            currentLayout = PLAYFUEL;
        }
    }
}
