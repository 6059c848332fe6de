package com.obroria.wiire.core.message;

/**
 * Provides API for receiving updates on change in the status of a message
 *
 */
public interface MessageStatusObserver {
    /**
     * Notification of when the status of a message has changed
     *
     * @param identifier the MessageMetaData identifier of the corresponding
     *                   message
     * @param status     the new status of the message, one of the MessageMetaData STATUS_ constants
     */
    void messageStatusUpdated(String identifier, int status);
}
