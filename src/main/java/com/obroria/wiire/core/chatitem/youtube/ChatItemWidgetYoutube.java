/*
 * Shows a YouTube chat item as a thumbnail. The layout follows which side sent it, and the image
 * view is sized to the high-resolution thumbnail. A loading view stays up until Picasso reports
 * success, and it turns into an error view on failure. A tap passes to the widget's own click
 * handling while selection is allowed; otherwise it opens the video in the YouTube standalone
 * player when that service is available, or through a view intent for the video's web page.
 */
package com.obroria.wiire.core.chatitem.youtube;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.google.android.youtube.player.YouTubeApiServiceUtil;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.obroria.wiire.core.R;
import com.obroria.wiire.core.chatitem.BaseChatItem;
import com.obroria.wiire.core.chatitem.BaseChatItemWidget;
import com.obroria.wiire.core.util.DummySizeableDrawable;
import com.obroria.wiire.core.youtube.YoutubeVideo;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class ChatItemWidgetYoutube extends BaseChatItemWidget {

    protected ChatItemWidgetYoutube(BaseChatItem chatItem) {
        super(chatItem);
    }

    @Override
    public int getLayout() {
        return chatItem.isSenderSelf() ? R.layout.w_chat_widget_youtube_right : R.layout.w_chat_widget_youtube_left;
    }

    @Override
    public void adaptView(final View view) {
        super.adaptView(view);

        final YoutubeVideo video = ((ChatItemYoutube) chatItem).video;

        showLoadingView(view);

        ImageView imageView = (ImageView) view.findViewById(R.id.w_chat_widget_youtube_imageview);
        imageView.getLayoutParams().width = video.getThumbnailHighWidth();
        imageView.getLayoutParams().height = video.getThumbnailHighHeight();

        // A blank drawable of the thumbnail's size serves as placeholder, so the view already has
        // its final size while the image loads.
        DummySizeableDrawable dummySizeableDrawable = new DummySizeableDrawable(video.getThumbnailHighWidth(), video.getThumbnailHighHeight());
        imageView.setImageDrawable(dummySizeableDrawable);

        Picasso.with(view.getContext()).load(video.getThumbnailHighURL()).placeholder(dummySizeableDrawable).into(imageView, new Callback() {
            @Override
            public void onSuccess() {
                hideLoadingView(view);
            }

            @Override
            public void onError() {
                showErrorView(view);
            }
        });

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While selection by click is allowed, a tap selects instead of playing; playback
                // also needs an Activity context to start the player or the view intent.
                if (helper.isOnClickSelectionAllowed())
                    ChatItemWidgetYoutube.this.onClick(v);
                else if (view.getContext() != null && view.getContext() instanceof Activity) {
                    Activity activity = (Activity) view.getContext();
                    if (YouTubeApiServiceUtil.isYouTubeApiServiceAvailable(activity).equals(YouTubeInitializationResult.SUCCESS)) {
                        activity.startActivity(YouTubeStandalonePlayer.createVideoIntent((Activity) view.getContext(), activity.getString(R.string.w_youtube_api_key), video.getVideoID()));
                    } else {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=" + video.getVideoID())));
                    }
                }
            }
        });

        // Long clicks go to the widget itself, which acts as the listener.
        imageView.setOnLongClickListener(this);
    }
}
