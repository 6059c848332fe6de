/*
 * Binds an image chat item into a sender-specific chat bubble. It shows a loading view, reserves
 * space with a placeholder sized from the stored width and height, and shows upload progress while
 * the message is still sending without an id or URL. The image then comes from a media id resolved
 * by Wiire.mediaFetcher, a direct URL, or a local Uri decoded on a background thread and cached on
 * the item. Callbacks act only while the layout's tag still points to this widget. Clicks either
 * go to selection or open the media pager.
 */
package com.obroria.wiire.core.chatitem.image;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import com.obroria.wiire.core.R;
import com.obroria.wiire.core.Wiire;
import com.obroria.wiire.core.chatitem.BaseChatItem;
import com.obroria.wiire.core.chatitem.BaseChatItemWidget;
import com.obroria.wiire.core.message.MessageMetaData;
import com.obroria.wiire.core.upload.MediaFetcher;
import com.obroria.wiire.core.util.DummySizeableDrawable;
import com.obroria.wiire.core.util.photo.BitmapFromUriFetcher;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

public class ChatItemWidgetImage extends BaseChatItemWidget {

    protected ChatItemWidgetImage(BaseChatItem chatItem) {
        super(chatItem);
    }

    @Override
    public int getLayout() {
        return chatItem.isSenderSelf() ? R.layout.w_chat_widget_image_right : R.layout.w_chat_widget_image_left;
    }


    @Override
    public void adaptView(final View layout) {
        super.adaptView(layout);
        final ImageView imageView = (ImageView)layout.findViewById(R.id.w_chat_widget_image_imageview);

        showLoadingView(layout);
        final ChatItemImage chatItemImage = (ChatItemImage)chatItem;
        // Status 1 with no image id or url yet: the image is still being uploaded
        if(chatItem.messageMetaData.getStatus() == MessageMetaData.STATUS_SENDING
                && chatItemImage.imageID == null && chatItemImage.imageURL == null) {
            adaptCurrentViewToUploadProgress(0, false);
        }
        else {
            // Reused layouts may still show the upload view from an earlier item, so it is hidden
            // explicitly.
            hideUploadView(layout);
        }



        final Callback callback = new Callback() {
            @Override
            public void onSuccess() {
                // The layout may have been rebound to another widget before an async load
                // finishes; the stale result then leaves the view alone.
                if(layout.getTag() == ChatItemWidgetImage.this) hideLoadingView(layout);
            }

            @Override
            public void onError() {
                if(layout.getTag() == ChatItemWidgetImage.this) showErrorView(layout);
            }
        };

        // Set both directly and as Picasso's placeholder, so the bubble keeps the image's size
        // until the bitmap arrives.
        final DummySizeableDrawable placeholder = new DummySizeableDrawable(chatItemImage.width, chatItemImage.height);
        imageView.setImageDrawable(placeholder);

        final Transformation transformation = new Transformation() {
            @Override
            public Bitmap transform(Bitmap source) {
                int targetWidth = imageView.getMeasuredWidth();

                // Scaling matches the media page: a 1200x900 source in a 600-wide view becomes
                // 600x450, and narrower sources are left as they are.
                if(targetWidth > 0 && targetWidth < source.getWidth()) {
                    int targetHeight = source.getHeight() * targetWidth / source.getWidth();
                    Bitmap result = Bitmap.createScaledBitmap(source, targetWidth, targetHeight, true);
                    if (result != source) {
                        // Same bitmap is returned if sizes are the same
                        source.recycle();
                        return result;
                    }
                }
                return source;

            }

            @Override
            public String key() {
                // Differs from the media page key, so Picasso's cache entries for the two views
                // are kept apart.
                return "widget_image";
            }
        };

        // Same source priority as the media page: resolved media id, then URL, then local Uri.
        if(chatItemImage.imageID != null && Wiire.mediaFetcher != null) {
            Wiire.mediaFetcher.fetchMediaURL(chatItemImage.imageID, new MediaFetcher.Listener() {
                @Override
                public void mediaURLFetched(String url) {
                    if(url != null) {

                        Picasso
                                .with(layout.getContext())
                                .load(url)
                                .placeholder(placeholder)
                                .transform(transformation)
                                .into(imageView, callback);

                    }
                }
            });
        }
        else if(chatItemImage.imageURL != null) {
            Picasso
                    .with(layout.getContext())
                    .load(chatItemImage.imageURL)
                    .placeholder(placeholder)
                    .transform(transformation)
                    .into(imageView, callback);
        }
        else {
            // The decoded bitmap is cached on the item, so later binds skip the decode and take
            // the branch below.
            if(chatItemImage.currentBitmapFromUri == null) {
                // While a decode is running, rebinding starts no second task. The running task
                // sets the bitmap on the image view it captured while that view is still bound,
                // and otherwise binds the view this widget moved to again.
                if(!chatItemImage.isLoadingCurrentBitmapFromUri) {
                    chatItemImage.isLoadingCurrentBitmapFromUri = true;
                    AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... params) {
                            // Runs off the main thread and passes 1024, 1024 as the size
                            // arguments. The result is written into the item and read back in
                            // onPostExecute on the main thread.
                            chatItemImage.currentBitmapFromUri = new BitmapFromUriFetcher(layout.getContext()).fetchBitmap(chatItemImage.imageUri, 1024, 1024);
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void aVoid) {
                            super.onPostExecute(aVoid);
                            // Cleared before any rebind below. If the decode failed, a fresh bind
                            // can start another task instead of being blocked.
                            chatItemImage.isLoadingCurrentBitmapFromUri = false;
                            if(layout.getTag() != ChatItemWidgetImage.this) {
                                View current = weakView.get();
                                if(current != null && current.getTag() == ChatItemWidgetImage.this) adaptView(current);
                                return;
                            }
                            if(chatItemImage.currentBitmapFromUri != null) {
                                imageView.setImageBitmap(chatItemImage.currentBitmapFromUri);
                                callback.onSuccess();
                            }
                            else {
                                // A null decode result shows the error view.
                                callback.onError();
                            }
                        }
                    };
                    task.execute();
                }
            }
            else {
                // Cached bitmap path: no decode, success reported at once.
                imageView.setImageBitmap(chatItemImage.currentBitmapFromUri);
                callback.onSuccess();
            }
        }


        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When click selection is allowed, the tap goes to the widget's own onClick;
                // otherwise it opens the media pager at this item.
                if(helper.isOnClickSelectionAllowed()) ChatItemWidgetImage.this.onClick(v);
                else helper.showMediaPagerForItem(chatItem);
            }
        });

        // The widget itself handles long clicks on the image.
        imageView.setOnLongClickListener(this);
    }
}
