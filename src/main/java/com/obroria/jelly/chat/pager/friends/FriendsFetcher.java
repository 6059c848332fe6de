/*
 * Loads the "match" relations in the background through GetRelationsTask and turns each JSON
 * object into a ChatUser. Each user is cached, friendship is requested for users the presence
 * publisher does not yet hold, and the full id list is saved to that publisher. The array is
 * sorted by full name and handed to the Listener. On any failure the listener gets an empty array
 * and the exception text instead. The total match count is then recorded as an analytics user
 * property.
 */
package com.obroria.jelly.chat.pager.friends;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.user.ChatUser;
import com.obroria.jelly.user.GetRelationsTask;
import com.obroria.wiire.core.Wiire;
import com.obroria.wiire.core.service.BaseActivity;
import com.obroria.wiire.core.util.AsyncTaskResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class FriendsFetcher {

  private BaseActivity activity;
  private Listener listener;

  public FriendsFetcher(BaseActivity activity, Listener listener) {
    this.activity = activity;
    this.listener = listener;
  }

  public void fetchFriends() {
    new GetRelationsTask("match", new AsyncTaskResult.Listener<JSONArray>() {
      @Override public void asyncTaskDone(AsyncTaskResult<JSONArray> result) {
        final JSONArray array;
        ChatUser[] users;
        try {
          array = result.getResult();

          // Any exception while parsing is reported as an empty array with the exception text; a
          // null result fails in usersFromJSON and ends up here too.
          users = usersFromJSON(array);
        } catch (Exception e) {
          e.printStackTrace();
          listener.getFriendsDidFinish(new ChatUser[0], e.toString());
          return;
        }
        listener.getFriendsDidFinish(users, null);

        // This runs only after a successful parse, so array is non-null here; the property records
        // the raw count, which equals users.length.
        Jelly.analyticsTracker().setUserProperty("matches_total", String.valueOf(array.length()));
      }
    }).execute();
  }

  /**
   * Side effects happen per element. If element i is not a JSON object, the users before it are
   * already cached and asked for friendship, but saveFriends is never reached.
   */
  public ChatUser[] usersFromJSON(JSONArray array) throws JSONException {
    ChatUser[] users = new ChatUser[array.length()];

    List<String> subscribeNamespaces = new ArrayList<>();

    for (int i = 0; i < users.length; i++) {
      users[i] = ChatUser.fromJSON(array.getJSONObject(i));

      Jelly.chatUsersCache().storeUser(users[i]);
      // Friendship is requested only when the publisher lacks the id and an activity was supplied;
      // a null activity skips requests but still caches and subscribes.
      if (!Wiire.presenceStatusPublisher.containsFriend(users[i].getId())) {
        if (activity != null) {
          activity.requestFriendship(users[i].getId());
        }
      }
      subscribeNamespaces.add(users[i].getId());
    }
    // The ids are saved in JSON order, before the sort below, so this list keeps the server's
    // order.
    Wiire.presenceStatusPublisher.saveFriends(subscribeNamespaces);
    // A quadratic exchange sort into ascending, case-insensitive name order, done in place.
    // Example: ["bob", "Alice"] compares "bob" with "Alice", gets a positive result and swaps to
    // ["Alice", "bob"].
    for (int i = 0; i < users.length; i++) {
      for (int j = i + 1; j < users.length; j++) {
        if (users[i].getFullName().compareToIgnoreCase(users[j].getFullName()) > 0) {
          ChatUser aux = users[i];
          users[i] = users[j];
          users[j] = aux;
        }
      }
    }
    return users;
  }

  public interface Listener {
    /**
     * From fetchFriends, users is never null; error is null on success, and on failure users is
     * empty and error holds the exception text.
     */
    void getFriendsDidFinish(ChatUser[] users, String error);
  }
}
