/*
 * Handles forum pushes, type 2. It builds notification items from the payload and fixes author
 * names on a background thread. Then, on the main thread, it merges the new items into the
 * publisher's list, shows a system notification for each and calls the publisher's update. A
 * static observer can veto notifications for a given thread. The context from the latest onReceive
 * is kept in a field for these later steps.
 */
package com.obroria.jelly.gcm;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.R;
import com.obroria.jelly.forum.ForumThread;
import com.obroria.jelly.forum.UserPropertiesHelper;
import com.obroria.jelly.forum.activity.ForumNotificationsConsumer;
import com.obroria.jelly.forum.activity.ForumOwnedItemsFetcher;
import com.obroria.jelly.forum.activity.items.NotificationItem;
import com.obroria.jelly.notification.NotificationHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ForumNotificationsReceiver implements GcmReceiver {

    /**
     * Shared across instances and set through setCurrentObserver; null means every item is
     * notified.
     */
    private static Observer currentObserver;
    /**
     * Created on the first onReceive and reused by this instance afterwards.
     */
    private NotificationHelper notificationHelper;
    private Context context;

    @Override
    public void onReceive(Context context, JSONObject intent) {
        Jelly.v("[ForumNotificationsReceiver] did receive " + intent);

        this.context = context;
        if (notificationHelper == null) {
            notificationHelper = new NotificationHelper(context, null);
        }
        try {
            // Read before the background work; the merge later edits this same list in place.
            final ArrayList<NotificationItem> currentNotifications = Jelly.forumNotificationsPublisher().getItems();
            final ArrayList<NotificationItem> newNotifications = new ArrayList<>();

            new ForumOwnedItemsFetcher().populateNotificationsFromOwnedItem(newNotifications, new ForumNotificationsConsumer(context), intent);

            final List<ForumThread> threads = new ArrayList<>();
            for (NotificationItem item : newNotifications) {
                // Items get the context before their text and resource id are read in the later
                // steps.
                item.setContext(context);
                threads.add(item.getThread());
            }

            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    // Runs off the main thread on the threads the new items refer to, before any
                    // item text is built in onPostExecute.
                    new UserPropertiesHelper().fixAuthorNames(threads, true);

                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);

                    updateListWithNewElements(currentNotifications, newNotifications);

                    for (NotificationItem item : newNotifications) {
                        showNotificationForItem(item);
                    }
                    // Runs last, after the list edit and the notifications.
                    Jelly.forumNotificationsPublisher().update();
                }
            }.execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes every current item that shares a thread id and type with any new item, then puts all
     * new items at the front in their order. Example: current [A: thread 5 reply, B: thread 7
     * like] and new [C: thread 5 reply] give [C, B]. The outer loop walks backward so removing
     * index i does not shift items still to be checked.
     */
    private void updateListWithNewElements(ArrayList<NotificationItem> currentNotifications, ArrayList<NotificationItem> newNotifications) {
        // remove existing items

        for (int i = currentNotifications.size() - 1; i >= 0; i--) {
            NotificationItem item = currentNotifications.get(i);

            for (int j = 0; j < newNotifications.size(); j++) {
                NotificationItem newNotification = newNotifications.get(j);

                if (item.getThread().getId() == newNotification.getThread().getId() &&
                        item.getType().equals(newNotification.getType())) {
                    currentNotifications.remove(i);
                    break;
                }
            }
        }

        currentNotifications.addAll(0, newNotifications);
    }

    private void showNotificationForItem(NotificationItem item) {
        // The thread on screen refetches instead (ForumThreadFragment); one notification a thread
        // and type, replaced by the newer one.
        if (currentObserver == null || currentObserver.shouldShowNotification(item.getThread())) {
            String text = item.getSpannable().toString();
            // The notification id is the hash of the item's resource id, so items with equal
            // resource ids share one id.
            notificationHelper.showNotification(item.getResId().hashCode(), context.getString(R.string.forum), text, text,
                    getBroadcast(item), null);
        }
    }

    private Intent getBroadcast(NotificationItem item) {
        Intent broadcast = new Intent(context, OpenMainJellyActivityBroadcastReceiver.class);
        // The whole thread goes in as an extra, so ForumThread has to be a type putExtra accepts,
        // such as Parcelable or Serializable.
        broadcast.putExtra("go_to_forum_thread", item.getThread());

        return broadcast;
    }

    /**
     * Pass null to stop filtering; since the field is static, the last caller wins.
     */
    public static void setCurrentObserver(Observer observer) {
        currentObserver = observer;
    }

    @Override
    public String getType() {
        return "2";
    }

    public interface Observer {
        boolean shouldShowNotification(ForumThread thread);
    }
}
