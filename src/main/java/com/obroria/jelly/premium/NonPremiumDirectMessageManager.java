/*
 * Tracks how many direct messages a non-premium user may still send, and tells weakly held
 * java.util.Observer listeners whenever the count is set. updateFromServer fetches the count on a
 * background task and writes it back in onPostExecute on the main thread before notifying.
 * reduceCount lowers the count locally. setUserId starts a refresh only when the ID changes,
 * ignoring case.
 */
package com.obroria.jelly.premium;

import android.os.AsyncTask;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.request.RequestSender;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Observer;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class NonPremiumDirectMessageManager  {
    private String userId = "";
    private int numAvailableMessages;
    /**
     * Weak references let listeners be collected without unregistering; cleared entries are pruned
     * in notifyObservers.
     */
    private ArrayList<WeakReference<Observer>> observers = new ArrayList<WeakReference<Observer>>();

    public void setUserId(String userId) {
        // The comparison ignores case, so a change only in letter case starts no refresh. The
        // fetch is started before the new ID is stored.
        if (!this.userId.equalsIgnoreCase(userId)) {
            updateFromServer();
        }
        this.userId = userId;
    }

    public void updateFromServer() {
        new AsyncTask<Void, Void, Void>() {
            // Defaults to 0, so a failed request or parse sets the available count to 0.
            int numMessagesResponded;

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
                    pairs.add(new BasicNameValuePair("field", "available"));
                    RequestSender sender = new RequestSender();
                    // Sends the request to "player" with field=available and reads "messageCount"
                    // from the JSON body.
                    HttpResponse response = sender.get("player", pairs);
                    String json = EntityUtils.toString(response.getEntity());
                    JSONObject object = new JSONObject(json);
                    Jelly.v("[NonPremiumDirectMessages] checking sent messages response json " + object);
                    numMessagesResponded = object.getInt("messageCount");
                } catch (Exception e) {

                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                // onPostExecute runs on the main thread, so the write and the observer callbacks
                // happen there.
                numAvailableMessages = numMessagesResponded;
                notifyObservers();
            }
        }.execute();
    }


    public void reduceCount() {
        // The count never drops below 0, but observers are notified even when it was already 0.
        if (numAvailableMessages > 0)
            numAvailableMessages--;
        notifyObservers();
    }

    public int getNumAvailableMessages() {
        return numAvailableMessages;
    }

    public void addObserver(Observer observer) {
        for (WeakReference<Observer> ref: observers) {
            // Compares by identity, so the same observer object is never registered twice.
            if (ref.get() == observer)
                return;
        }
        observers.add(new WeakReference<Observer>(observer));
    }

    private void notifyObservers() {
        // Walks backwards so that removing a cleared entry does not skip the one after it.
        for (int i = observers.size() - 1; i >= 0; --i) {
            WeakReference<Observer> ref = observers.get(i);
            Observer observer = ref.get();
            if (observer == null) {
                observers.remove(i);
                continue;
            }
            // Passes null as the Observable and the count, boxed as an Integer, as the argument.
            observer.update(null, numAvailableMessages);
        }
    }
}
