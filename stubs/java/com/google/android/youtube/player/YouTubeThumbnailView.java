// Stand-in for the YouTube Android Player API's YouTubeThumbnailView: a plain ImageView. Loading
// thumbnails needs the YouTube service, which the stand-in does not provide: initializing reports
// SERVICE_MISSING on the main thread.
package com.google.android.youtube.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class YouTubeThumbnailView extends ImageView {

    public interface OnInitializedListener {
        void onInitializationSuccess(YouTubeThumbnailView view, YouTubeThumbnailLoader loader);

        void onInitializationFailure(YouTubeThumbnailView view, YouTubeInitializationResult errorReason);
    }

    public YouTubeThumbnailView(Context context) {
        super(context);
    }

    public YouTubeThumbnailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initialize(String developerKey, final OnInitializedListener listener) {
        post(new Runnable() {
            public void run() {
                listener.onInitializationFailure(YouTubeThumbnailView.this, YouTubeInitializationResult.SERVICE_MISSING);
            }
        });
    }
}
