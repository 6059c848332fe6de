/*
 * Loads the pending users through a background relations request with the argument "pending" and
 * turns the returned JSON array into ChatUser objects. The parsed users go to the single Listener
 * given at construction. The request's callback parses the data, reports to the listener, and on
 * success also records the count as an analytics user property.
 */
package com.obroria.jelly.chat.pager.pending;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.user.ChatUser;
import com.obroria.jelly.user.GetRelationsTask;
import com.obroria.wiire.core.util.AsyncTaskResult;

import org.json.JSONArray;
import org.json.JSONException;

public class PendingsFetcher {
    private Listener listener;

    public PendingsFetcher(Listener listener) {
        this.listener = listener;
    }

    /**
     * Results always arrive through the listener. On success it gets the parsed users and a null
     * error. On any exception while parsing it gets an empty array and the exception text.
     */
    public void fetchPendings() {
        // An exception from getResult or from parsing lands in the catch. The return there keeps
        // the listener from being called a second time with a null error.
        new GetRelationsTask("pending", new AsyncTaskResult.Listener<JSONArray>() {
            @Override
            public void asyncTaskDone(AsyncTaskResult<JSONArray> result) {
                ChatUser[] friendUsers;
                try {
                    JSONArray friendsArrayJSON = result.getResult();
                    friendUsers = usersFromJSON(friendsArrayJSON);
                } catch (Exception e1) {
                    e1.printStackTrace();
                    PendingsFetcher.this.listener.getPendingDidFinish(new ChatUser[]{}, e1.toString());
                    return;
                }
                PendingsFetcher.this.listener.getPendingDidFinish(friendUsers, null);

                // Runs only after a successful parse and after the listener has been told. For
                // example, three parsed users set pending_total to "3".
                Jelly.analyticsTracker().setUserProperty("pending_total", String.valueOf(friendUsers.length));
            }
        }).execute();
    }

    /**
     * The result has the same length and order as the input, so an empty array gives an empty
     * result. An element that is not a JSON object throws JSONException, which fetchPendings turns
     * into an error report.
     */
    public ChatUser[] usersFromJSON(JSONArray jsonArray) throws JSONException {
        ChatUser[] users = new ChatUser[jsonArray.length()];
        for (int i = 0; i < users.length; i++) {
            users[i] = ChatUser.fromJSON(jsonArray.getJSONObject(i));
        }
        return users;
    }

    public interface Listener {
        public void getPendingDidFinish(ChatUser[] friends, String error);
    }

}
