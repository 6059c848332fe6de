/*
 * Opens the chat screen for the user carried in a broadcast and first records a chatstarted
 * analytics event labelled notification. If that user matches the static id of the last created
 * chat activity, the existing screen receives the intent. Otherwise a back stack with a parent
 * chat screen beneath the new one is built. It uses one of two launch routes depending on the
 * Android version.
 */
package com.obroria.jelly.chat;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.TaskStackBuilder;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.user.Chattable;

public class OpenChatRoomReceiver extends BroadcastReceiver {

    public static String lastCreatedChatActivityUserID;

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle data = intent.getExtras();
        // The intent must carry extras with a Chattable under jelly_user. Without extras, data is
        // null and getParcelable throws NullPointerException.
        final Chattable user = (Chattable) data.getParcelable("jelly_user");

        Jelly.analyticsTracker().trackEvent(
                "chat",
                "chatstarted",
                "notification",
                -1,
                null);

        Intent intentToStart = new Intent(context, ChatActivity.class);
        intentToStart.putExtra("jelly_user", user);

        if(lastCreatedChatActivityUserID != null && lastCreatedChatActivityUserID.equals(user.getId())){
            // NEW_TASK is required when starting an activity from a receiver's non-activity
            // context. SINGLE_TOP lets an existing top instance receive the intent instead of a
            // duplicate being created.
            intentToStart.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intentToStart);
        }else{
            // Only API 19 takes this route. Here the parent and the target are launched together
            // as a two-activity stack through a one-shot pending intent.
            if(Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT){
                Intent parent = new Intent(context, ChatActivity.class);
                intentToStart.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                PendingIntent pending = PendingIntent.getActivities(
                        context,
                        1248,
                        new Intent[]{parent, intentToStart},
                        PendingIntent.FLAG_ONE_SHOT
                );
                try{
                    pending.send();
                }catch(PendingIntent.CanceledException cex){
                    cex.printStackTrace();
                }
            }
            else{
                TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
                stackBuilder.addParentStack(ChatActivity.class);
                stackBuilder.addNextIntent(intentToStart);
                // Index 0 is the first activity of the manifest-declared parent chain, and it gets
                // go_to_chats set. The API 19 route does not set that extra.
                stackBuilder.editIntentAt(0).putExtra("go_to_chats", true);
                stackBuilder.startActivities();
            }
        }
    }

}
