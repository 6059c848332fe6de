/*
 * Base class that launches an image-producing activity and turns its result into a Uri and, on
 * request, a downscaled Bitmap for a Listener. Subclasses supply the Intent, a default request
 * code and whether the source is deleted after decoding. The host must forward onActivityResult to
 * the subclass, which then calls uriSelected or fail. fetchBitmap and fetchUri set the mode and
 * size limits that uriSelected reads later, so the mode in effect when the result arrives decides
 * whether decoding happens.
 */
package com.obroria.hurly.core.util.photo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.obroria.hurly.core.Hurly;

import java.io.File;

public abstract class PhotoFetcher {

    public interface Listener {
        void didFail();
        void didFetchBitmap(Bitmap bitmap);
        void didFetchUri(Uri uri);
    }

    protected Activity activity;
    protected Fragment fragment;
    private Listener listener;

    /**
     * -1 marks that no custom code was set, so getRequestCode falls back to the subclass default.
     */
    private int requestCode = -1;

    private int maxWidth;
    private int maxHeight;

    private boolean isFetchingBitmap;

    protected PhotoFetcher(Activity activity, Listener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    protected PhotoFetcher(Fragment fragment, Listener listener) {
        // The activity is taken from the fragment at construction and is null if the fragment is
        // not attached yet.
        this(fragment.getActivity(), listener);
        this.fragment = fragment;
    }

    public void setRequestCode(int requestCode) {
        if (requestCode > 0) {
            this.requestCode = requestCode;
        }
    }

    public int getRequestCode() {
        return (this.requestCode > 0 ? this.requestCode : getDefaultRequestCode());
    }

    abstract public void onActivityResult(int requestCode, int resultCode, Intent data);

    public void fetchBitmap(int maxWidth, int maxHeight) {
        this.isFetchingBitmap = true;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;

        startIntent();
    }

    public void fetchUri() {
        this.isFetchingBitmap = false;

        startIntent();
    }

    abstract protected Intent getIntent();
    abstract protected int getDefaultRequestCode();
    abstract protected boolean shouldDeleteUri();

    protected void startIntent() {
        Intent intent = getIntent();

        if (intent != null) {
            // The fragment is preferred, so the result is delivered to the fragment's
            // onActivityResult.
            if (fragment != null) {
                fragment.startActivityForResult(intent, getRequestCode());
            } else if (activity != null) {
                activity.startActivityForResult(intent, getRequestCode());
            } else {
                Hurly.e("No fragment or activity set for the photo fetcher.");
            }
        }
    }

    // called with a valid uri
    protected void uriSelected(final Uri uri) {
        // The Uri is always reported first; in bitmap mode, decoding then runs in the background
        // and the listener hears didFetchBitmap or didFail later.
        listener.didFetchUri(uri);
        if (isFetchingBitmap) {
            BitmapFromUriFetcher fetcher = new BitmapFromUriFetcher(activity);
            fetcher.fetchBitmap(uri, maxWidth, maxHeight, new BitmapFromUriFetcher.Receiver() {
                @Override
                public void didFetchBitmap(Bitmap bitmap, int sourceWidth, int sourceHeight) {
                    // The source is deleted only after decoding has finished, whether or not a
                    // bitmap came back.
                    if (shouldDeleteUri()) {
                        if ("file".equals(uri.getScheme())) {
                            new File(uri.getPath()).delete();
                        } else {
                            activity.getContentResolver().delete(uri, null, null);
                        }
                    }

                    if (bitmap != null) {
                        PhotoFetcher.this.bitmapSelected(bitmap);
                    } else {
                        fail();
                    }
                }
            });
        }
    }

    // called with a valid bitmap
    protected void bitmapSelected(final Bitmap bitmap) {
        listener.didFetchBitmap(bitmap);
    }

    protected void fail() {
        listener.didFail();
    }
}
