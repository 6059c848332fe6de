/*
 * Holds a pending-user count and pushes each new value to registered observers. Observers are held
 * only through weak references, so registering does not keep one alive. setPendingUsers stores the
 * value and then notifies, and references whose observer has been collected are dropped during
 * removal or notification.
 */
package com.obroria.jelly.chat.pager.pending;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class PendingsPublisher {
    private ArrayList<WeakReference<Observer>> observers = new ArrayList<>();

    public void addObserver(Observer observer) {
        // There is no duplicate check, so the same observer added twice is notified twice.
        this.observers.add(new WeakReference<Observer>(observer));
    }

    public void removeObserver(Observer observer) {
        // The loop walks backwards so that removing index i does not shift entries still to be
        // visited. It also prunes collected references and removes every copy of a duplicate.
        for (int i = this.observers.size() - 1; i >= 0; i--) {
            Observer o = this.observers.get(i).get();
            if (o == null || o == observer) {
                this.observers.remove(i);
            }
        }
    }

    public void reportToObservers() {
        for (int i = this.observers.size() - 1; i >= 0; i--) {
            Observer observer = this.observers.get(i).get();
            if (observer != null) {
                observer.pendingUsersUpdated(this.pendingUsers);
            } else {
                this.observers.remove(i);
            }
        }
    }


    private int pendingUsers;

    public int getPendingUsers() {
        return this.pendingUsers;
    }

    public void setPendingUsers(int pendingUsers) {
        this.pendingUsers = pendingUsers;
        // Observers are notified even when the new value equals the old one.
        this.reportToObservers();
    }

    public interface Observer {
        public void pendingUsersUpdated(int pendingUsers);
    }
}
