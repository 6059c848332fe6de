/*
 * Keeps the current forum notification items and tells observers whenever they change. Observers
 * are held through weak references, so registering doesn't keep them alive. Each is called with a
 * null Observable and the item count as the argument. Callers may change the list returned by
 * getItems directly and then call update to notify.
 */
package com.obroria.jelly.forum.activity;

import com.obroria.jelly.forum.activity.items.NotificationItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Observer;

public class ForumNotificationsPublisher {
    private ArrayList<NotificationItem> notificationItems = new ArrayList<>();
    private ArrayList<WeakReference<Observer>> observers = new ArrayList<>();

    public void replaceAll(Collection<? extends NotificationItem> notifications) {
        this.notificationItems.clear();
        this.notificationItems.addAll(notifications);
        notifyObservers();
    }

    public void update() {
        notifyObservers();
    }

    public ArrayList<NotificationItem> getItems() {
        return notificationItems;
    }

    public int getNumItems() {
        return getItems().size();
    }

    public void addObserver(Observer observer) {
        // Identity comparison makes a repeated add of the same observer a no-op.
        for (WeakReference<Observer> weakObserver : observers) {
            if (weakObserver.get() == observer)
                return;
        }
        // Observer not already present, add to list
        observers.add(new WeakReference<>(observer));
    }

    private void notifyObservers() {
        // Walking backwards lets cleared references be removed without skipping the next entry.
        for (int i = observers.size()-1; i >= 0; i--) {
            Observer observer = observers.get(i).get();
            if (observer == null)
                observers.remove(i);
            else
                observer.update(null, notificationItems.size());
        }
    }
}
