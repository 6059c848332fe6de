/*
 * Loads one profile from the server on a background thread and passes the outcome to a listener on
 * the UI thread. doInBackground stores the loaded User or an Exception in the result field, and
 * onPostExecute hands that result to the listener. A successfully loaded user is also stored in
 * the chat users cache. A 403, or a 404 when no user is logged in or the profile is the current
 * user's own, closes the session.
 */
package com.obroria.jelly.user.login;

import android.content.Context;
import android.os.AsyncTask;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.request.DowntimeFetcher;
import com.obroria.jelly.request.RequestSender;
import com.obroria.jelly.user.User;
import com.obroria.wiire.core.util.AsyncTaskResult;
import com.obroria.wiire.core.util.AsyncTaskResult.Listener;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class UserFetcherTask extends AsyncTask<Void, Void, Void> {

    private String profileID;
    private boolean countView;
    /**
     * Written on the background thread by doInBackground and read in onPostExecute, which
     * AsyncTask runs afterwards on the UI thread.
     */
    private AsyncTaskResult<User> result;
    private Context context;
    private Listener<User> listener;

    /**
     * Fetches the profile with the given ID
     */
    public UserFetcherTask(Context context, String profileID, Listener<User> listener) {
        this(context, profileID, false, listener);
    }

    public UserFetcherTask(Context context, String profileID, boolean countView, Listener<User> listener) {
        super();

        this.context = context;
        this.profileID = profileID;
        this.countView = countView;
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(Void... params) {
        Jelly.v("[UserFetcherTask] starting");
        User user = null;
        Exception exception = null;

        try {
            JSONObject reqJSON = new JSONObject();
            // With countView false the request body is an empty JSON object; with true it is
            // {"countView":true}.
            if (countView) {
                reqJSON.put("countView", this.countView);
            }
            // GET request that carries a JSON body, sent to profile/ followed by the requested ID.
            HttpResponse response = new RequestSender().getWithBody("profile/" +
                    this.profileID, reqJSON);

            // The body is read before the status is checked, so error responses are logged as
            // well.
            String resultString = EntityUtils.toString(response.getEntity());
            int responseCode = response.getStatusLine().getStatusCode();
            Jelly.v("result " + resultString + " response code " + responseCode);

            if (responseCode == 200) {
                user = User.fromJSON(new JSONObject(resultString));
                // The ID used for the request is set on the user parsed from the body.
                user.setID(profileID);

                Jelly.chatUsersCache().storeUser(user);

            } else {
                exception = new Exception("response " + responseCode);

                User me = User.getCurrentUser();
                if (responseCode == 403 ||
                        (responseCode == 404 && (me == null || me.getId().equals(profileID)))) {
                    // force logout on 403, or on 404 when there is no current user or it is this profile
                    Jelly.session().close();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Only the message is kept, so the original exception type and stack trace do not
            // reach the listener.
            exception = new Exception(e.getMessage());
            // check whether the failure is caused by a downtime
            new DowntimeFetcher(context, null).checkDowntimeAndAlert();
        }

        result = new AsyncTaskResult<User>(user, exception);
        Jelly.v("[UserFetcherTask] done " + user + " " + exception);

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // Runs on the UI thread; the listener is called on failure as well as on success.
        listener.asyncTaskDone(result);
    }
}
