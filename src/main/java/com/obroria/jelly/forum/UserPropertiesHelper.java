/*
 * Fills in forum threads' author names and loads user profile pictures, using
 * UsersPropertiesHolder as a shared cache for both. fixAuthorNames can first call
 * prepareAuthorNames, which requests only the names not yet cached and merges the reply into the
 * holder; it then copies names from the holder into every thread. showProfilePictureInImageView
 * first shows a placeholder. It then loads a cached picture URL with Picasso, or, when none is
 * cached, requests the URL in the background, caches it and loads it. The ImageView's tag records
 * which user the view is meant for, so a reply that arrives after the view was rebound is dropped.
 */
package com.obroria.jelly.forum;

import android.os.AsyncTask;
import android.widget.ImageView;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.R;
import com.obroria.jelly.request.RequestSender;
import com.obroria.jelly.user.UsersPropertiesFetcher;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

/**
 * Helper to retrieve users' properties.
 */
public class UserPropertiesHelper {

    /**
     * When fetchMissingInformation is true, the fetch in prepareAuthorNames runs on the calling
     * thread before names are applied; both callers shown here do this inside doInBackground. With
     * false, threads get only the names already held.
     */
    public void fixAuthorNames(final List<ForumThread> threads, boolean fetchMissingInformation) {
        if (fetchMissingInformation) {
            prepareAuthorNames(threads);
        }

        for(ForumThread thread : threads) {
            thread.setAllAuthorNamesFromMap(UsersPropertiesHolder.getMap());
        }
    }

    /**
     * Example: threads naming authors a, b and c, with only a's name cached, lead to one fetch for
     * b and c; if all names are cached, nothing is fetched. Ids repeated across threads collapse
     * in the set.
     */
    public void prepareAuthorNames(final List<ForumThread> threads) {
        final Set<String> authorIds = new HashSet<>();
        for (ForumThread thread : threads)
            authorIds.addAll(thread.getAllAuthorIds());

        final Set<String> knownIds = new HashSet<>();
        for (String authorId : authorIds) {
            String name = UsersPropertiesHolder.getUserProperty(authorId, "name");
            if (name != null)
                knownIds.add(authorId);
        }

        // Removal happens after the loop, because removing from authorIds while iterating over it
        // would throw ConcurrentModificationException.
        authorIds.removeAll(knownIds);

        if (authorIds.size() > 0) {
            UsersPropertiesFetcher.FetchOptions options = new UsersPropertiesFetcher.FetchOptions();
            options.name = true;
            Map<String, ? extends Map<String, String>> map = new UsersPropertiesFetcher().fetchUsersProperties(authorIds, options);
            UsersPropertiesHolder.holdNewUsersProperties(map);
        }
    }

    public void showProfilePictureInImageView(final ImageView imageView, final String userId) {
        String pictureUrl = UsersPropertiesHolder.getUserProperty(userId, "profilePictureUrl");

        // The tag is set before any loading so the private overload can tell whether this view
        // still belongs to userId when a delayed result arrives, as when a list row is recycled
        // for another user.
        imageView.setTag(R.id.user_properties_profile_picture_id, userId);
        // The placeholder replaces any picture left over from the view's previous user.
        imageView.setImageResource(R.drawable.forums_placeholder);
        imageView.setBackgroundResource(R.color.main_background);

        if (pictureUrl != null && !pictureUrl.isEmpty()) {
            showProfilePictureInImageView(imageView, userId, pictureUrl);
        } else {
            // The thread pool executor lets several picture requests run in parallel instead of
            // queueing on AsyncTask's serial executor.
            new AsyncTask<Void, Void, Void>() {
                String resultPictureUrl;

                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        HttpResponse response = new RequestSender().get("picture/" + userId, null);
                        int statusCode = response.getStatusLine().getStatusCode();
                        // Only a 2xx reply is used, and its body is taken as the picture URL.
                        // Otherwise, or after a printed exception, resultPictureUrl stays null and
                        // the placeholder remains.
                        if (statusCode >= 200 && statusCode < 300)
                            resultPictureUrl = EntityUtils.toString(response.getEntity());
                        Jelly.v("[UserPropertiesHelper] picture retrieved " + resultPictureUrl);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    // Runs on the main thread. The URL is cached under profilePictureUrl, so the
                    // next call for this user skips the request.
                    if (resultPictureUrl != null && !resultPictureUrl.isEmpty()) {
                        HashMap<String, HashMap<String, String>> map = new HashMap<>();
                        map.put(userId, new HashMap<String, String>());
                        map.get(userId).put("profilePictureUrl", resultPictureUrl);
                        UsersPropertiesHolder.holdNewUsersProperties(map);

                        showProfilePictureInImageView(imageView, userId, resultPictureUrl);
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private void showProfilePictureInImageView(final ImageView imageView, final String userId, final String pictureUrl) {
        // Loads only if the tag still equals userId, so a view rebound to another user keeps that
        // user's picture.
        if (imageView.getTag(R.id.user_properties_profile_picture_id).equals(userId)) {
            Picasso.with(imageView.getContext())
                    .load(pictureUrl)
                    .placeholder(R.drawable.forums_placeholder)
                    .fit()
                    .centerCrop()
                    .into(imageView);
        }
    }
}
