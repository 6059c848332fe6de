/*
 * Shows a feed restricted to one tag taken from the launching intent, reusing FeedActivity and
 * adding a new-post button bound to that tag.
 */
package com.obroria.hurly.core.tag;

import com.obroria.hurly.core.Hurly;
import com.obroria.hurly.core.R;
import com.obroria.hurly.core.feed.FeedActivity;
import com.obroria.hurly.core.feed.FeedItemsProvider;
import com.obroria.hurly.core.post.NewPostUtil;

public class TagFeedActivity extends FeedActivity {

    private String getTag() {
        try {
            // Missing extras throw here and yield "", so the feed is built for an empty tag.
            return getIntent().getExtras().getString("tag");
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    protected void setupNewPostButton() {
        try {
            NewPostUtil.addNewPostButtonToActivity(this, R.id.h_feed_activity_fab, getTag());
            Hurly.analyticsTracker.trackPageView("Tag "+getTag());
        } catch (Exception e) {

        }
    }

    @Override
    protected FeedItemsProvider makeFeedItemsProvider() {
        return new TagFeedItemsProvider(getTag());
    }
}
