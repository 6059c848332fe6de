/*
 * Loads a user's forum activity in the background. It posts the user id to the activity service,
 * turns each reply entry into a thread wrapped in an activity item, and fills in the threads'
 * author names. The result goes to a listener on the main thread. Entries that fail to parse or
 * have an unknown activity type are skipped, so the history can hold fewer items than the reply.
 */
package com.obroria.jelly.forum.activity;

import android.os.AsyncTask;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.forum.ForumDateUtils;
import com.obroria.jelly.forum.ForumRequestSender;
import com.obroria.jelly.forum.ForumThread;
import com.obroria.jelly.forum.UserPropertiesHelper;
import com.obroria.jelly.forum.activity.items.BaseForumActivityItem;
import com.obroria.jelly.forum.activity.items.CommentItem;
import com.obroria.jelly.forum.activity.items.ThreadItem;
import com.obroria.jelly.forum.activity.items.VoteItem;
import com.obroria.wiire.core.util.AsyncTaskResult;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetcher to retrieve recent activity.
 */
public class ForumActivityHistoryFetcher {

    public void fetch(final String userId, final AsyncTaskResult.Listener<ForumActivityHistory> listener) {
        new AsyncTask<Void, Void, Void>(){
            ForumActivityHistory forumActivityHistory;
            Exception exception;

            @Override
            protected Void doInBackground(Void... voids) {
                // Created before the request, so the listener receives a history, empty or partly
                // filled, even when the request or parsing throws.
                forumActivityHistory = new ForumActivityHistory();

                try {
                    JSONArray jsonArray = getHistoryItemsJSON(userId);

                    if (jsonArray != null) {
                        parseHistoryItems(forumActivityHistory, jsonArray);
                        fixUserProperties(forumActivityHistory);
                    }
                } catch (Exception e) {
                    // The failure is handed to the listener together with the result rather than
                    // thrown.
                    exception = e;
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // onPostExecute runs on the main thread, so the listener may touch views.
                listener.asyncTaskDone(new AsyncTaskResult<>(forumActivityHistory, exception));
            }
        }.execute();
    }

    /**
     * Each entry is parsed in its own try, so one malformed entry drops only itself.
     */
    private void parseHistoryItems(ForumActivityHistory forumActivityHistory, JSONArray jsonArray) {
        for (int i = 0, length = jsonArray.length(); i < length; i++) {
            try {
                JSONObject json = jsonArray.getJSONObject(i);

                // threadId, threadTitle, threadContent and threadAuthor are required, and a
                // missing one skips the entry; the creation date is optional.
                ForumThread thread = new ForumThread(
                        json.getInt("threadId"),
                        json.getString("threadTitle"),
                        json.getString("threadContent"),
                        json.getString("threadAuthor"));
                thread.setDate(ForumDateUtils.dateFromWS(json.optString("threadCreationDate")));

                BaseForumActivityItem p = null;
                String activityType = json.getString("activityType");
                // Example: an entry whose activityType is voted or votedComment becomes a
                // VoteItem; any type other than the four listed leaves p null and the entry is
                // dropped.
                if ("created".equals(activityType)) {
                    p = new ThreadItem();
                }
                else if ("commented".equals(activityType)) {
                    p = new CommentItem();
                }
                else if ("voted".equals(activityType) || "votedComment".equals(activityType)) {
                    p = new VoteItem();
                }

                if (p != null) {
                    p.setThread(thread);
                    forumActivityHistory.getItems().add(p);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs on the background thread and fetches the names of authors not yet cached before the
     * items reach the UI.
     */
    private void fixUserProperties(ForumActivityHistory forumActivityHistory) {
        List<ForumThread> threads = new ArrayList<>();
        for (ForumActivityItem activityItem : forumActivityHistory.getItems()) {
            // Only items that carry a thread contribute to the name lookup.
            if (activityItem instanceof BaseForumActivityItem) {
                threads.add(((BaseForumActivityItem) activityItem).getThread());
            }
        }

        new UserPropertiesHelper().fixAuthorNames(threads, true);
    }

    private JSONArray getHistoryItemsJSON(String userId) throws Exception {
        ForumRequestSender requestSender = new ForumRequestSender();
        JSONObject bodyJson = new JSONObject();
        bodyJson.put("author", userId);

        HttpResponse response = requestSender.post("activity", bodyJson);
        // The body is read whatever the status code. A body that isn't a JSON array makes the
        // JSONArray constructor throw, which fetch reports as the exception.
        String responseStr = EntityUtils.toString(response.getEntity());
        Jelly.v("[ForumActivityHistoryFetcher] response: " + responseStr);

        return new JSONArray(responseStr);
    }
}
