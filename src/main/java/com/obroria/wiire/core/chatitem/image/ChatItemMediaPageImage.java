/*
 * Shows an image chat item on a full media page. It displays a loading view, clears the old image,
 * and loads through Picasso from the first usable source: a media id resolved to a URL by
 * Wiire.mediaFetcher, then a direct URL, then a local Uri. The shared callback hides the loading
 * view on success or shows an error. The transformation shrinks bitmaps wider than the image view
 * to its width.
 */
package com.obroria.wiire.core.chatitem.image;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.obroria.wiire.core.R;
import com.obroria.wiire.core.Wiire;
import com.obroria.wiire.core.chatitem.BaseChatItemMediaPage;
import com.obroria.wiire.core.chatitem.ChatItem;
import com.obroria.wiire.core.upload.MediaFetcher;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

public class ChatItemMediaPageImage extends BaseChatItemMediaPage {


    protected ChatItemMediaPageImage(ChatItem chatItem) {
        super(chatItem);
    }

    @Override
    public int getLayout() {
        return R.layout.w_chat_media_page_image;
    }

    @Override
    public void adaptView(final View layout) {
        final ImageView imageView = (ImageView)layout.findViewById(R.id.w_chat_media_page_image_imageview);

        showLoadingView(layout);

        final Callback callback = new Callback() {
            @Override
            public void onSuccess() {
                hideLoadingView(layout);
            }

            @Override
            public void onError() {
                showError(layout);
            }
        };

        final Transformation transformation = new Transformation() {
            @Override
            public Bitmap transform(Bitmap source) {
                // The measured width is 0 before layout, and in that case the image is left
                // unscaled.
                int targetWidth = imageView.getMeasuredWidth();

                if(targetWidth > 0 && targetWidth < source.getWidth()) {
                    // Keeps the aspect ratio: a 4000x3000 source in a 1080-wide view gives
                    // 3000*1080/4000 = 810, so the result is 1080x810. Sources narrower than the
                    // view are never enlarged.
                    int targetHeight = source.getHeight() * targetWidth / source.getWidth();
                    Bitmap result = Bitmap.createScaledBitmap(source, targetWidth, targetHeight, true);
                    // createScaledBitmap can return the same instance; recycling it then would
                    // destroy the bitmap being returned.
                    if (result != source) {
                        source.recycle();
                        return result;
                    }
                }
                return source;

            }

            @Override
            public String key() {
                // Picasso uses this key in its cache key. It does not include the target width, so
                // results scaled for different widths share it.
                return "media_image";
            }
        };

        // Clears the previous image so a reused view does not show another item's picture while
        // loading.
        imageView.setImageDrawable(null);
        final ChatItemImage chatItemImage = (ChatItemImage)chatItem;
        // Without a fetcher, an item that has an id falls through to imageURL or the Uri.
        if(chatItemImage.imageID != null && Wiire.mediaFetcher != null) {
            Wiire.mediaFetcher.fetchMediaURL(chatItemImage.imageID, new MediaFetcher.Listener() {
                @Override
                public void mediaURLFetched(String url) {
                    // A null URL loads nothing, so the loading view stays visible.
                    if(url != null) {
                        Picasso
                                .with(layout.getContext())
                                .load(url)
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
                    .transform(transformation)
                    .into(imageView, callback);
        }
        else {
            // Last resort, the local Uri the image was picked from.
            Picasso
                    .with(layout.getContext())
                    .load(chatItemImage.imageUri)
                    .transform(transformation)
                    .into(imageView, callback);
        }
    }
}
