/*
 * Shows a meme as an image with top and bottom caption TextViews laid over it. A web url is loaded
 * through Picasso with a MemeTransformation, and a local uri is decoded on an AsyncTask. Both
 * paths scale the image to fit within MAX_MEME_SIZE, write the real size back into the Meme, and
 * reveal the captions only once loading succeeds. The original size for each url is kept in a
 * static map, so a later display of the same url can size its placeholder correctly before the
 * download finishes. When the ImageView is a SizeInformer, caption text size follows the view's
 * width.
 */
package com.obroria.hurly.core.post.meme;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obroria.hurly.core.Hurly;
import com.obroria.hurly.core.util.DummySizeableDrawable;
import com.obroria.hurly.core.util.SizeInformer;
import com.obroria.hurly.core.util.photo.BitmapFromUriFetcher;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;

import java.util.concurrent.ConcurrentHashMap;

public class MemeViewAdapter {
    // Largest width or height a meme bitmap is kept at
    private static final int MAX_MEME_SIZE = 1024;

    /**
     * Used for Picasso, the typeface asset, display density and the uri fetcher.
     */
    private Context context;
    /**
     * Loaded lazily by the first setupTextView call and then shared by every adapter instance.
     */
    private static Typeface MEME_TYPEFACE;

    public MemeViewAdapter(Context context) {
        this.context = context;
    }

    /**
     * Convenience form: shows a sized placeholder, has no caller callback and delays text resizing
     * to the next handler pass.
     */
    public void adaptViewToMeme(Meme meme, ImageView imageView, TextView topTextView, TextView bottomTextView) {
        adaptViewToMeme(meme, imageView, topTextView, bottomTextView, true, null, true);
    }

    /**
     * The Meme is mutated here: its width and height are replaced by the cached or real image
     * size. For uri memes, its fetch flag and bitmap fields are also used as per-meme loading
     * state.
     */
    public void adaptViewToMeme(final Meme meme, final ImageView imageView, final TextView topTextView,
                                final TextView bottomTextView, boolean usePlaceholder, final Callback callback, final boolean delayAdjustTextSize) {
        // Captions start hidden (GONE) and only become visible through innerCallback.onSuccess.
        setupTextView(topTextView);
        setupTextView(bottomTextView);

        topTextView.setText(meme.topText);
        bottomTextView.setText(meme.bottomText);

        // The caller's callback runs first, then the captions are revealed; on error the captions
        // stay hidden.
        Callback innerCallback = new Callback() {
            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onSuccess();
                }

                topTextView.setVisibility(View.VISIBLE);
                bottomTextView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError() {
                if (callback != null) {
                    callback.onError();
                }
            }
        };

        MemeTransformation memeTransformation = new MemeTransformation(meme);

        // A size recorded by an earlier transform of this url replaces the meme's stored size, so
        // the placeholder matches the image that will arrive.
        if (meme.url != null && !meme.url.isEmpty()) {
            // Setup last known size
            Size lastKnownSize = cachedSourceSizes.get(meme.url);
            if (lastKnownSize != null) {
                meme.width = lastKnownSize.width;
                meme.height = lastKnownSize.height;
            }
        }

        // Sized from the meme's dimensions, including any last known size for its url.
        Point adjustedSize = memeTransformation.adjustedSize(meme.width, meme.height);

        // For example, a remembered 2048x1536 source gives a 1024x768 placeholder, reserving the
        // final layout space while loading.
        Drawable placeholder = usePlaceholder ? new DummySizeableDrawable(adjustedSize.x, adjustedSize.y) : null;
        imageView.setImageDrawable(placeholder);

        if (meme.url != null && !meme.url.isEmpty()) {
            // Picasso runs memeTransformation on the downloaded bitmap before it reaches the view.
            RequestCreator picassoRequestCreator = prepareRequestCreator(Picasso.with(context).load(meme.url),
                    memeTransformation, placeholder);
            picassoRequestCreator.into(imageView, innerCallback);
        } else if (meme.uri != null) {
            // Load the image from the uri directly onto the imageview, without Picasso
            imageView.setImageDrawable(placeholder);

            // Only one fetch runs at a time for a meme, and the flag is cleared only when a fetch
            // fails, so a later call retries. A later call made while the fetch is running gets
            // only the placeholder and no callback.
            if (!meme.isFetchingBitmapFromUri) {
                // Start fetching the bitmap
                meme.isFetchingBitmapFromUri = true;

                // doInBackground decodes off the UI thread and skips decoding if a bitmap is
                // already held; onPostExecute runs on the UI thread, so it can touch the view.
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        if (meme.currentBitmapFromUri == null) {
                            meme.currentBitmapFromUri = new BitmapFromUriFetcher(context)
                                    .fetchBitmap(meme.uri, MAX_MEME_SIZE, MAX_MEME_SIZE);
                        }

                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);

                        if (meme.currentBitmapFromUri != null) {
                            imageView.setImageBitmap(meme.currentBitmapFromUri);
                            // Records the decoded size, which the fetcher already limited to
                            // MAX_MEME_SIZE in each dimension.
                            meme.width = meme.currentBitmapFromUri.getWidth();
                            meme.height = meme.currentBitmapFromUri.getHeight();
                            innerCallback.onSuccess();
                        } else {
                            // Resetting the flag is what lets the next adaptViewToMeme call start
                            // a new fetch.
                            meme.isFetchingBitmapFromUri = false;
                            innerCallback.onError();
                        }
                    }
                }.execute();
            } else if (meme.currentBitmapFromUri != null) {
                // Already fetched it, lets use what we already have
                imageView.setImageBitmap(meme.currentBitmapFromUri);

                innerCallback.onSuccess();
            }
        }

        // Text size is the view width divided by 15 in pixels, using integer division: a 900 px
        // wide view gives 60 px text.
        if (imageView instanceof SizeInformer) {
            ((SizeInformer) imageView).setSizeInformerListener(new SizeInformer.Listener() {
                @Override
                public void onSizeChanged(SizeInformer view, final int w, final int h) {
                    // Update the sizes for the TextView
                    if (delayAdjustTextSize) {
                        // Post the change to the next UI loop iteration
                        Hurly.getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                topTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, w / 15);
                                bottomTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, w / 15);
                            }
                        });
                    } else {
                        topTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, w / 15);
                        bottomTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, w / 15);
                    }
                }
            });
        }
    }

    /**
     * The transformation is always applied; a placeholder is only set when one was built.
     */
    private RequestCreator prepareRequestCreator(RequestCreator requestCreator,
                                                 Transformation transformation, Drawable placeholder) {
        requestCreator = requestCreator.transform(transformation);

        if (placeholder != null) {
            requestCreator = requestCreator.placeholder(placeholder);
        }

        return requestCreator;
    }

    /**
     * Lets captions wrap across any number of lines and gives them a black shadow centred on the
     * glyphs.
     */
    private void setupTextView(TextView textView) {
        if (MEME_TYPEFACE == null) {
            MEME_TYPEFACE = Typeface.createFromAsset(context.getAssets(), "Impact.ttf");
        }

        textView.setHorizontallyScrolling(false);
        textView.setMaxLines(Integer.MAX_VALUE);
        // The shadow radius is 2 dp converted to pixels, so a density of 3 gives a 6 px radius.
        textView.setShadowLayer(2 * context.getResources().getDisplayMetrics().density, 0, 0, Color.BLACK);
        textView.setTypeface(MEME_TYPEFACE);
        textView.setVisibility(View.GONE);
    }

    /**
     * Width and height in pixels of a source image before any scaling.
     */
    public class Size {
        public int width, height;

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    /**
     * Keyed by meme url. It is static, so sizes persist across adapters. Picasso runs transform on
     * its own worker threads while adaptViewToMeme reads on the caller's thread, hence the
     * concurrent map.
     */
    private static final ConcurrentHashMap<String, Size> cachedSourceSizes = new ConcurrentHashMap<>();

    /**
     * Picasso transformation that records a url's source size and shrinks large bitmaps.
     */
    public class MemeTransformation implements Transformation {
        Meme meme;

        public MemeTransformation(Meme meme) {
            this.meme = meme;
        }

        @Override
        public Bitmap transform(Bitmap source) {
            // Cache the source sizes before resizing
            int originalWidth = source.getWidth();
            int originalHeight = source.getHeight();

            // Stored before scaling so the cache holds the true source size, not the reduced one.
            if (meme.url != null && !meme.url.isEmpty()) {
                cachedSourceSizes.put(meme.url, new Size(originalWidth, originalHeight));
            }

            // The meme keeps the original dimensions even when the returned bitmap is smaller.
            meme.width = originalWidth;
            meme.height = originalHeight;

            if (originalWidth > MAX_MEME_SIZE || originalHeight > MAX_MEME_SIZE) {
                Point targetSize = adjustedSize(originalWidth, originalHeight);
                Bitmap result = Bitmap.createScaledBitmap(source, targetSize.x, targetSize.y, true);

                // createScaledBitmap can hand back the source itself; recycling it then would
                // destroy the returned bitmap.
                if (result != source) {
                    source.recycle();
                }

                return result;
            }

            return source;
        }

        /**
         * Keeps the aspect ratio and makes the longer side, measured against MAX_MEME_SIZE,
         * exactly 1024. For example, 2048x1536 gives scales 2.0 and 1.5, so the result is
         * 1024x768. A 800x600 image is returned unchanged.
         */
        public Point adjustedSize(int originalWidth, int originalHeight) {
            int targetSize = MAX_MEME_SIZE;

            if (originalWidth > targetSize || originalHeight > targetSize) {
                int targetWidth, targetHeight;

                float widthScale = (float)originalWidth * 1.0f / targetSize;
                float heightScale = (float)originalHeight * 1.0f / targetSize;

                // On a tie the else branch runs: 2048x2048 has both scales at 2.0 and yields
                // 1024x1024. Truncation by the int casts can make the shorter side one pixel
                // smaller.
                if (widthScale > heightScale) {
                    targetWidth = targetSize;
                    targetHeight = (int) ((float) originalHeight / widthScale);
                } else {
                    targetWidth = (int) ((float) originalWidth / heightScale);
                    targetHeight = targetSize;
                }

                return new Point(targetWidth, targetHeight);
            }

            return new Point(originalWidth, originalHeight);
        }

        @Override
        public String key() {
            return "meme";
        }
    }
}
