/*
 * Integer codes for a contact's presence, from CLOSE through IDLE to OPEN.
 */
package com.obroria.wiire.core.presence;

/**
 * Status constants.
 */
public class PresenceStatus {
    public final static int CLOSE = 0;
    public final static int IDLE = 1;
    public final static int OPEN = 2;
}
