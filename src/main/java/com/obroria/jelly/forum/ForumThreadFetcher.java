/*
 * Reloads one thread from the server with a given sort order and reports back through an
 * AsyncTaskResult listener. fetchThread stores the thread and sort code in fields that
 * getThreadJSON reads during the background work, so one fetcher serves one fetch at a time. The
 * background step requests and parses the JSON and prepares author names on a parsed copy. The
 * main-thread step then reads the same JSON into the caller's thread object and fixes its author
 * names.
 */
package com.obroria.jelly.forum;

import android.os.AsyncTask;

import com.obroria.jelly.Jelly;
import com.obroria.wiire.core.util.AsyncTaskResult;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class ForumThreadFetcher {

    // <editor-fold desc="Thread fetch">
    private ForumThread thread;
    private int sortType;

    public void fetchThread(ForumThread thread, int sortType, final AsyncTaskResult.Listener<ForumThread> listener) {
        this.thread = thread;
        this.sortType = sortType;

        new AsyncTask<Void, Void, Void>() {
            private Exception exception;
            private JSONObject responseJSON;

            @Override
            protected Void doInBackground(Void... aVoid) {
                try {
                    // Waits 500 ms before the request; an interruption here is caught like any
                    // other failure.
                    Thread.sleep(500);
                    responseJSON = getThreadJSON();
                    ForumThread forumThread = ForumThread.fromJSON(responseJSON);
                    List<ForumThread> forumThreads = new ArrayList<>();
                    forumThreads.add(forumThread);
                    new UserPropertiesHelper().prepareAuthorNames(forumThreads);
                } catch (Exception e) {
                    exception = e;
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                if (exception == null) {
                    try {
                        // Updates the instance that was passed in, so anything already holding it,
                        // such as an adapter, sees the new data.
                        ForumThreadFetcher.this.thread.readJSON(responseJSON);
                        List<ForumThread> threads = new ArrayList<>();
                        threads.add(ForumThreadFetcher.this.thread);
                        new UserPropertiesHelper().fixAuthorNames(threads, false);
                    } catch (Exception e) {
                        e.printStackTrace();
                        exception = e;
                    }
                }

                // Always returns the passed thread. The exception is null on success; on failure
                // the thread is unchanged, or partly updated if readJSON failed midway.
                listener.asyncTaskDone(new AsyncTaskResult<>(thread, exception));
            }
        }.execute();
    }

    private JSONObject getThreadJSON() throws Exception {
        JSONObject jsonPost = new JSONObject();
        jsonPost.put("action", "findSingle");
        jsonPost.put("id", thread.getId());
        jsonPost.put("order", sortType);
        HttpResponse response = new ForumRequestSender().post("thread", jsonPost);
        String responseText = EntityUtils.toString(response.getEntity());
        Jelly.v("[ForumThreadFetcher] response: " + responseText);
        return new JSONObject(responseText);
    }
    // </editor-fold>
}
