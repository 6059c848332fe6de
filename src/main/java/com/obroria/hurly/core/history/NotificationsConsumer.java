/*
 * Marks notifications as seen or consumed. Locally it sets each item's status, cancels its system
 * notification and notifies the publisher's observers at once. Then it posts the ids to the
 * "notifications" endpoint on a background thread. consume finds one item in the publisher's list
 * by id and delegates with STATUS_CONSUMED.
 */
package com.obroria.hurly.core.history;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.os.AsyncTask;

import com.obroria.hurly.core.Hurly;
import com.obroria.hurly.core.util.request.RequestSender;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationsConsumer {

    public void updateConsumeStatus(final Activity activity,
                                    final List<NotificationItem> notificationItems,
                                    final int consumeStatus) {
        final JSONArray notificationIds = new JSONArray();
        // The loop never removes items, so walking backwards only makes ids go into the JSON array
        // in reverse list order.
        for (int i = notificationItems.size() - 1; i >= 0; i--) {
            final NotificationItem item = notificationItems.get(i);
            item.setConsumeStatus(consumeStatus);
            // An id of 0 is what optLong returns when notificationId is absent; such items change
            // status locally but are not sent.
            if (item.getId() != 0) {
                notificationIds.put(item.getId());
            }
            NotificationManager nm = (NotificationManager)
                    activity.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            // Cancels using getResId()+2000 truncated to int, so only a system notification shown
            // under that same derived id is removed.
            nm.cancel((int) (item.getResId() + 2000L));
        }
        // Observers, such as the badge controller, recount pending items before the server has
        // been told.
        Hurly.notificationsPublisher.update();

        // Request failures are swallowed, and the local status change stays in place either way.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    JSONObject params1 = new JSONObject();
                    params1.put("action", "consume");
                    params1.put("consumeStatus", consumeStatus);
                    params1.put("notificationIds", notificationIds);
                    RequestSender requestSender = new RequestSender();
                    requestSender.post("notifications", params1);
                    return null;
                } catch (Exception ex) {
                    return null;
                }
            }
        }.execute();
    }

    /**
     * Does nothing when no item has this id; only the first match found from the end is consumed.
     */
    public void consume(final Activity activity, final long notificationId) {
        final ArrayList<NotificationItem> notificationItems
                = Hurly.notificationsPublisher.getItems();
        for (int i = notificationItems.size() - 1; i >= 0; i--) {
            final NotificationItem item = notificationItems.get(i);
            if (notificationId == item.getId()) {
                ArrayList<NotificationItem> itemsToConsume
                        = new ArrayList<NotificationItem>();
                itemsToConsume.add(item);
                updateConsumeStatus(activity, itemsToConsume, NotificationItem.STATUS_CONSUMED);
                break;
            }
        }

    }
}
