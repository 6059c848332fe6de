/*
 * Lets a fragment get the host's FeedItemsProvider for a feed key.
 */
package com.obroria.hurly.core.feed;

public interface FeedItemsProviderActivity {
    FeedItemsProvider getFeedItemsProvider(String feedKey);
}
