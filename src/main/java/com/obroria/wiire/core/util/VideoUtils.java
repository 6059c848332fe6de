/*
 * Provides video helpers for chat: resolving a content Uri to a file path, grabbing a frame near
 * the start of a video, fitting dimensions into a box, and wiring a thumbnail, play button and
 * VideoView into a small player. setupVideoViewCombo uses the VideoView's tag as a state flag. The
 * tag is "wait" until a playable Uri is set and "ready" afterwards, and the play button only
 * starts playback once it is ready. A reference that is not a Uri is first turned into a URL
 * through the shared media fetcher.
 */
package com.obroria.wiire.core.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import com.obroria.wiire.core.Wiire;
import com.obroria.wiire.core.upload.MediaFetcher;
import com.nineoldandroids.animation.ObjectAnimator;

public class VideoUtils {

    /**
     * There is no fallback here. A null cursor or a missing column throws, and an empty result
     * makes getString fail.
     */
    public static String getRealPathFromURI(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public static Bitmap getFrameFromVideo(Context context, Uri videoUri) {
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            mediaMetadataRetriever.setDataSource(context, videoUri);

            // Time 0 asks for a frame at or near the start of the video. The retriever is released
            // in finally whether or not this succeeds, and any error from release is ignored.
            Bitmap bitmap = mediaMetadataRetriever.getFrameAtTime(0);
            return bitmap;
        } finally {
            try {
                mediaMetadataRetriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Fits width and height inside maxWidth by maxHeight while keeping the aspect ratio, rounding
     * down by integer division. It first narrows to maxWidth, then shrinks to maxHeight if the
     * result is still too tall. Sizes already inside the box are returned unchanged and never
     * enlarged. For example, 1920x1080 in 640x480 gives 640x360. 1080x1920 in the same box gives
     * 640x1137 after the first step, then 270x480.
     */
    public static Point getAdjustedWidthAndHeight(int width, int height, int maxWidth, int maxHeight) {
        int adjustedWidth = width;
        int adjustedHeight = height;

        if(width > maxWidth) {
            adjustedWidth = maxWidth;
            adjustedHeight = height * maxWidth / width;
        }

        if(adjustedHeight > maxHeight) {
            adjustedWidth = adjustedWidth * maxHeight / adjustedHeight;
            adjustedHeight = maxHeight;
        }

        return new Point(adjustedWidth, adjustedHeight);
    }

    public static void setupVideoViewCombo(
            final View loadingView,
            final ImageView thumbnailView,
            final View playButton,
            final View pauseView,
            final VideoView videoView,
            Bitmap bitmap, Object videoReference,
            int maxWidth,
            int maxHeight,
            boolean sizeFixed) {

        // The combo starts in its idle look, with the thumbnail and play button visible and the
        // video hidden.
        thumbnailView.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.VISIBLE);
        videoView.setVisibility(View.GONE);
        thumbnailView.setImageBitmap(bitmap);

        // A Uri can play at once. Any other reference is cast to String and passed to the media
        // fetcher, so the tag stays "wait" if there is no fetcher or it yields no URL.
        videoView.setTag("wait");
        if((videoReference instanceof Uri)) {
            videoView.setTag("ready");
            videoView.setVideoURI((Uri) videoReference);
        } else if (Wiire.mediaFetcher != null) {
            // The callback marks the view ready only after a non-null URL arrives; until then,
            // pressing play does nothing.
            Wiire.mediaFetcher.fetchMediaURL((String) videoReference, new MediaFetcher.Listener() {
                @Override
                public void mediaURLFetched(String mediaURL) {
                    if(mediaURL != null) {
                        videoView.setTag("ready");
                        videoView.setVideoURI(Uri.parse(mediaURL));
                    }
                }
            });
        }

        // When the size is not fixed, the thumbnail and the video view both get the bitmap's size
        // fitted into the max box, and FIT_XY stretches the thumbnail to exactly that size. This
        // path needs a non-null bitmap.
        if(!sizeFixed) {
            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();

            thumbnailView.setScaleType(ImageView.ScaleType.FIT_XY);
            Point values = getAdjustedWidthAndHeight(bitmapWidth, bitmapHeight, maxWidth, maxHeight);
            int width = values.x;
            int height = values.y;

            thumbnailView.getLayoutParams().width = width;
            thumbnailView.getLayoutParams().height = height;
            videoView.getLayoutParams().width = width;
            videoView.getLayoutParams().height = height;
        }

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(videoView.getTag().equals("ready")) {

                    if(loadingView != null) {
                        loadingView.setVisibility(View.VISIBLE);
                    }

                    playButton.setVisibility(View.GONE);
                    videoView.setVisibility(View.VISIBLE);

                    // If an earlier run stopped at the very end, playback restarts from the
                    // beginning instead of ending at once.
                    if(videoView.getCurrentPosition() == videoView.getDuration()) {
                        videoView.seekTo(0);
                    }

                    videoView.start();

                    if(pauseView != null) {
                        pauseView.setVisibility(View.VISIBLE);
                        // The pause indicator appears and fades to transparent over 600 ms.
                        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(pauseView, "alpha", 1f, 0f);
                        objectAnimator.setDuration(600);
                        objectAnimator.start();
                    }

                    // These listeners are set again on every press. The thumbnail stays visible
                    // until the player is prepared, and on completion the combo returns to its
                    // idle look so play can be pressed again.
                    videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mediaPlayer) {
                            if(loadingView != null) {
                                loadingView.setVisibility(View.INVISIBLE);
                            }
                            thumbnailView.setVisibility(View.INVISIBLE);
                        }
                    });

                    videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mediaPlayer) {
                            playButton.setVisibility(View.VISIBLE);
                            videoView.setVisibility(View.GONE);
                            thumbnailView.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        });
    }

}
