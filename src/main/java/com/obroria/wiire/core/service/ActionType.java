/*
 * Integer codes carried in Message.what between the activities and WiireService. BaseActivity
 * sends the codes in the first group. Codes are matched by value, so each must stay distinct, even
 * though the numbering has gaps.
 */
package com.obroria.wiire.core.service;

/**
 * Defines the possible message types used to send/receive messages between the WiireService and the activities.
 */
public class ActionType {
    public static final int SEND_MESSAGE = 2;
    public static final int REMOVE_PENDING_LAST_CHAT_MESSAGE = 4;
    public static final int UPDATE_LAST_CHAT_MESSAGES = 5;
    public static final int START_PRESENCE_STATUS_TIMERS = 11;
    public static final int STOP_PRESENCE_STATUS_TIMERS = 12;
    public static final int SET_PRESENCE_STATUS = 13;
    public static final int RETRIEVE_ENTIRE_ROSTER_PRESENCE = 14;
    public static final int REQUEST_FRIENDSHIP = 15;
    public static final int DENY_FRIENDSHIP = 16;
    public static final int ACKNOWLEDGE_RECEIVED = 17;

    public static final int RECEIVE_MESSAGE = 3;
    public static final int MESSAGE_SENT = 7;
    public static final int MESSAGE_ACKNOWLEDGED = 8;
    public static final int MESSAGE_FAILED = 18;
}
