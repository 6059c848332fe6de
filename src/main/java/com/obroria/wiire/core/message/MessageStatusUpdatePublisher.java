package com.obroria.wiire.core.message;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Utility for observing and publishing the Status message updates of messages
 *
 */
public class MessageStatusUpdatePublisher {

    /**
     * Weak references keep registration from holding an observer in memory. Entries whose observer
     * has been collected are dropped at the next publish.
     */
    private ArrayList<WeakReference<MessageStatusObserver>> observers = new ArrayList<WeakReference<MessageStatusObserver>>();

    /**
     * Registers an observer to receive message updates
     *
     */
    public synchronized void register(MessageStatusObserver observer) {
        observers.add(new WeakReference<MessageStatusObserver>(observer));
    }

    /**
     * Unregesters an observer from receiving future updates when the message
     * status changes.
     */
    public synchronized void unregister(MessageStatusObserver observer) {
        // Walks backwards so removing index i does not shift entries still to be visited. Matching
        // is by identity, and every entry for this observer is removed.
        for (int i = observers.size() - 1; i >= 0; i--) {
            if (observers.get(i).get() == observer) {
                observers.remove(i);
            }
        }
    }

    /**
     * Observers are called while holding the lock, so a callback that blocks on another thread
     * using this publisher can stall it.
     */
    public synchronized void messageStatusChanged(String identifier, int status) {
        for (int i = observers.size() - 1; i >= 0; i--) {
            MessageStatusObserver observer = observers.get(i).get();
            if (observer == null) {
                observers.remove(i);
            } else {
                observer.messageStatusUpdated(identifier, status);
            }
        }
    }

}
