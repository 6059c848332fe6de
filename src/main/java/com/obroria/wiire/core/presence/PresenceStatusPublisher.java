/*
 * Tracks each contact's presence status in memory, keeps a per-user friend list and last-online
 * times in shared preferences, and passes status changes to weakly held observers. onCreate must
 * run first, because it supplies the Context used to open both preference files. An update goes
 * from statusUpdated through an optional last-online write into the in-memory map, then to each
 * live observer via a task posted on the Wiire handler.
 */
package com.obroria.wiire.core.presence;

import android.content.Context;
import android.content.SharedPreferences;

import com.obroria.wiire.core.Wiire;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PresenceStatusPublisher {
    /**
     * Interface of a PresenceStatusPublisher observer.
     */
    public static interface Observer {
        public void presenceStatusChanged(String userID, int status);
    }

    // Member variables.
    private ArrayList<WeakReference<Observer>> observers = new ArrayList<WeakReference<Observer>>();
    /**
     * Last known status per user ID. A missing key means CLOSE to getStatus and statusUpdated, and
     * any key present counts as a friend in containsFriend.
     */
    private HashMap<String, Integer> currentStatusMap = new HashMap<String, Integer>();
    private Context context;
    private SharedPreferences lastTimePreferences;
    private SharedPreferences friendsPreferences;
    /**
     * Username the cached friendsPreferences were opened for; it is compared with Wiire.username
     * on each access.
     */
    private String currentFriendsPreferencesUsername;


    public void onCreate(Context context) {
        this.context = context;

        lastTimePreferences = context.getSharedPreferences("presence_last_time_dates", Context.MODE_PRIVATE);
    }

    public void statusUpdated(String userID, int status) {
        // Record the time when a contact leaves the OPEN status.
        Integer contactPresenceStatus = currentStatusMap.get(userID);
        if (contactPresenceStatus == null)
            contactPresenceStatus = PresenceStatus.CLOSE;
        // Only an OPEN to non-OPEN transition stamps the current time. For example, OPEN then IDLE
        // records now, while IDLE then CLOSE passes 0 and leaves the stored last-online time
        // untouched.
        long timeMillis = (contactPresenceStatus == PresenceStatus.OPEN && status != PresenceStatus.OPEN) ? System.currentTimeMillis() : 0;
        statusUpdated(userID, status, timeMillis);
    }

    /**
     * A timeMillis of 0 writes no last-online time, but the status is still stored and broadcast.
     */
    public void statusUpdated(String userID, int status, long timeMillis) {
        // Save last time online if that is the case.
        if (timeMillis != 0 && lastTimePreferences != null)
            lastTimePreferences.edit().putLong(userID, timeMillis).apply();

        currentStatusMap.put(userID, status);

        // Inform all observers.
        informObservers(userID, status);
    }


    public int getStatus(String userID) {
        Integer status = null;
        if (currentStatusMap != null)
            status = currentStatusMap.get(userID);
        if (status == null)
            status = PresenceStatus.CLOSE;
        return status;
    }

    public long getLastOnlineTime(String userID) {
        if (lastTimePreferences != null)
            return lastTimePreferences.getLong(userID, 0);
        return 0;
    }

    public boolean containsFriend(String userID) {
        return (currentStatusMap != null && currentStatusMap.containsKey(userID)) ||
                (getFriendsPreferences() != null && getFriendsPreferences().getBoolean(userID, false));
    }

    public void removeFriend(String userID) {
        currentStatusMap.remove(userID);
        // Writes false instead of removing the key; containsFriend reads false as the default, so
        // both mean not a friend.
        getFriendsPreferences().edit().putBoolean(userID, false).apply();
    }

    public void saveFriends(List<String> userIDList) {
        SharedPreferences.Editor editor = getFriendsPreferences().edit();
        // Clearing first makes the list replace, rather than merge with, the friends stored for
        // the current user.
        editor.clear();
        for (String userID : userIDList)
            editor.putBoolean(userID, true);
        editor.apply();
    }

    public void addFriend(String userID) {
        SharedPreferences.Editor editor = getFriendsPreferences().edit();
        editor.putBoolean(userID, true);
        editor.apply();
    }

    private SharedPreferences getFriendsPreferences() {
        // Reopens the file when the username changes, so each user gets a separate
        // "<username>_friends" file. On first use the null check short-circuits before the
        // username comparison.
        if (friendsPreferences == null || !currentFriendsPreferencesUsername.equals(Wiire.username)) {
            friendsPreferences = context.getSharedPreferences(Wiire.username + "_friends", Context.MODE_PRIVATE);
            currentFriendsPreferencesUsername = Wiire.username;
        }
        return friendsPreferences;
    }

    private void informObservers(final String userID, final int status) {
        // Notify observers on the Wiire handler.
        Wiire.getHandler().post(new Runnable() {
            @Override
            public void run() {
                // Iterating from the end lets cleared references be removed without skipping the
                // element that shifts into the removed index.
                for (int i = observers.size() - 1; i >= 0; --i) {
                    Observer observer = observers.get(i).get();
                    // Check if weak reference has been garbage collected and remove it if affirmative.
                    if (observer == null)
                        observers.remove(i);
                    else
                        observer.presenceStatusChanged(userID, status);
                }
            }
        });
    }

    public void subscribe(Observer observer) {
        observers.add(new WeakReference<Observer>(observer));
    }
}
