package com.obroria.jelly.chat.pager.friends;

import com.obroria.jelly.user.ChatUser;
import com.obroria.jelly.user.GetRelationsTask;
import com.obroria.jelly.user.SaveForLaterUtil;
import com.obroria.wiire.core.util.AsyncTaskResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class will fetch the users saved for later by this logged in user.
 */
public class SavedUsersFetcher {

    /**
     * On success the error is null. On any failure the users array is empty, never null, and the
     * error holds the exception text.
     */
    public interface Listener {
        void getSavedUsersDidFinish(ChatUser[] users, String error);
    }

    private Listener listener;

    public SavedUsersFetcher(Listener listener) {
        this.listener = listener;
    }

    public void fetchSavedUsers() {
        GetRelationsTask task = new GetRelationsTask("maybe", new AsyncTaskResult.Listener<JSONArray>() {
            @Override
            public void asyncTaskDone(AsyncTaskResult<JSONArray> result) {
                // Any exception, including a null result from the task, is reported through the
                // same listener call as a parse error.
                ChatUser[] users;
                try {
                    users = usersFromJSON(result.getResult());
                } catch (Exception jsonException) {
                    // Set the error for any exceptions that we may encounter.
                    jsonException.printStackTrace();
                    listener.getSavedUsersDidFinish(new ChatUser[0], jsonException.toString());
                    return;
                }
                listener.getSavedUsersDidFinish(users, null);
            }
        });
        task.execute();
    }

    /**
     * This method will build the array of ChatUsers objects to return from the JSONArray.
     *
     * @param json the JSONArray to parse
     * @return the array of users
     * @throws JSONException for any parsing conversion errors
     */
    public ChatUser[] usersFromJSON(JSONArray json) throws JSONException {
        // One malformed element throws and discards the whole array.
        ChatUser[] users =  new ChatUser[json.length()];

        for (int i = 0; i < users.length; i++) {
            JSONObject user = json.getJSONObject(i);
            users[i] = ChatUser.fromJSON(user);
            // Remember this user's id as saved if it isn't known yet
            if (!SaveForLaterUtil.savedProfileIds.contains(users[i].getId())) {
                SaveForLaterUtil.savedProfileIds.add(users[i].getId());
            }
        }

        return  users;
    }

}
