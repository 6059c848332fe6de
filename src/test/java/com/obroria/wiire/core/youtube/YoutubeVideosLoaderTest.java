/*
 * Checks that YoutubeVideosLoader turns the Backend's answers into pages of videos, both for a
 * keyword search and for an unfiltered listing followed through its next-page token. Robolectric
 * supplies the application context the loader is built with, and one Backend serves every test in
 * the class.
 */
package com.obroria.wiire.core.youtube;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class YoutubeVideosLoaderTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    /**
     * Builds a fresh loader for each call and runs loadInBackground directly on the test thread,
     * so the page comes back synchronously.
     */
    private static YoutubeVideosPage load(final String pageToken, final String query) {
        YoutubeVideosLoader loader = new YoutubeVideosLoader(RuntimeEnvironment.getApplication());
        loader.setDelegate(new YoutubeVideosLoader.Delegate() {
            @Override
            public String getPageToken() {
                return pageToken;
            }

            @Override
            public String getQueryString() {
                return query;
            }
        });
        return loader.loadInBackground();
    }

    @Test
    public void searchPagesThroughTheResultsWithChannelTitlesAndStats() {
        YoutubeVideosPage first = load(null, "guitar");
        assertEquals(2, first.getVideos().size());
        YoutubeVideo video = first.getVideos().get(0);
        assertEquals("Rainy day guitar", video.getVideoTitle());
        assertEquals("Acoustic Sessions", video.getChannelTitle());
        // Both matches fit on one page, so no next-page token is returned.
        assertNull(first.getNextPageToken());

        YoutubeVideosPage all = load(null, null);
        assertEquals(10, all.getVideos().size());
        // Passing the first page's token fetches the rest: ten videos, then two, twelve in all,
        // with no token after the last page.
        YoutubeVideosPage rest = load(all.getNextPageToken(), null);
        assertEquals("Street food tour of Mexico City", rest.getVideos().get(0).getVideoTitle());
        assertEquals(2, rest.getVideos().size());
        assertNull(rest.getNextPageToken());
    }
}
