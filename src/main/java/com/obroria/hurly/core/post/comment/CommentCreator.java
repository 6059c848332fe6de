/*
 * Sends a request to create a comment on a post and reports the result. createComment runs the
 * HTTP post on an AsyncTask background thread and keeps only the new id from a 2xx JSON response.
 * Then, on the main thread, it builds a local Comment from that id and the sent text and passes it
 * to the listener, or passes null when anything failed.
 */
package com.obroria.hurly.core.post.comment;

import android.os.AsyncTask;

import com.obroria.hurly.core.Hurly;
import com.obroria.hurly.core.util.request.RequestSender;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class CommentCreator {

    public interface Listener {
        void commentCreationDone(Comment comment);
    }

    public void createComment(final long postId, final String content, final long parentId, final Listener listener) {
        new AsyncTask<Void, Void, Void>() {

            // 0 marks failure: any exception, non-2xx status or missing id leaves it at 0.
            long commentId = 0;

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    RequestSender requestSender = new RequestSender();
                    JSONObject json = new JSONObject();
                    json.put("action", "create");
                    json.put("threadId", postId);
                    json.put("content", content);
                    if (parentId > 0) {
                        json.put("parentId", parentId);
                    }

                    HttpResponse response = requestSender.post("comment", json);
                    int status = response.getStatusLine().getStatusCode();
                    // Integer division accepts any 2xx status, for example 201 / 100 = 2.
                    if (status / 100 == 2) {
                        String responseBody = EntityUtils.toString(response.getEntity());
                        JSONObject responseJSON = new JSONObject(responseBody);

                        commentId = responseJSON.getLong("id");
                    }

                } catch (Exception ex) {
                    // Nothing here
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                Comment comment = null;

                if (commentId != 0) {
                    if (Hurly.analyticsTracker != null) {
                        Hurly.analyticsTracker.trackEvent("blahblah", "comment", "", 0L, null);
                    }
                    // The author comes from the current session user through Comment's
                    // id-and-content constructor.
                    comment = new Comment(commentId, content);
                }

                listener.commentCreationDone(comment);
            }
        }.execute();
    }

}
