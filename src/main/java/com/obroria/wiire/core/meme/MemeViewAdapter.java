/*
 * Binds a Meme to an image view and two caption views. The captions use a shared Impact typeface
 * and stay hidden until the image loads. The image comes from a url through Picasso, or a media id
 * resolved by Wiire.mediaFetcher, or a local uri decoded in an AsyncTask. Each of these paths ends
 * in innerCallback, which passes on the outcome and shows the captions on success.
 * MemeTransformation caps images at 1024 pixels per side and records loaded sizes on the meme,
 * which also size the placeholder. Caption size follows the image view's width.
 */
package com.obroria.wiire.core.meme;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.obroria.wiire.core.Wiire;
import com.obroria.wiire.core.upload.MediaFetcher;
import com.obroria.wiire.core.util.DisplayUtil;
import com.obroria.wiire.core.util.DummySizeableDrawable;
import com.obroria.wiire.core.util.photo.BitmapFromUriFetcher;
import com.obroria.wiire.core.util.views.FitCenterImageView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;

public class MemeViewAdapter {
    /**
     * Loaded once from the assets on the first setupTextView call and shared by every adapter.
     */
    private static Typeface MEME_TYPEFACE;
    private Context context;

    public MemeViewAdapter(Context context) {
        this.context = context;
    }

    public void adaptViewToMeme(Meme meme, FitCenterImageView imageView, TextView topTextView, TextView bottomTextView) {
        // The short form uses a sized placeholder and no caller callback.
        adaptViewToMeme(meme, imageView, topTextView, bottomTextView, true, null);
    }

    public void adaptViewToMeme(Meme meme, FitCenterImageView imageView, TextView topTextView, TextView bottomTextView, boolean dummyPlaceholder, final Callback callback) {
        setupTextView(topTextView);
        setupTextView(bottomTextView);
        topTextView.setText(meme.topText);
        bottomTextView.setText(meme.bottomText);
        final TextView topTextViewCopy = topTextView;
        final TextView bottomTextViewCopy = bottomTextView;
        // The caller's callback runs first and the captions are then revealed; on error they stay
        // GONE as setupTextView left them.
        final Callback innerCallback = new Callback() {
            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onSuccess();
                }
                topTextViewCopy.setVisibility(View.VISIBLE);
                bottomTextViewCopy.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError() {
                if (callback != null) {
                    callback.onError();
                }
            }
        };
        final MemeTransformation transformation = new MemeTransformation(meme);
        // The placeholder takes the meme's stored size capped at 1024, so the view reserves the
        // image's box before loading, for example 2048×1024 becomes 1024×512.
        Point adjustedSize = transformation.adjustedSize(meme.width, meme.height);
        final Drawable placeholder = dummyPlaceholder ? new DummySizeableDrawable(adjustedSize.x, adjustedSize.y) : null;
        final FitCenterImageView imageViewCopy = imageView;
        // Setting the placeholder first stops a reused view from showing an earlier meme while the
        // new one loads.
        imageView.setImageDrawable(placeholder);
        // Sources are tried in order: a non-empty url, then a non-empty id when a media fetcher
        // exists, then a uri; with none of them only the placeholder shows.
        if (meme.url != null && !meme.url.isEmpty()) {
            prepareRequestCreator(Picasso.with(context).load(meme.url), transformation, placeholder).into(imageView, innerCallback);
        } else if (meme.id != null && !meme.id.isEmpty() && Wiire.mediaFetcher != null) {
            Wiire.mediaFetcher.fetchMediaURL(meme.id, new MediaFetcher.Listener() {
                @Override
                public void mediaURLFetched(String url) {
                    // A null url leaves the placeholder in place, and neither callback fires.
                    if (url != null) {
                        prepareRequestCreator(Picasso.with(context).load(url), transformation, placeholder).into(imageViewCopy, innerCallback);
                    }
                }
            });
        } else if (meme.uri != null) {
            imageViewCopy.setImageDrawable(placeholder);
            // A bind starts a decode task unless the bitmap is already cached. A later task reuses
            // the bitmap cached by an earlier one; once cached, binds show it directly.
            if (!meme.isFetchingBitmapFromUri || meme.currentBitmapFromUri == null) {
                meme.isFetchingBitmapFromUri = true;
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        if (meme.currentBitmapFromUri == null) {
                            // The decode is bounded to 1024 by 1024, and the result is kept on the
                            // meme so later binds skip it.
                            meme.currentBitmapFromUri = new BitmapFromUriFetcher(context).fetchBitmap(meme.uri, 1024, 1024);
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                        // this will be called on the UI thread
                        if (meme.currentBitmapFromUri != null) {
                            imageViewCopy.setImageBitmap(meme.currentBitmapFromUri);
                            // This path bypasses MemeTransformation, so the size is recorded here
                            // from the decoded bitmap.
                            meme.width = meme.currentBitmapFromUri.getWidth();
                            meme.height = meme.currentBitmapFromUri.getHeight();
                            innerCallback.onSuccess();
                        } else {
                            innerCallback.onError();
                        }

                    }
                }.execute();
            } else if (meme.currentBitmapFromUri != null) {
                imageViewCopy.setImageBitmap(meme.currentBitmapFromUri);
                innerCallback.onSuccess();
            }
        }
        final TextView topTextViewCopy2 = topTextView;
        final TextView bottomTextViewCopy2 = bottomTextView;
        // The listener is set on every bind, whichever source branch ran.
        imageViewCopy.setOnSizeChangedListener(new FitCenterImageView.OnSizeChangedListener() {
            @Override
            public void onSizeChanged(View v, final int w, int h) {
                // The text size is posted instead of set inside the size callback. It is the view
                // width integer-divided by 15, so 600 px gives 40 px text.
                Wiire.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        topTextViewCopy2.setTextSize(TypedValue.COMPLEX_UNIT_PX, w / 15);
                        bottomTextViewCopy2.setTextSize(TypedValue.COMPLEX_UNIT_PX, w / 15);
                    }
                });
            }
        });
    }

    private RequestCreator prepareRequestCreator(RequestCreator requestCreator, Transformation transformation, Drawable placeholder) {
        // The transformation is always applied, and the placeholder only when one is given.
        RequestCreator result = requestCreator.transform(transformation);
        if (placeholder != null) {
            result = result.placeholder(placeholder);
        }
        return result;
    }

    private void setupTextView(TextView textView) {
        if (MEME_TYPEFACE == null) {
            MEME_TYPEFACE = Typeface.createFromAsset(context.getAssets(), "Impact.ttf");
        }
        // These settings let captions wrap over any number of lines and give them a 2 dp black
        // shadow.
        textView.setHorizontallyScrolling(false);
        textView.setMaxLines(Integer.MAX_VALUE);
        textView.setShadowLayer(DisplayUtil.dpToPx(2.0f), 0, 0, Color.BLACK);
        textView.setTypeface(MEME_TYPEFACE);
        // Captions stay hidden until innerCallback reports success.
        textView.setVisibility(View.GONE);
    }

    public class MemeTransformation implements Transformation {
        Meme meme;

        public MemeTransformation(Meme meme) {
            this.meme = meme;
        }

        @Override
        public Bitmap transform(Bitmap source) {
            int bitmapWidth = source.getWidth();
            int bitmapHeight = source.getHeight();
            // The source size is recorded before scaling, and later binds size their placeholder
            // from it.
            meme.width = bitmapWidth;
            meme.height = bitmapHeight;
            int maxDim = 1024;
            if (bitmapWidth > maxDim || bitmapHeight > maxDim) {
                Point adjustedSize = adjustedSize(bitmapWidth, bitmapHeight);
                Bitmap result = Bitmap.createScaledBitmap(source, adjustedSize.x, adjustedSize.y, true);
                // The source is recycled only when a new bitmap was made, since Picasso requires
                // that of a transformation returning a different bitmap.
                if (result != source) {
                    source.recycle();
                }
                return result;
            } else {
                return source;
            }
        }

        public Point adjustedSize(int width, int height) {
            int maxDim = 1024;
            Point adjustedSize = new Point();
            // Dividing by the larger ratio makes the longer side 1024 and keeps the aspect ratio.
            // For example, 3000×1500 gives ratios 2.93 and 1.46, which produce 1024×512, and equal
            // ratios go to the else branch, so 2048×2048 gives 1024×1024.
            if (width > maxDim || height > maxDim) {
                float widthRatio = 1.0f * width / maxDim;
                float heightRatio = 1.0f * height / maxDim;
                if (widthRatio > heightRatio) {
                    adjustedSize.set(maxDim, (int)(height / widthRatio));
                } else {
                    adjustedSize.set((int)(width / heightRatio), maxDim);
                }
            } else {
                adjustedSize.set(width, height);
            }
            return adjustedSize;
        }

        @Override
        public String key() {
            return "meme";
        }
    }
}
