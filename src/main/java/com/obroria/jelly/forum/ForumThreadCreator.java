/*
 * Creates a forum thread on the server and hands the result to a Listener. The current user's id
 * and name are read on the calling thread, and the save request is posted from a background
 * AsyncTask. The listener is then called on the main thread with a local ForumThread built from
 * the returned id, or with null when any step fails.
 */
package com.obroria.jelly.forum;

import android.content.Context;
import android.os.AsyncTask;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.user.User;
import com.obroria.jelly.util.CountryUtil;

import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class ForumThreadCreator {

    public interface Listener {
        void forumThreadCreated(ForumThread forumThread);
    }

    public void createNewThread(final Context context, final int forumTopicId, final String title, final String body, final Listener listener) {
        // Logged before the request is sent, so it also counts attempts that later fail.
        Jelly.analyticsTracker().trackEvent("forum", "create", "thread", forumTopicId, null);

        User user = User.getCurrentUser();
        final String authorId = user.getId();
        final String authorName = user.getFullName();

        new AsyncTask<Void, Void, Void>() {

            // Stays null unless the whole try block completes; onPostExecute passes it on either
            // way.
            ForumThread forumThread;

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    JSONObject jsonPost = new JSONObject();
                    jsonPost.put("action","save");
                    jsonPost.put("topicId", forumTopicId);
                    jsonPost.put("title", title);
                    jsonPost.put("content", body);
                    jsonPost.put("countryCode", CountryUtil.getUserCountry(context));

                    HttpResponse response = new ForumRequestSender().post("thread",jsonPost);
                    String responseText = EntityUtils.toString(response.getEntity());
                    Jelly.v("[ForumThreadCreator] " + responseText);
                    JSONObject responseJSON = new JSONObject(responseText);
                    // Only the id comes from the response; title, body and author come from the
                    // caller's values.
                    forumThread = new ForumThread(responseJSON.getInt("id"), title, body, authorId);
                    forumThread.setAuthorName(authorName);
                    // Stamped with the device clock at creation time, not with a date from the
                    // server.
                    forumThread.setDate(new Date());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                listener.forumThreadCreated(forumThread);
            }
        }.execute();
    }
}
