/*
 * Pages through the signed-in user's Facebook photos with Graph /me requests, passing each page
 * through a Filter and handing kept photos to a Listener. fetchFotos sends one page at a time:
 * isBusy blocks overlapping requests, a call made meanwhile sets shouldFetchMore so the next page
 * is requested once the current one returns, and hasMoreResults stops paging after a short page.
 * Kept photos are also stored in FacebookPhotoCache.
 */
package com.obroria.jelly.user.facebook;

import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.obroria.jelly.user.User;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FacebookPhotosFetcher {
    public interface Filter {
        boolean shouldShowPhoto(String id);
    }

    public interface Listener {
        void didFetchPhotos(ArrayList<FacebookPhoto> photos);
    }

    /**
     * Advanced by limitPerRequest after each completed response, whatever the photo count.
     */
    private int currentOffset;
    private int limitPerRequest = 25;

    private Filter filter;
    private Listener listener;

    private boolean hasMoreResults;
    private boolean isBusy;
    private boolean shouldFetchMore;

    public FacebookPhotosFetcher(int limitPerRequest, Filter filter, Listener listener) {
        this.limitPerRequest = limitPerRequest;
        this.filter = filter;
        this.listener = listener;
        this.hasMoreResults = true;
    }

    public void fetchFotos() {
        // Calls while busy are remembered in shouldFetchMore and replayed once the pending
        // response is handled.
        if (isBusy || !hasMoreResults) {
            shouldFetchMore = true;
            return;
        }

        isBusy = true;
        shouldFetchMore = false;

        try{
            Bundle params = new Bundle();
            params.putInt("offset", currentOffset);
            params.putInt("limit", limitPerRequest);

            // Only request when a Facebook access token is present
            if (AccessToken.getCurrentAccessToken() != null) {
               GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        try {
                            object.getJSONObject("photos");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        ArrayList<FacebookPhoto> photos = new ArrayList<>();

                        try {
                            JSONArray countJSON = object.getJSONObject("photos").getJSONArray("data");
                            int count = countJSON.length();

                            // Each photo is parsed on its own; one with a missing id or images is
                            // skipped and the loop continues.
                            for (int i=0; i<count; i++) {
                                JSONObject data1 = countJSON.getJSONObject(i);

                                try {
                                    String photoId = data1.getString("id");
                                    JSONArray images = data1.getJSONArray("images");

                                    FacebookPhoto photo = new FacebookPhoto(User.getCurrentUser().getId(), photoId, images);

                                    if (filter.shouldShowPhoto(photo.id)) {
                                        FacebookPhotoCache.photoHashMap.put(photo.id, photo);

                                        photos.add(photo);
                                    }
                                } catch (Exception e) {
                                    continue;
                                }
                            }

                            // The raw page size, counted before filtering, decides paging: with
                            // limit 25, a full page of 25 keeps hasMoreResults true and 12 ends
                            // it.
                            hasMoreResults = count == limitPerRequest;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // If the photos data can't be read, an empty list is delivered and
                        // hasMoreResults keeps its value.
                        listener.didFetchPhotos(photos);
                        currentOffset += limitPerRequest;
                        isBusy = false;

                        if(shouldFetchMore) {
                            fetchFotos();
                        }
                    }
                });

                Bundle parameters = new Bundle();
                // Offset and limit go into the nested photos field, e.g. offset 25 and limit 25
                // give photos.offset(25).limit(25){link,images,id}.
                parameters.putString("fields", "id,name,picture,photos.offset(" + params.getInt("offset")
                        + ").limit(" + params.getInt("limit") + "){link,images,id}");
                request.setParameters(parameters);
                request.executeAsync();
            } else {
                // Without an access token nothing is requested and the listener is not called.
                isBusy = false;
            }
        }catch (Exception e){
            isBusy = false;
            // An exception while building the request reports null to the listener, unlike the
            // empty list from a failed response.
            listener.didFetchPhotos(null);
        }
    }
}
