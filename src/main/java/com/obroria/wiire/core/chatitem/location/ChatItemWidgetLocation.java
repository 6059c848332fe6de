/*
 * Renders a location message in the chat list: it picks a layout by sender, shows a default text
 * when the message is empty, loads the map thumbnail and wires the clicks. The thumbnail is loaded
 * from a fetched server URL when an attachment ID and the global media fetcher both exist, and
 * otherwise from the local URI. Each asynchronous callback first compares view.getTag() with this
 * widget, so a view that has since been rebound to another item is left alone.
 */
package com.obroria.wiire.core.chatitem.location;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.obroria.wiire.core.R;
import com.obroria.wiire.core.Wiire;
import com.obroria.wiire.core.chatitem.BaseChatItem;
import com.obroria.wiire.core.chatitem.BaseChatItemWidget;
import com.obroria.wiire.core.upload.MediaFetcher;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class ChatItemWidgetLocation extends BaseChatItemWidget {
    protected ChatItemWidgetLocation(BaseChatItem chatItem) {
        super(chatItem);
    }

    @Override
    public int getLayout() {
        // Messages from others use the left layout, and the user's own messages use the right one.
        if (!this.chatItem.isSenderSelf()) {
            return R.layout.w_chat_widget_location_left;
        } else {
            return R.layout.w_chat_widget_location_right;
        }
    }

    @Override
    public void adaptView(final View view) {
        super.adaptView(view);

        /****** SHOW MESSAGE ******/
        if (this.chatItem.text == null || this.chatItem.text.isEmpty()) {
            // Show that the user is sharing its location if no message is provided
            TextView messageTextView =
                    (TextView) view.findViewById(R.id.w_chat_widget_message_textview);

            // The layout may lack the message view, so a null lookup is skipped.
            if (messageTextView != null) {
                messageTextView.setText(R.string.w_location_share_message);
                messageTextView.setVisibility(View.VISIBLE);
            }
        }

        // Get views to be used
        final ImageView imageView =
                (ImageView) view.findViewById(R.id.w_chat_widget_location_thumb_imageview);

        // Show loading view until the thumbnail is loaded
        this.showLoadingView(view);

        // The loading view shown above stays until this callback either hides it or swaps it for
        // the error view.
        final Callback callback = new Callback() {
            @Override
            public void onSuccess() {
                if (view.getTag() == ChatItemWidgetLocation.this) {
                    ChatItemWidgetLocation.this.hideLoadingView(view);
                }
            }

            @Override
            public void onError() {
                if (view.getTag() == ChatItemWidgetLocation.this) {
                    ChatItemWidgetLocation.this.showErrorView(view);
                }
            }
        };

        // Show the thumbnail
        final ChatItemLocation chatItemLocation = (ChatItemLocation) this.chatItem;

        // Two asynchronous steps: the ID is first resolved to a URL, then Picasso loads it, and
        // the tag is checked again in between because the view may have been rebound meanwhile.
        if (chatItemLocation.thumbnailID != null && Wiire.mediaFetcher != null) {
            Wiire.mediaFetcher.fetchMediaURL(chatItemLocation.thumbnailID, new MediaFetcher.Listener() {
                @Override
                public void mediaURLFetched(String mediaURL) {
                    if (view.getTag() == ChatItemWidgetLocation.this) {
                        Picasso.with(view.getContext()).load(mediaURL).into(imageView, callback);
                    }
                }
            });
        } else {
            Picasso.with(view.getContext()).load(chatItemLocation.thumbnailUri).into(imageView, callback);
        }

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Handle image view specific on click
                if (ChatItemWidgetLocation.this.helper.isOnClickSelectionAllowed()) {
                    // Select the widget
                    ChatItemWidgetLocation.this.onClick(v);
                } else {
                    // Otherwise, open the map intent
                    LatLng latLng = chatItemLocation.latLng;
                    // Coordinates use Java's default double formatting, e.g. 48.85 and 2.35 give
                    // "...q=loc:48.85,2.35".
                    String path = "http://maps.google.com/maps?q=loc:" + latLng.latitude + "," + latLng.longitude;
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW,  Uri.parse(path));
                    view.getContext().startActivity(intent);
                }
            }
        });
        // Long clicks on the thumbnail go to this widget's own long-click handler.
        imageView.setOnLongClickListener(this);
    }
}
