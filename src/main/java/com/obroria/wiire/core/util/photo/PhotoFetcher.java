/*
 * Base for getting a photo from another activity: a subclass supplies the intent, default request
 * code and result handling. It reports to a Listener, always the URI first and then, in bitmap
 * mode, a decoded bitmap or a failure. fetchUri or fetchBitmap sets the mode and launches the
 * intent. The host must pass its onActivityResult calls on to this object so the subclass can call
 * uriSelected or fail.
 */
package com.obroria.wiire.core.util.photo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.obroria.wiire.core.Wiire;

import java.io.File;

public abstract class PhotoFetcher {
    public interface Listener {
        void didFetchUri(Uri uri);
        void didFetchBitmap(Bitmap bitmap);
        void didFail();
    }

    protected Activity activity;
    protected Fragment fragment;

    private Listener listener;
    private boolean isFetchingBitmap;
    private int maxWidth;
    private int maxHeight;
    /**
     * A value of -1 means unset, and getRequestCode then falls back to the subclass default.
     */
    private int requestCode = -1;

    protected PhotoFetcher(Activity activity, Listener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    protected PhotoFetcher(Fragment fragment, Listener listener) {
        this(fragment.getActivity(), listener);
        this.fragment = fragment;
    }

    protected abstract boolean shouldDeleteUri();

    protected abstract int getDefaultRequestCode();
    protected abstract Intent getIntent();
    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    public void setRequestCode(int requestCode) {
        // Zero and negative codes are ignored, so the previous code, or the default, stays in use.
        if(requestCode > 0) {
            this.requestCode = requestCode;
        }
    }

    public int getRequestCode() {
        return requestCode > 0 ? requestCode : getDefaultRequestCode();
    }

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

    /**
     * A null intent launches nothing; the camera subclass has already reported failure by then. A
     * fragment is preferred so the result comes back to the fragment's onActivityResult.
     */
    protected void startIntent() {
        Intent intent = getIntent();
        if(intent != null) {
            if (fragment != null) {
                fragment.startActivityForResult(intent, getRequestCode());
            } else if (activity != null) {
                activity.startActivityForResult(intent, getRequestCode());
            } else {
                Wiire.e("No fragment or activity set for the photo fetcher.");
            }
        }
    }

    protected void uriSelected(final Uri uri) {
        listener.didFetchUri(uri);

        if(isFetchingBitmap) {
            // Decoding runs in the background, and this callback runs on the main thread once it
            // ends.
            BitmapFromUriFetcher bitmapFromUriFetcher = new BitmapFromUriFetcher(activity);
            bitmapFromUriFetcher.fetchBitmap(uri, maxWidth, maxHeight, new BitmapFromUriFetcher.Receiver() {
                @Override
                public void didFetchBitmap(Bitmap bitmap, int sourceWidth, int sourceHeight) {
                    // Deletion happens only after the decode has read the file. A file URI is
                    // removed from disk and any other URI goes through the content resolver.
                    if(shouldDeleteUri()) {
                        if("file".equals(uri.getScheme())) {
                            File file = new File(uri.getPath());
                            file.delete();
                        } else {
                            activity.getContentResolver().delete(uri, null, null);
                        }
                    }

                    if(bitmap != null) {
                        bitmapSelected(bitmap);
                    } else {
                        fail();
                    }
                }
            });
        }
    }

    protected void bitmapSelected(Bitmap bitmap) {
        listener.didFetchBitmap(bitmap);
    }

    protected void fail() {
        listener.didFail();
    }
}
