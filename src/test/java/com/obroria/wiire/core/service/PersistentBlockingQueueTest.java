/*
 * Tests PersistentBlockingQueue's backing file. Each call to open() builds a new queue on the same
 * "out_messages.ser" file, which stands in for a restart. The validator accepts every element, so
 * only persistence is tested, with no filtering of what is put.
 */
package com.obroria.wiire.core.service;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PersistentBlockingQueueTest {

    private static PersistentBlockingQueue<String> open() {
        Context context = RuntimeEnvironment.getApplication();
        PersistentBlockingQueue<String> queue = new PersistentBlockingQueue<String>(context, "out_messages.ser");
        // Accepting everything here means a put never drops an element, so the checks below depend
        // only on what reaches the file.
        queue.setValidator(new PersistentBlockingQueue.PutElementValidator<String>() {
            @Override
            public boolean shouldAddElement(PersistentBlockingQueue<String> currentQueue, String newElement) {
                return true;
            }
        });
        return queue;
    }

    @Test
    public void queuedMessagesSurviveARestartInOrderAndOnlyUntilRemoved() throws Exception {
        PersistentBlockingQueue<String> queue = open();
        queue.put("first");
        queue.put("second");

        PersistentBlockingQueue<String> restarted = open();
        assertEquals("first", restarted.peek());
        // remove is written through to the file, so the next queue opened on it starts at
        // "second".
        restarted.remove();

        assertEquals("second", open().peek());
    }

    @Test
    public void aClearedQueueStaysEmptyAfterARestart() throws Exception {
        PersistentBlockingQueue<String> queue = open();
        queue.put("before logout");
        // clear empties the file too, so after the restart "before logout" does not come back
        // ahead of the new element.
        queue.clear();

        PersistentBlockingQueue<String> restarted = open();
        restarted.put("after login");
        assertEquals("after login", restarted.peek());
    }
}
