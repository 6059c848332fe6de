// Stand-in for the YouTube Android Player API's YouTubePlayer: the interfaces the app's players
// and listeners use. The stand-in embeds no player (see YouTubePlayerSupportFragment).
package com.google.android.youtube.player;

/**
 * The real interface also has play, pause and seek calls.
 */
public interface YouTubePlayer {

    void loadVideo(String videoId, int timeMillis);

    void setFullscreen(boolean fullscreen);

    void release();

    void setOnFullscreenListener(OnFullscreenListener listener);

    void setPlaybackEventListener(PlaybackEventListener listener);

    void setPlayerStateChangeListener(PlayerStateChangeListener listener);

    interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult errorReason);
    }

    interface OnFullscreenListener {
        void onFullscreen(boolean fullscreen);
    }

    interface PlaybackEventListener {
        void onPlaying();

        void onPaused();

        void onStopped();

        void onBuffering(boolean isBuffering);

        void onSeekTo(int newPositionMillis);
    }

    interface PlayerStateChangeListener {
        void onLoading();

        void onLoaded(String videoId);

        void onAdStarted();

        void onVideoStarted();

        void onVideoEnded();

        void onError(ErrorReason reason);
    }

    /**
     * The YouTube API has many more error reasons; this stub defines only INTERNAL_ERROR.
     */
    enum ErrorReason {
        INTERNAL_ERROR
    }
}
