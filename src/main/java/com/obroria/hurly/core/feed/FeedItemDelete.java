/*
 * Sends a request to delete a thread on a background AsyncTask and reports the outcome to a
 * Listener on the main thread. The request posts a JSON body with action "delete" and the thread
 * id to the "thread" endpoint through RequestSender.
 */
package com.obroria.hurly.core.feed;

import android.os.AsyncTask;

import com.obroria.hurly.core.util.request.RequestSender;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

public class FeedItemDelete
{


    public void deleteThread(final long postId, final Listener listener)
    {
        new AsyncTask<Void, Void, Void>()
        {
            boolean success;

            @Override
            protected Void doInBackground(Void... params)
            {
                try
                {
                    RequestSender requestSender = new RequestSender();
                    JSONObject json = new JSONObject();
                    json.put("action", "delete");
                    json.put("threadId", postId);

                    HttpResponse httpResponse = requestSender.post("thread", json);
                    // Any 2xx status counts as success, e.g. 204 / 100 = 2; an exception leaves
                    // success false, so the listener still gets called.
                    success = httpResponse.getStatusLine().getStatusCode() / 100 == 2;
                }
                catch (Exception ex)
                {   }
                return null;
            }

            @Override
            protected void onPostExecute(Void result)
            {
                super.onPostExecute(result);
                listener.deletePostDone(success);
            }
        }
        .execute();


    }


    public interface Listener
    {
        void deletePostDone(boolean success);
    }
}
