package com.obroria.jelly.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.obroria.jelly.Manifest;
import com.obroria.jelly.R;
import com.obroria.jelly.chat.OpenChatRoomReceiver;
import com.obroria.jelly.user.ChatUser;
import com.obroria.jelly.user.Chattable;
import com.obroria.wiire.core.service.WiireService;

/**
 * Posts the app's notifications: chat messages and matches (one a chat, see chatNotificationId),
 * pending requests, emails and general pushes. A tap sends the given broadcast. Notifications of a
 * user the blocker names (the chat on screen) are not shown.
 */
public class NotificationHelper {

    public interface NotificationBlockerProvider {
        WiireService.NotificationBlocker getNotificationBlocker();
    }

    public static class Options {
        /**
         * Plays the device's default notification sound; otherwise the notification is silent.
         */
        public boolean useDefaultSound = true;
    }

    private static final String CHANNEL_ID = "jelly";

    private final Context context;
    private final NotificationBlockerProvider blockerProvider;
    private boolean addPendingActions;

    public NotificationHelper(Context context, NotificationBlockerProvider blockerProvider) {
        this.context = context;
        this.blockerProvider = blockerProvider;
    }

    /**
     * With true, the next notifications offer an action that opens the pending requests.
     */
    public void setAddPendingActions(boolean addPendingActions) {
        this.addPendingActions = addPendingActions;
    }

    public void showNotification(int id, String title, String text, String ticker, Intent broadcast, Options options) {
        if (options == null) {
            options = new Options();
        }
        PendingIntent contentIntent = PendingIntent.getBroadcast(context, id, broadcast,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.logo_jelly_green)
                .setContentTitle(title)
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setTicker(ticker)
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .setDefaults(options.useDefaultSound ? NotificationCompat.DEFAULT_ALL : NotificationCompat.DEFAULT_LIGHTS);
        if (addPendingActions) {
            builder.addAction(0, context.getString(R.string.notification_action_see_pendings), contentIntent);
        }

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.getNotificationChannel(CHANNEL_ID) == null) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.notification_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        manager.notify(id, builder.build());
    }

    public void showNotificationFromUser(int id, ChatUser user, String title, String text, String ticker, Intent broadcast, Options options) {
        if (!isBlocked(user.getId())) {
            showNotification(id, title, text, ticker, broadcast, options);
        }
    }

    /**
     * offset 0 is a message, 1 a match. A tap opens the chat with the user (OpenChatRoomReceiver).
     */
    public void showChatroomNotification(int offset, Chattable chattable, String body) {
        if (isBlocked(chattable.getId())) {
            return;
        }
        Intent broadcast = new Intent(context, OpenChatRoomReceiver.class);
        broadcast.setAction(Manifest.permission.OPEN_CHAT_ROOM);
        broadcast.putExtra("jelly_user", chattable);
        showNotification(chatNotificationId(offset, chattable.getId()), chattable.getFullName(), body, body, broadcast, null);
    }

    /**
     * Removes the message and match notifications of the chat with the user.
     */
    public static void clearNotificationsForUser(String chatId, Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(chatNotificationId(0, chatId));
        manager.cancel(chatNotificationId(1, chatId));
    }

    /**
     * The same id JellyWiireService.cancelNotification cancels.
     */
    private static int chatNotificationId(int offset, String chatId) {
        return Math.abs(offset + chatId.hashCode()) % 100000;
    }

    private boolean isBlocked(String userId) {
        if (blockerProvider == null) {
            return false;
        }
        WiireService.NotificationBlocker blocker = blockerProvider.getNotificationBlocker();
        return blocker != null && blocker.shouldBlockNotification(userId);
    }
}
