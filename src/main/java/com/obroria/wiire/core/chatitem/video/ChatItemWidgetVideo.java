/*
 * Binds a video item into a chat bubble. Each bind shows the loading view, shows or hides the
 * upload overlay, right-aligns the content for the local user's messages and computes a maximum
 * thumbnail size from the screen and dimension resources. Without a thumbnail, it reserves a
 * thumbnail-sized area and starts a Picasso load, either by frame ID through the media fetcher or
 * from the local frame URI. The Target callbacks store the bitmap and rebind, and that second pass
 * hands everything to VideoUtils to wire up playback. Listeners on the thumbnail and video view
 * reset playback and route taps to selection or to the media pager.
 */
package com.obroria.wiire.core.chatitem.video;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.VideoView;

import com.obroria.wiire.core.R;
import com.obroria.wiire.core.Wiire;
import com.obroria.wiire.core.chatitem.BaseChatItem;
import com.obroria.wiire.core.chatitem.BaseChatItemWidget;
import com.obroria.wiire.core.message.MessageMetaData;
import com.obroria.wiire.core.upload.MediaFetcher;
import com.obroria.wiire.core.util.VideoUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class ChatItemWidgetVideo extends BaseChatItemWidget implements Target {

    private Bitmap thumbnailBitmap;

    protected ChatItemWidgetVideo(BaseChatItem chatItem) {
        super(chatItem);
    }

    @Override
    public int getLayout() {
        return !chatItem.isSenderSelf() ? R.layout.w_chat_widget_video_left : R.layout.w_chat_widget_video_right;
    }

    @Override
    public void adaptView(final View view) {
        super.adaptView(view);
        // The tag check inside lets late thumbnail callbacks skip a view that is now bound to
        // another item.
        adaptViewIfTagCoincides(view);
    }

    protected void adaptViewIfTagCoincides(final View view) {
        if (view.getTag() == this) {
            showLoadingView(view);

            final ChatItemVideo chatItem = (ChatItemVideo) this.chatItem;
            final ImageView thumbTarget = (ImageView) view.findViewById(R.id.w_chat_widget_video_thumb);
            final View playButton = view.findViewById(R.id.w_chat_widget_video_play_button);
            final View pauseView = view.findViewById(R.id.w_chat_widget_video_pause_view);
            final VideoView videoView = (VideoView) view.findViewById(R.id.w_chat_widget_video_videoview);
            final View bufferingView = view.findViewById(R.id.w_chat_widget_video_buffering_view);

            // An item that is still sending and has no video ID shows the upload overlay at zero
            // progress. Once the ID arrives or the status changes, the overlay is hidden.
            if (chatItem.messageMetaData.getStatus() == MessageMetaData.STATUS_SENDING && chatItem.videoID == null) {
                adaptCurrentViewToUploadProgress(0, false);
            } else {
                hideUploadView(view);
            }

            // Set position to the right for own messages
            if (chatItem.isSenderSelf()) {
                View contentContainerLayout = view.findViewById(R.id.w_chat_widget_video_content_container);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) contentContainerLayout.getLayoutParams();
                params.gravity = Gravity.RIGHT;
            }

            /** The max size of the thumbnail is computed from the screen size minus the
             * chat widget margins and paddings and the input bar heights. */
            Resources resources = view.getResources();
            int screenWidth = resources.getDisplayMetrics().widthPixels;
            int screenHeight = resources.getDisplayMetrics().heightPixels;

            // The width subtracts the small and big margins once, the bubble and container
            // paddings on both sides, and 3 dp. The height subtracts both input bar heights and
            // 100 dp. With density 2.0, those fixed parts are 6 px and 200 px.
            int maxThumbWidth = screenWidth
                    - resources.getDimensionPixelSize(R.dimen.w_chat_widget_small_margin)
                    - resources.getDimensionPixelSize(R.dimen.w_chat_widget_big_margin)
                    - resources.getDimensionPixelSize(R.dimen.w_chat_widget_bubble_padding_horiz) * 2
                    - resources.getDimensionPixelSize(R.dimen.w_chat_widget_content_container_padding) * 2
                    - (int) (3 * resources.getDisplayMetrics().density);

            int maxThumbHeight = screenHeight
                    - resources.getDimensionPixelSize(R.dimen.w_input_bar_top_height)
                    - resources.getDimensionPixelSize(R.dimen.w_input_bar_bottom_height)
                    - (int) (100 * resources.getDisplayMetrics().density);

            if (thumbnailBitmap == null) {
                // Initially display thumbnail with correct dimensions, but try to download thumbnail
                thumbTarget.setVisibility(View.VISIBLE);
                // Sizes the placeholder from the item's stored width and height, bounded by the
                // maximum area, so the bubble takes its thumbnail size before the bitmap arrives.
                Point size = VideoUtils.getAdjustedWidthAndHeight(chatItem.width, chatItem.height,
                        maxThumbWidth, maxThumbHeight);
                thumbTarget.getLayoutParams().width = size.x;
                thumbTarget.getLayoutParams().height = size.y;
                playButton.setVisibility(View.GONE);
                videoView.setVisibility(View.GONE);

                // Download thumbnail
                if (chatItem.frameID != null && Wiire.mediaFetcher != null) {
                    Wiire.mediaFetcher.fetchMediaURL(chatItem.frameID, new MediaFetcher.Listener() {
                        @Override
                        public void mediaURLFetched(String mediaURL) {
                            Picasso.with(view.getContext()).load(mediaURL).into(ChatItemWidgetVideo.this);
                        }
                    });
                } else {
                    Picasso.with(view.getContext()).load(chatItem.frameUri).into(this);
                }

            } else {
                hideLoadingView(view);
                // Prefers the uploaded video ID over the local URI as the playback source, and
                // reuses the same maximum size as the placeholder.
                VideoUtils.setupVideoViewCombo(bufferingView, thumbTarget, playButton, pauseView, videoView,
                        thumbnailBitmap, chatItem.videoID != null ? chatItem.videoID : chatItem.videoUri,
                        maxThumbWidth, maxThumbHeight, false);
                playButton.setOnLongClickListener(this);
            }

            // Tapping the thumbnail first stops any playback and restores the thumbnail and play
            // button. It then toggles selection when the helper allows click selection, or
            // otherwise opens the media pager at this item.
            thumbTarget.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    videoView.stopPlayback();
                    bufferingView.setVisibility(View.INVISIBLE);
                    playButton.setVisibility(View.VISIBLE);
                    videoView.setVisibility(View.GONE);
                    thumbTarget.setVisibility(View.VISIBLE);
                    if (helper.isOnClickSelectionAllowed()) {
                        ChatItemWidgetVideo.this.onClick(view);
                    } else {
                        helper.showMediaPagerForItem(ChatItemWidgetVideo.this.chatItem);
                    }
                }
            });
            videoView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View touchedView, MotionEvent motionEvent) {
                    // A touch on a playing video stops it and shows the thumbnail again, while a
                    // touch on a stopped video rebinds the whole view. Returning false leaves the
                    // event unconsumed.
                    if (videoView.isPlaying()) {
                        videoView.stopPlayback();
                        videoView.setVisibility(View.INVISIBLE);
                        playButton.setVisibility(View.VISIBLE);
                        thumbTarget.setVisibility(View.VISIBLE);
                    // Not playing: set the whole item view up again
                    } else {
                        adaptViewIfTagCoincides(view);
                    }
                    return false;
                }
            });
            thumbTarget.setOnLongClickListener(ChatItemWidgetVideo.this);
        }
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        // Keeping the bitmap makes the next bind skip the download and go straight to setting up
        // the video.
        thumbnailBitmap = bitmap;
        View view = weakView.get();
        if (view != null) {
            adaptViewIfTagCoincides(view);
        }
    }

    @Override
    public void onBitmapFailed(Drawable drawable) {
        // Only the error view is shown; thumbnailBitmap stays null, so a later bind tries the
        // download again.
        View view = weakView.get();
        if (view != null) {
            showErrorView(view);
        }
    }

    @Override
    public void onPrepareLoad(Drawable drawable) {
        // Do nothing
    }

}
