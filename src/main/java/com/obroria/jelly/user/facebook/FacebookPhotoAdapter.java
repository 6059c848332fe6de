/*
 * Loads a Facebook photo into an image-with-tag view group with Picasso, choosing the image
 * variant whose width best fits the target. The id-based adaptView looks in FacebookPhotoCache
 * first and otherwise asks its FacebookPhotoFetcher; both paths end in the sources-based
 * adaptView, which hides the tag view, picks a URL with getClosestSizeUrl and relays Picasso's
 * result to the optional callback.
 */
package com.obroria.jelly.user.facebook;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obroria.jelly.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookPhotoAdapter {
    private FacebookPhotoFetcher facebookPhotoFetcher = new FacebookPhotoFetcher();

    /**
     * Prefers the narrowest source wider than the target, otherwise the widest; an exact width
     * match sticks because closestSize 0 satisfies neither branch. Example for width 300 and
     * widths 200, 500, 400: -100 replaces -99999, then 200 replaces -100, then 100 beats 200, so
     * the 400-wide source wins.
     */
    public static String getClosestSizeUrl(JSONArray sources, int width, int height) {
        int closestSize = -99999;
        int matchingIndex = -1;

        int sourcesLength = sources.length();
        try {
            for (int i = 0; i < sourcesLength; i++) {
                JSONObject source = sources.getJSONObject(i);
                int sourceWidth = source.getInt("width");
                int difference = sourceWidth - width;

                if (closestSize > 0 && difference > 0 && difference < closestSize) {
                    closestSize = difference;
                    matchingIndex = i;
                } else if (closestSize < 0 && difference > closestSize) {
                    closestSize = difference;
                    matchingIndex = i;
                }
            }

            // With an empty array matchingIndex stays -1, getJSONObject throws and the method
            // returns null.
            JSONObject selectedSource = sources.getJSONObject(matchingIndex);
            return selectedSource.getString("source");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void adaptView(final ViewGroup imageViewWithTag, final Callback callback, JSONArray sources, final int width, final int height, final boolean resize) {
        imageViewWithTag.findViewById(R.id.image_view_w_tag_tag).setVisibility(View.INVISIBLE);

        ImageView imageView = (ImageView) imageViewWithTag.findViewById(R.id.image_view_w_tag_imageview);

        String sourceSrc = getClosestSizeUrl(sources, width, height);
        RequestCreator loader = Picasso.with(imageViewWithTag.getContext()).load(sourceSrc);
        // resize makes Picasso fit the image to the view's size and center-crop it.
        if (resize) {
            loader.fit().centerCrop();
        }
        // The wrapper lets callers pass a null callback.
        loader.into(imageView, new Callback() {
            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onError() {
                if (callback != null) {
                    callback.onError();
                }
            }
        });
    }

    public void adaptView(final ViewGroup imageViewWithTag, String userId, String id, final Callback callback, final int width, final int height, final boolean resize) {
        imageViewWithTag.findViewById(R.id.image_view_w_tag_tag).setVisibility(View.INVISIBLE);

        // The cache is keyed by photo id alone, so a hit renders at once without a request. When
        // the fetch yields null, nothing is loaded and the callback's onError is called.
        if (FacebookPhotoCache.photoHashMap.containsKey(id)) {
            adaptView(imageViewWithTag, callback, FacebookPhotoCache.photoHashMap.get(id).images, width, height, resize);
        } else {
            // Photos not yet cached go through the fetcher, which merges duplicate requests for
            // the same user and photo id.
            facebookPhotoFetcher.fetch(userId, id, new FacebookPhotoFetcher.Listener() {
                @Override
                public void didFetch(FacebookPhoto photo) {
                    if (photo != null) {
                        adaptView(imageViewWithTag, callback, photo.images, width, height, resize);
                    } else if (callback != null) {
                        callback.onError();
                    }
                }
            });
        }
    }
}
