/*
 * Shows a video item full page. Binding a view hides the content and starts loading a thumbnail,
 * either through the media fetcher by frame ID or with Picasso from the local frame URI. Picasso
 * reports back through the Target callbacks, which store the bitmap and rebind the remembered
 * view. That second bind finds the bitmap and hands the thumbnail, play button and video view to
 * VideoUtils, sized to the window. The view is held weakly and tagged with this page, so a view
 * that was dropped or rebound to another page is left alone.
 */
package com.obroria.wiire.core.chatitem.video;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import com.obroria.wiire.core.R;
import com.obroria.wiire.core.Wiire;
import com.obroria.wiire.core.chatitem.BaseChatItemMediaPage;
import com.obroria.wiire.core.chatitem.ChatItem;
import com.obroria.wiire.core.upload.MediaFetcher;
import com.obroria.wiire.core.util.DisplayUtil;
import com.obroria.wiire.core.util.VideoUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.lang.ref.WeakReference;

public class ChatItemMediaPageVideo extends BaseChatItemMediaPage implements Target {

    private Bitmap thumbnailBitmap;
    private WeakReference<View> weakView;

    protected ChatItemMediaPageVideo(ChatItem chatItem) {
        super(chatItem);
    }

    @Override
    public int getLayout() {
        return R.layout.w_chat_media_page_video;
    }

    @Override
    public void adaptView(final View view) {
        // The weak reference lets the async thumbnail callback find the view without keeping it
        // alive. The tag marks which page currently owns the view.
        weakView = new WeakReference<>(view);
        view.setTag(this);
        adaptViewIfTagCoincides(view);
    }

    protected void adaptViewIfTagCoincides(final View view) {
        // A recycled view tagged by another page fails this check, so late callbacks for this page
        // do not touch it.
        if (view.getTag() == this) {
            showLoadingView(view);

            final ChatItemVideo chatItem = (ChatItemVideo) this.chatItem;
            final ImageView thumbTarget = (ImageView) view.findViewById(R.id.w_chat_media_page_video_thumb);
            final View playButton = view.findViewById(R.id.w_chat_media_page_video_play_button);
            final VideoView videoView = (VideoView) view.findViewById(R.id.w_chat_media_page_video_videoview);
            videoView.setMediaController(new MediaController(view.getContext()));

            if (thumbnailBitmap == null) {
                // Initially hide thumbnail until fetched
                thumbTarget.setVisibility(View.GONE);
                playButton.setVisibility(View.GONE);
                videoView.setVisibility(View.GONE);

                // Download thumbnail
                if (chatItem.frameID != null && Wiire.mediaFetcher != null) {
                    Wiire.mediaFetcher.fetchMediaURL(chatItem.frameID, new MediaFetcher.Listener() {
                        @Override
                        public void mediaURLFetched(String mediaURL) {
                            if (mediaURL != null) {
                                Picasso.with(view.getContext()).load(mediaURL).into(ChatItemMediaPageVideo.this);
                            }
                        }
                    });
                } else {
                    Picasso.with(view.getContext()).load(chatItem.frameUri).into(this);
                }

            } else {
                hideLoadingView(view);
                Point screenSize = DisplayUtil.getWindowSize();
                final View loadingLayout = view.findViewById(R.id.w_chat_media_page_loading_layout);
                // The uploaded video ID is preferred over the local URI as the playback source.
                VideoUtils.setupVideoViewCombo(loadingLayout, thumbTarget, playButton, null,
                        videoView, thumbnailBitmap, chatItem.videoID != null ? chatItem.videoID : chatItem.videoUri,
                        screenSize.x, screenSize.y, true);
            }
        }
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        thumbnailBitmap = bitmap;
        View view = weakView.get();
        if (view != null) {
            adaptViewIfTagCoincides(view);
        }
    }

    @Override
    public void onBitmapFailed(Drawable drawable) {
        View view = weakView.get();
        if (view != null) {
            showError(view);
        }
    }

    @Override
    public void onPrepareLoad(Drawable drawable) {
        // Do nothing
    }

}
