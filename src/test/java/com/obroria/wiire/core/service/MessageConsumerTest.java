package com.obroria.wiire.core.service;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        MessageConsumer consumer = new MessageConsumer(null, queue, null);
        MessageTO text = new MessageTO();
        text.setActionType(2);

        queue.put(presence(1));
        queue.put(text);
        queue.put(presence(2));

        assertEquals(2, queue.peek().getActionType());
        queue.remove();
        assertEquals(2, queue.peek().getPresenceStatus());
        queue.remove();

        consumer.setLastPresenceStatusSuccessfullySent(0);
        queue.put(presence(0));
        queue.put(text);
        assertEquals(2, queue.peek().getActionType());
    }
}
