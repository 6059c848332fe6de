/*
 * Tests the presence handling a MessageConsumer applies to its outgoing queue. Once a consumer is
 * built on a queue, putting a presence update (action type 13) drops any older one still queued
 * and adds the new one at the end. An update equal to the last one sent is not queued at all. The
 * second test runs the consumer on the test thread with a stub client that interrupts the thread
 * to end the run.
 */
package com.obroria.wiire.core.service;

import android.app.Application;

import org.jivesoftware.smack.packet.Presence;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MessageConsumerTest {

    private static MessageTO presence(int status) {
        MessageTO messageTO = new MessageTO();
        messageTO.setActionType(13);
        messageTO.setPresenceStatus(status);
        return messageTO;
    }

    @Test
    public void onlyTheNewestPresenceUpdateStaysQueuedAndTheLastSentOneIsNotQueuedAgain() throws Exception {
        PersistentBlockingQueue<MessageTO> queue = new PersistentBlockingQueue<MessageTO>(RuntimeEnvironment.getApplication(), "consumer_test.ser");
        // The client and listener are null because this test only uses the queue rules the
        // consumer brings.
        MessageConsumer consumer = new MessageConsumer(null, queue, null);
        MessageTO text = new MessageTO();
        text.setActionType(2);

        queue.put(presence(1));
        queue.put(text);
        // The queue now holds the text and then presence 2: presence 1 was dropped when presence 2
        // arrived.
        queue.put(presence(2));

        assertEquals(2, queue.peek().getActionType());
        queue.remove();
        assertEquals(2, queue.peek().getPresenceStatus());
        queue.remove();

        // Once 0 is recorded as the last status sent, another update with 0 is not queued, so the
        // text is at the head.
        consumer.setLastPresenceStatusSuccessfullySent(0);
        queue.put(presence(0));
        queue.put(text);
        assertEquals(2, queue.peek().getActionType());
    }

    @Test
    public void aTextQueuedBehindAReplacedPresenceUpdateIsStillSent() throws Exception {
        final PersistentBlockingQueue<MessageTO> queue = new PersistentBlockingQueue<MessageTO>(RuntimeEnvironment.getApplication(), "consumer_replaced_test.ser");
        final List<String> sent = new ArrayList<String>();
        // A newer presence update arrives while the first one is being sent. The consumer runs on
        // this thread and each send of the newer update or of the text ends it.
        XMPPClient client = new XMPPClient(null) {
            @Override
            public void sendPresenceStatusUpdate(int status) {
                sent.add("presence " + status);
                if (status == 1) {
                    try {
                        queue.put(presence(2));
                    } catch (InterruptedException e) {
                        throw new IllegalStateException(e);
                    }
                } else {
                    // Any other status, such as the newer update if it were sent first, ends the
                    // run.
                    Thread.currentThread().interrupt();
                }
            }

            @Override
            public void sendMessage(String id, String recipient, String msg) {
                sent.add(msg);
                // Interrupting after the text ends the run, which is what lets run() return to the
                // test.
                Thread.currentThread().interrupt();
            }
        };
        MessageConsumer consumer = new MessageConsumer(client, queue, new MessageConsumer.MessageConsumerResponseListener() {
            @Override
            public void messageConsumed(MessageTO messageTO) {
            }

            @Override
            public void retrieveRosterEntryPresence(Presence presence) {
            }
        });
        // run() may report errors and retries, so empty listeners give those calls somewhere to
        // land.
        consumer.addRetryStrategyListener(new MessageConsumer.RetryStrategyListener() {
            @Override
            public void errorOccurred(Exception e) {
            }

            @Override
            public void resetRetries() {
            }

            @Override
            public void checkException(Throwable ex) {
            }
        });
        MessageTO text = new MessageTO();
        text.setActionType(2);
        text.setBody("hello");

        queue.put(presence(1));
        queue.put(text);
        try {
            consumer.run();
        } finally {
            // Clears the interrupt flag so that it does not leak into later work on this thread.
            Thread.interrupted();
        }

        assertEquals("[presence 1, hello]", sent.toString());
    }
}
