/*
 * Builds a pending intent that opens a notification's post, with the post and the notification as
 * extras.
 */
package com.obroria.hurly.core.history;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.obroria.hurly.core.post.PostActivity;

public class NotificationIntentBuilder {

    public PendingIntent getIntent(Context context, NotificationItem notificationItem) {
        
        Intent intent = new Intent(context, PostActivity.class);
        intent.putExtra("post", notificationItem.getPost());
        intent.putExtra("notification", notificationItem);

        // The request code is resId plus 2000, so resId 15 gives 2015; an existing intent with
        // that code gets its extras replaced.
        return PendingIntent.getActivity(context, (int)(notificationItem.getResId() + 2000L), intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

}
