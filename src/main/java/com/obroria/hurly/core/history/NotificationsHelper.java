/*
 * Posts Android status-bar notifications and installs the notifications button into a screen
 * header. showNotification posts the work to Hurly's handler, which builds the notification later
 * and picks its small icon from the item type. addNotificationsWidgetToView inflates the button,
 * pins it as a 48dp square to the parent's right edge and hands it to a new
 * NotificationsButtonController.
 */
package com.obroria.hurly.core.history;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.NotificationCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.obroria.hurly.core.Hurly;
import com.obroria.hurly.core.R;

public class NotificationsHelper {
    private Context context;

    public NotificationsHelper(Context context) {
        this.context = context;
    }

    public void showNotification(final int notificationID, final String notificationTitle, final String notificationText,
                                 final String notificationTicker, final PendingIntent contentIntent,
                                 final String type) {
        // Runs later on the handler's thread; this path always passes a null large icon.
        Hurly.getHandler().post(new Runnable() {
            @Override
            public void run() {
                doShowNotification(notificationID, notificationTitle, notificationText,
                        notificationTicker, null, contentIntent, type);
            }
        });
    }

    private void doShowNotification(int notificationID, String notificationTitle, String notificationText,
                                    String notificationTicker, Bitmap icon, PendingIntent contentIntent,
                                    String type) {
        // Post and trending types get one small icon; every other type, including comment and hot,
        // gets the other. type must be non-null. Auto-cancel removes the notification when it is
        // tapped.
        final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setAutoCancel(true)
                .setSmallIcon(type.equals(NotificationItem.TYPE_POST)
                        || type.equals(NotificationItem.TYPE_TRENDING)
                        ?
                        R.drawable.h_notification_icon_blah_blah
                        :
                        R.drawable.h_notification_icon_comments)
                .setContentTitle(notificationTitle)
                .setContentText(notificationText)
                .setContentIntent(contentIntent)
                .setTicker(notificationTicker);
        if (icon != null) {
            mBuilder.setLargeIcon(icon);
        }

        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifying again with the same notificationID replaces the earlier notification.
        mNotificationManager.notify(notificationID, mBuilder.build());
    }

    public void addNotificationsWidgetToView(RelativeLayout adaptedView) {
        // Example: density 2.0 gives 96 px, and density 1.5 gives 72 px.
        float scale = context.getResources().getDisplayMetrics().density;
        int sizeInPx = (int) (48 * scale);

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflates with attachToRoot false so that addView below attaches it once, with the
        // explicit params.
        View view = inflater.inflate(R.layout.h_notifications_button,
                adaptedView, false);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(sizeInPx, sizeInPx);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        adaptedView.addView(view, params);

        // The controller is kept alive by the publisher's observer list and the view's listeners,
        // not by this helper.
        new NotificationsButtonController().adaptButton(view);
    }
}
