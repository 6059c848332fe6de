/*
 * Builds the list of rows a feed screen shows: extra items first, then one row per post from a
 * FeedFetcher, then a loading row while the fetcher reports more. fetch and getMore reuse the
 * current fetcher; refresh drops it so a new one is made with sortType. After each rebuild, and
 * after addNewPost, the single subscribed Listener is told. Post deletions trigger a refresh and
 * are then passed on to a weakly held listener.
 */
package com.obroria.hurly.core.feed;

import com.obroria.hurly.core.post.Post;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class FeedItemsProvider implements FeedItemDelete.Listener {

    protected int sortType;
    protected FeedFetcher feedFetcher;
    /**
     * getFeedItems returns this same list object, which each fetch clears and refills in place, so
     * a holder of it, such as GenericFeedFragment's adapter, sees every rebuild.
     */
    protected List<FeedItem> feedItems = new ArrayList<FeedItem>();
    protected List<FeedItem> extraFeedItems = new ArrayList<FeedItem>();
    protected Listener listener;

    public interface Listener {
        void feedUpdated(FeedItemsProvider feedItemsProvider);
    }

    public FeedItemsProvider() {
    }

    public FeedItemsProvider(int sortType) {
        this.sortType = sortType;
    }

    public void refresh() {
        feedFetcher = null;
        fetch();
    }

    public void addExtraItem(FeedItem feedItem) {
        extraFeedItems.add(feedItem);
    }

    /**
     * Only one listener is kept; a second call replaces the first.
     */
    public void subscribe(Listener listener) {
        this.listener = listener;
    }

    public List<FeedItem> getFeedItems() {
        return feedItems;
    }

    public void getMore() {
        fetch();
    }

    public void addNewPost(Post post) {
        feedFetcher.getFeed().add(0, post);
        // Puts the post just after the extras: with 2 extras and 10 rows it lands at index 2, and
        // with an empty list at index 0.
        feedItems.add(Math.min(extraFeedItems.size(), feedItems.size()), new FeedItemPost(post));
        if (listener != null) {
            listener.feedUpdated(this);
        }
    }

    public void fetch() {
        getFeedFetcher().fetch(new FeedFetcher.Listener() {
            @Override
            public void didFetchFeed(FeedFetcher feedFetcher) {
                feedItems.clear();
                // add extra elements
                int i = 0;
                for (i = 0; i < extraFeedItems.size(); i++) {
                    feedItems.add(i, extraFeedItems.get(i));
                }
                for (Post post : feedFetcher.getFeed()) {
                    feedItems.add(new FeedItemPost(post, FeedItemsProvider.this));
                }
                if (feedFetcher.hasMore()) {
                    feedItems.add(new FeedItemLoading());
                }
                if (listener != null) {
                    listener.feedUpdated(FeedItemsProvider.this);
                }
            }
        });
    }

    protected FeedFetcher getFeedFetcher() {
        if (feedFetcher == null) {
            feedFetcher = makeFeedFetcher();
        }
        return feedFetcher;
    }

    protected FeedFetcher makeFeedFetcher() {
        FeedFetcher feedFetcher = new FeedFetcher();
        feedFetcher.setSortType(sortType);
        return feedFetcher;
    }

    /**
     * Held weakly, so the provider does not keep this listener alive; once it is collected, a
     * deletion only refreshes.
     */
    private WeakReference<FeedItemDelete.Listener> listenerDelete;

    @Override
    public void deletePostDone(boolean done) {
        refresh();
        if (listenerDelete != null && listenerDelete.get() != null)
            listenerDelete.get().deletePostDone(done);
    }

    public void setListenerDelete(FeedItemDelete.Listener listenerDelete) {
        this.listenerDelete = new WeakReference<FeedItemDelete.Listener>(listenerDelete);
    }

}
