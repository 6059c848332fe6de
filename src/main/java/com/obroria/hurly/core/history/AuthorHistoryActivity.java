/*
 * Shows one author's activity feed on the shared feed screen, with the author id taken from the
 * launching intent and a new-post button added.
 */
package com.obroria.hurly.core.history;

import com.obroria.hurly.core.Hurly;
import com.obroria.hurly.core.R;
import com.obroria.hurly.core.feed.FeedActivity;
import com.obroria.hurly.core.feed.FeedItemsProvider;
import com.obroria.hurly.core.post.NewPostUtil;

public class AuthorHistoryActivity extends FeedActivity {

    /**
     * Falls back to 0 when the intent has no extras, because the exception from the missing bundle
     * is swallowed.
     */
    private Long getAuthorId() {
        Long userId = 0L;
        try {
            userId = getIntent().getExtras().getLong("userId");
        } catch (Exception e) {
            // Ignore.
        }
        return userId;
    }

    @Override
    protected void setupNewPostButton() {
        try {
            Hurly.analyticsTracker.trackPageView("My activity");
            // A failure in either tracking or adding the button is ignored, so the screen still
            // opens.
            NewPostUtil.addNewPostButtonToActivity(this, R.id.h_feed_activity_fab, null);
        } catch (Exception e) {
        }
    }

    @Override
    protected FeedItemsProvider makeFeedItemsProvider() {
        FeedItemsProvider provider = new AuthorHistoryItemsProvider(getAuthorId());
        return provider;
    }
}
