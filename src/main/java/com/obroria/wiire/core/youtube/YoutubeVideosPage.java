/*
 * Holds one loaded page: the videos in search order, plus the token a caller passes back as the
 * page token to fetch the following page.
 */
package com.obroria.wiire.core.youtube;

import java.util.List;

public class YoutubeVideosPage {

    private String nextPageToken;
    private List<YoutubeVideo> videos;

    public YoutubeVideosPage(List<YoutubeVideo> videos, String nextPageToken) {
        this.videos = videos;
        this.nextPageToken = nextPageToken;
    }

    public List<YoutubeVideo> getVideos() {
        return videos;
    }

    public String getNextPageToken() { return nextPageToken; }
}
