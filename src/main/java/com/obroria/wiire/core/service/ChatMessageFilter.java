package com.obroria.wiire.core.service;

import com.obroria.wiire.core.Wiire;

/**
 * This class is used by WiireService to aid in control of message reception. It can be extended to manage user black lists.
 */
public class ChatMessageFilter  {

    /**
     * Messages are ignored from users whom presenceStatusPublisher does not know as friends.
     */
    public boolean shouldIgnoreMessageFromUser(String fromUserID) {
        return !Wiire.presenceStatusPublisher.containsFriend(fromUserID);
    }
}
