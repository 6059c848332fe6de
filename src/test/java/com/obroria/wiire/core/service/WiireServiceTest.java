/*
 * Tests WiireService end to end: how incoming chat packets are stored, how a failed upload reaches
 * bound clients, and how presence is scheduled when the app is left and reopened. Every test
 * clears the global data sources before the service is created. Results are read from the stored
 * data, from replies sent to a registered Messenger, or from the serialized outgoing queue file.
 */
package com.obroria.wiire.core.service;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;

import com.obroria.wiire.core.Wiire;

import org.jivesoftware.smack.packet.Message;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.ObjectInputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Queue;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WiireServiceTest {

    /**
     * Builds an incoming Smack message the way the server sends one. The sender is given as a full
     * address with a resource, the body is the JSON in Base64 without line breaks, and a server
     * time extension carries the timestamp.
     */
    private static Message chat(String from, String json, String serverTimestamp) {
        Message message = new Message();
        message.setFrom(from + "@localhost/phone");
        message.setBody(Base64.encodeToString(json.getBytes(), Base64.NO_WRAP));
        message.addExtension(new ServerTimeProvider(serverTimestamp));
        return message;
    }

    @Test
    public void aFriendsNewMessageIsStoredOnceAsUnreadAndStrangersAreIgnored() throws Exception {
        // The service opens the databases of this test's app (earlier tests may have left theirs).
        Wiire.chatHistorySQDataSource = null;
        Wiire.lastChatMessagesDataSource = null;
        WiireService service = Robolectric.buildService(WiireService.class).create().get();
        Wiire.username = "me";
        // Only bob is added as a friend, so eve counts as a stranger.
        Wiire.presenceStatusPublisher.addFriend("bob");

        service.processPacket(chat("bob", "{\"type\":0,\"text\":\"hi\"}", "1000"));
        // The exact same packet arrives twice, with the same server time of 1000, and must be
        // stored only once.
        service.processPacket(chat("bob", "{\"type\":0,\"text\":\"hi\"}", "1000"));
        service.processPacket(chat("eve", "{\"type\":0,\"text\":\"spam\"}", "1100"));
        // Lets the main-looper work that the packets posted finish before anything is read back.
        ShadowLooper.idleMainLooper();

        assertEquals(1, Wiire.chatHistorySQDataSource.getCursorForChat("bob").getCount());
        assertEquals(0, Wiire.chatHistorySQDataSource.getCursorForChat("eve").getCount());
        assertEquals("hi", Wiire.lastChatMessagesDataSource.get("bob").getBriefText());
        // bob's chat is the only pending one, since eve's message was never stored.
        assertEquals(1, Wiire.lastChatMessagesDataSource.getNumPending());
    }

    @Test
    public void aFailedUploadIsReportedToTheChatLikeAFailedSend() throws Exception {
        Wiire.chatHistorySQDataSource = null;
        Wiire.lastChatMessagesDataSource = null;
        WiireService service = Robolectric.buildService(WiireService.class).create().get();
        final List<android.os.Message> replies = new ArrayList<android.os.Message>();
        // Registering a reply Messenger is what lets the test see messages the service sends to
        // clients.
        android.os.Message register = android.os.Message.obtain(null, AbstractService.MSG_REGISTER_CLIENT);
        register.replyTo = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message msg) {
                // Copied because the looper recycles the original message once handleMessage
                // returns.
                replies.add(android.os.Message.obtain(msg));
            }
        });
        new Messenger(service.onBind(null)).send(register);
        ShadowLooper.idleMainLooper();

        Bundle messageData = new Bundle();
        messageData.putString("messageId", "7000");
        messageData.putString("to", "bob");
        Intent uploadDone = new Intent("upload-done");
        uploadDone.putExtra("messageData", messageData);
        uploadDone.putExtra("uploadSuccess", false);
        // The service listens for "upload-done" on the local broadcast manager, and uploadSuccess
        // false marks the upload as failed.
        LocalBroadcastManager.getInstance(service).sendBroadcast(uploadDone);
        ShadowLooper.idleMainLooper();

        android.os.Message reply = replies.get(replies.size() - 1);
        assertEquals(18, reply.what);
        assertEquals("7000", reply.getData().getString("messageId"));
        // The recipient given as "to" in the upload data comes back under "from" in the reply.
        assertEquals("bob", reply.getData().getString("from"));
    }

    /**
     * Reads the serialized outgoing queue straight from the service's file and returns the
     * statuses of its presence entries (action type 13) in queue order. It tries up to 101 reads,
     * 20 ms apart, which is roughly two seconds, and then throws.
     */
    private static List<Integer> queuedPresence(WiireService service) throws Exception {
        // A read may catch the file while another thread rewrites it: then it is read again.
        for (int attempt = 0; ; attempt++) {
            List<Integer> statuses = new ArrayList<Integer>();
            try (ObjectInputStream in = new ObjectInputStream(service.openFileInput("out_messages.ser"))) {
                for (Object element : (Queue<?>) in.readObject()) {
                    if (((MessageTO) element).getActionType() == 13) statuses.add(((MessageTO) element).getPresenceStatus());
                }
                return statuses;
            } catch (java.io.IOException halfWritten) {
                if (attempt == 100) throw halfWritten;
                Thread.sleep(20);
            }
        }
    }

    @Test
    public void leavingTheAppGoesIdleAfterTenSecondsAndOfflineAfterTheTriggerAndComingBackIsOpen() throws Exception {
        Wiire.chatHistorySQDataSource = null;
        Wiire.lastChatMessagesDataSource = null;
        WiireService service = Robolectric.buildService(WiireService.class).create().get();
        service.consumerManager.interrupt(false); // nothing sends, so updates stay queued

        // After message 11, ten seconds of main-looper time queue status 1. Another 180 minutes,
        // enough to reach the trigger, replace it with 0, and each time only one presence entry
        // stays queued.
        service.onReceiveMessage(android.os.Message.obtain(null, 11));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(java.util.Arrays.asList(1), queuedPresence(service));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(180));
        assertEquals(java.util.Arrays.asList(0), queuedPresence(service));

        // Message 12 queues status 2 at once, with no idling, and it replaces the queued 0.
        service.onReceiveMessage(android.os.Message.obtain(null, 12));
        assertEquals(java.util.Arrays.asList(2), queuedPresence(service));
    }
}
