/*
 * Posts a new forum comment, or a reply when an original comment is given, and hands the caller a
 * locally built ForumComment. The current user's id and name are read before the background task
 * starts. They are combined with the id the server returns, the text that was sent and the
 * device's current time.
 */
package com.obroria.jelly.forum;

import android.os.AsyncTask;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.user.User;

import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class ForumCommentCreator {

    public interface Listener {
        void forumCommentCreated(ForumComment comment);
    }

    public void createNewComment(final ForumThread forumThread, final ForumComment originalComment, final String text, final Listener listener) {
        Jelly.analyticsTracker().trackEvent("forum", "create", originalComment != null ? "reply" : "comment", 0L, null);
        User user = User.getCurrentUser();
        final String idString = user.getId();
        final String fullName = user.getFullName();
        new AsyncTask<Void, Void, Void>() {
            ForumComment forumComment;
            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    JSONObject body = new JSONObject();
                    body.put("action", "save");
                    body.put("threadId", forumThread.getId());
                    // Only replies carry parentId; a top-level comment sends just the thread id.
                    if (originalComment != null) body.put("parentId", originalComment.getId());
                    body.put("content", text);

                    HttpResponse response = new ForumRequestSender().post("comment", body);
                    String returnedString = EntityUtils.toString(response.getEntity());
                    Jelly.v("[ForumCommentCreator] " + returnedString);

                    JSONObject returnedJSON = new JSONObject(returnedString);
                    forumComment = new ForumComment(returnedJSON.getLong("id"), text, idString);
                    forumComment.setAuthorName(fullName);
                    forumComment.setDate(new Date());
                }
                catch (Exception e) {
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // forumComment stays null when the request, read or parse fails, and the listener
                // is still called on the UI thread with that null.
                listener.forumCommentCreated(forumComment);
            }
        }.execute();
    }
}
