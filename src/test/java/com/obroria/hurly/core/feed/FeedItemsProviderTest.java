/*
 * Drives FeedItemsProvider against a local HurlyTestServer and checks both the feed it builds and
 * the JSON requests the server recorded. setUp points RequestSender at the server before any
 * provider exists. Each step queues one canned reply, triggers a provider call through fetch, and
 * waits until the subscriber has been notified. page builds the reply bodies, and in any page that
 * covers id 2 that thread is flagged by the user.
 */
package com.obroria.hurly.core.feed;


import com.obroria.hurly.core.HurlyTestServer;
import com.obroria.hurly.core.util.request.RequestSender;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FeedItemsProviderTest {

    private HurlyTestServer server;
    /**
     * Counts subscriber notifications; fetch relies on each provider call raising it at least
     * once, or waitFor ends without a change.
     */
    private int updates;

    @Before
    public void setUp() throws Exception {
        server = new HurlyTestServer();
        // Must be set before the provider sends anything, so that every request goes to this
        // test's server rather than the real servlet.
        RequestSender.productionServletBaseUrl = server.url();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static String page(int from, int count, long token) {
        StringBuilder threads = new StringBuilder();
        for (int i = from; i < from + count; i++) {
            // A comma goes before every thread but the first. flaggedByMe is true only for id 2,
            // so page(11, 10, …) has no flagged thread while page(1, 10, …) has one.
            threads.append(i > from ? "," : "").append("{\"id\":").append(i)
                    .append(",\"isNsfw\":false,\"flaggedByMe\":").append(i == 2).append("}");
        }
        // For example, page(1, 2, 5) gives
        // {"threads":[{"id":1,…,"flaggedByMe":false},{"id":2,…,"flaggedByMe":true}],"nextPageToken":5}.
        return "{\"threads\":[" + threads + "],\"nextPageToken\":" + token + "}";
    }

    private void fetch(final Runnable call) throws Exception {
        // Read before the call runs, so a notification that arrives while run() is still executing
        // is counted too.
        final int before = updates;
        call.run();
        HurlyTestServer.waitFor(() -> updates > before);
    }

    @Test
    public void feedPagesWithTheServerTokenUntilTheLastPage() throws Exception {
        final FeedItemsProvider provider = new FeedItemsProvider(3);
        provider.subscribe(p -> updates++);

        server.reply(200, page(1, 10, 77));
        fetch(provider::fetch);
        // Nine posts (the one flagged by the user is dropped) and the loading row.
        assertEquals(10, provider.getFeedItems().size());
        assertTrue(provider.getFeedItems().get(9) instanceof FeedItemLoading);
        // The sort value sent is the 3 passed to the constructor.
        assertEquals(3, server.request(0).getInt("sort"));
        assertFalse(server.request(0).has("nextPageToken"));

        server.reply(200, page(11, 10, FeedFetcher.LAST_PAGE_TOKEN));
        fetch(provider::getMore);
        assertEquals(77, server.request(1).getLong("nextPageToken"));
        // The 9 posts from the first page plus ids 11 to 20, none flagged, give 19 posts. The
        // last-page token leaves no loading row, so row 18 is a post.
        assertEquals(19, provider.getFeedItems().size());
        assertTrue(provider.getFeedItems().get(18) instanceof FeedItemPost);

        // A refresh starts again from the first page.
        server.reply(200, page(1, 3, 78));
        fetch(provider::refresh);
        assertFalse(server.request(2).has("nextPageToken"));
        // Ids 1 to 3 with id 2 flagged give the count of 2 asserted here, and none of the earlier
        // 19 items stay.
        assertEquals(2, provider.getFeedItems().size());
    }

    @Test
    public void aFailedPageEndsPagingAndKeepsTheFeed() throws Exception {
        final FeedItemsProvider provider = new FeedItemsProvider(3);
        provider.subscribe(p -> updates++);
        server.reply(200, page(1, 10, 77));
        fetch(provider::fetch);

        // Queues a server error with an empty body for the next page.
        server.reply(500, "");
        fetch(provider::getMore);
        // Only the first page's nine posts remain, because the loading row is removed and no new
        // rows are added.
        assertEquals(9, provider.getFeedItems().size());
        assertTrue(provider.getFeedItems().get(8) instanceof FeedItemPost);
    }
}
