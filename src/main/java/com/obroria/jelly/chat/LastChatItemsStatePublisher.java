/*
 * Registration point for observers of last-chat-items update notifications.
 */
package com.obroria.jelly.chat;

public interface LastChatItemsStatePublisher {

    void addObserver(LastChatItemsStateObserver observer);

}
