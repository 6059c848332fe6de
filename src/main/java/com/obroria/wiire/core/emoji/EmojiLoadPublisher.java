/*
 * A static registry of observers, held through weak references, that reportUpdate notifies;
 * references that have been cleared are pruned during each notification.
 */
package com.obroria.wiire.core.emoji;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class EmojiLoadPublisher {

    public interface Observer {
        public void emojisUpdated();
    }

    private static final ArrayList<WeakReference<Observer>> observers = new ArrayList();

    public static void register(Observer observer) {
        synchronized (observers) {
            observers.add(new WeakReference(observer));
        }
    }

    public static void reportUpdate() {

        synchronized (observers) {
            // Walking backwards lets remove(i) drop dead entries without skipping the next one.
            // Callbacks run on the calling thread while the lock is held.
            for (int i = observers.size() - 1; i >= 0; i--) {
                Observer o = observers.get(i).get();
                if (o == null) {
                    observers.remove(i);
                } else {
                    o.emojisUpdated();
                }
            }
        }
    }
}
