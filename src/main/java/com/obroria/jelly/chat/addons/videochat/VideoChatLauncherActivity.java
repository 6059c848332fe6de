/*
 * Records a finished video call in chat history and bills the caller for it. onCreate reads four
 * extras from the launching intent: the chat ID, the formatted duration, the duration in seconds
 * and whether this user placed the call. It then consumes "videocall" products for the caller,
 * saves a "log-videocall" chat item under the chat ID, reports the duration to analytics and
 * finishes at once. onActivityResult saves the same kind of item from a returned result intent.
 */
package com.obroria.jelly.chat.addons.videochat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.store.ProductConsumer;
import com.obroria.wiire.core.Wiire;
import com.obroria.wiire.core.chatitem.videochat.ChatItemVideoChat;
import com.obroria.wiire.core.message.MessageMetaData;

import java.util.Date;

public class VideoChatLauncherActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        String chatItemId = extras.getString("extra_jelly_chat_ID", "");
        String formattedTime = extras.getString("extra_jelly_chat_duration", "");
        long seconds = extras.getLong("extra_jelly_chat_duration-SECONDS", 0);
        Boolean myGoodTime = extras.getBoolean("extra_jelly_chat_is_my_call", false);

        // Only when both the ID and the duration are empty is there nothing to log; if just one of
        // them is empty, the item is still saved.
        if (chatItemId.isEmpty() && formattedTime.isEmpty()) {
            finish();
            return;
        }

        ChatItemVideoChat chatItemVideoChat =
                new ChatItemVideoChat(Wiire.username, MessageMetaData.newMessageMetaData(),
                        "log-videocall", formattedTime);

        // Consume one "videocall" product per started minute of the caller's call
        if (myGoodTime && seconds > 0) {
            // Counts whole minutes, with a floor of one: 45 s gives 0, which becomes 1, and 150 s
            // gives 2.
            int iters = (int) Math.floor(seconds / 60);
            if (iters == 0)
                iters = 1;

            for (int i = 0; i < iters; i++) {
                // Each consumer is executed on its own. Failures are only logged, and the history
                // item below is saved either way.
                ProductConsumer videochatConsumer = new ProductConsumer("videocall",
                        true, new ProductConsumer.ProductConsumerListener() {
                    @Override
                    public void OnConsumeException(Exception e) {
                        Log.e("Product consumer host", String.valueOf(e.getMessage()));
                    }

                    @Override
                    public void OnProductConsume(String s, int i, Boolean aBoolean, Date date) {

                    }

                });

                videochatConsumer.execute();
            }
        }

        Wiire.chatHistorySQDataSource.save(chatItemVideoChat, chatItemId);

        // The call length in seconds is sent as the event value.
        Jelly.analyticsTracker().trackEvent("videochat", "chatended", "", seconds, null);

        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RtcActivity.REQUEST_CODE_VIDEO_CHAT) {
            // When no result data comes back, nothing is saved and the activity stays open.
            if(data != null) {
                String chatItemId = data.getStringExtra("extra_jelly_chat_ID");
                String formattedTime = data.getStringExtra("extra_jelly_chat_duration");

                ChatItemVideoChat chatItemVideoChat =
                        new ChatItemVideoChat(Wiire.username, MessageMetaData.newMessageMetaData(),
                                "log-videocall", formattedTime);

                Wiire.chatHistorySQDataSource.save(chatItemVideoChat, chatItemId);

                finish();
            }
        }
    }
}
