/*
 * Supplies the feed base with a fetcher bound to one author id, so each provider pages through a
 * single user's activity.
 */
package com.obroria.hurly.core.history;

import com.obroria.hurly.core.feed.FeedFetcher;
import com.obroria.hurly.core.feed.FeedItemsProvider;

public class AuthorHistoryItemsProvider extends FeedItemsProvider {

    private Long userId;

    public AuthorHistoryItemsProvider(Long userId) {
        this.userId = userId;
    }

    @Override
    protected FeedFetcher makeFeedFetcher() {
        AuthorHistoryFeedFetcher fetcher = new AuthorHistoryFeedFetcher(userId);
        return fetcher;
    }
}
