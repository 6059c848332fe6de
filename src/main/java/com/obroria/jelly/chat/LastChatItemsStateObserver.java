/*
 * Callback notified when the latest chat items have been updated.
 */
package com.obroria.jelly.chat;

public interface LastChatItemsStateObserver {

    void lastChatItemsUpdated();
}
