/*
 * Holds the app-wide notification list and notifies java.util.Observer instances after each
 * change. When the app's fetcher reports more pages, a NotificationItemLoading placeholder is
 * appended after the items. addNextPage strips placeholders first, so at most one stays at the
 * end. Observers recount pending items through getNumPendingItems.
 */
package com.obroria.hurly.core.history;

import com.obroria.hurly.core.Hurly;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Observable;

public class NotificationsPublisher extends Observable {
    private ArrayList<NotificationItem> notificationItems = new ArrayList<NotificationItem>();

    public NotificationsPublisher() {
    }

    public void replaceAll(Collection<? extends NotificationItem> collection) {
        notificationItems.clear();
        for (NotificationItem item : collection) {
            notificationItems.add(item);
        }
        // Reads the fetcher's hasMore, which fetch updates before calling its listener.
        if (Hurly.notificationsFetcher.isHasMore()) {
            notificationItems.add(new NotificationItemLoading());
        }
        // Observable.notifyObservers does nothing unless setChanged was called first.
        setChanged();
        notifyObservers();
    }

    public void addNextPage(Collection<? extends NotificationItem> collection) {
        // Removing through the iterator avoids ConcurrentModificationException while scanning.
        Iterator<NotificationItem> iterator = notificationItems.iterator();
        while (iterator.hasNext()) {
            if (iterator.next() instanceof NotificationItemLoading) {
                iterator.remove();
            }
        }
        for (NotificationItem item : collection) {
            notificationItems.add(item);
        }
        if (Hurly.notificationsFetcher.isHasMore()) {
            notificationItems.add(new NotificationItemLoading());
        }
        setChanged();
        notifyObservers();
    }


    /**
     * Broadcasts after items were changed in place, as NotificationsConsumer does with consume
     * statuses.
     */
    public void update() {
        setChanged();
        notifyObservers();
    }

    /**
     * Returns the live list rather than a copy; edits through it do not notify observers.
     */
    public ArrayList<NotificationItem> getItems() {
        return notificationItems;
    }

    /**
     * Counts only STATUS_NEW items and skips placeholders.
     */
    public int getNumPendingItems() {
        int result = 0;
        for (NotificationItem feedItem : notificationItems) {
            if (!(feedItem instanceof NotificationItemLoading)) {
                if (feedItem.getConsumeStatus() == NotificationItem.STATUS_NEW) {
                    result++;
                }
            }
        }
        return result;
    }

    public void clean() {
        notificationItems.clear();
        setChanged();
        notifyObservers();
    }
}
