/*
 * Supplies tag feeds by giving FeedItemsProvider a TagFeedFetcher made from the stored tag name
 * each time a fetcher is needed.
 */
package com.obroria.hurly.core.tag;

import com.obroria.hurly.core.feed.FeedFetcher;
import com.obroria.hurly.core.feed.FeedItemsProvider;

import java.util.ArrayList;

public class TagFeedItemsProvider extends FeedItemsProvider {

    private ArrayList<Integer> tags = new ArrayList<>();
    private String tag;

    public TagFeedItemsProvider(String tag) {
        this.tag = tag;
    }

    public TagFeedItemsProvider(ArrayList<Integer> tags) {
        this.tags = tags;
    }

    @Override
    protected FeedFetcher makeFeedFetcher() {
        return new TagFeedFetcher(tag);
    }
}
