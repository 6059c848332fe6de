// Stand-in for the YouTube Android Player API's YouTubeThumbnailLoader: the interfaces the app's
// thumbnail code uses. The stand-in makes no loaders (see YouTubeThumbnailView).
package com.google.android.youtube.player;

public interface YouTubeThumbnailLoader {

    void setVideo(String videoId);

    void setOnThumbnailLoadedListener(OnThumbnailLoadedListener listener);

    void release();

    interface OnThumbnailLoadedListener {
        void onThumbnailLoaded(YouTubeThumbnailView view, String videoId);

        void onThumbnailError(YouTubeThumbnailView view, ErrorReason errorReason);
    }

    enum ErrorReason {
        INTERNAL_ERROR
    }
}
