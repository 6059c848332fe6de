package org.jivesoftware.smack.tcp;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.SmackException;

/**
 * An XMPPTCPConnection whose deliberate disconnect also stops Smack's automatic reconnection.
 * Smack's own disconnect does nothing on a connection that is already down, so a
 * ReconnectionManager that is retrying after a connection error would reconnect it later.
 */
public class XMPPTCPConnectionCancelReconnectionOnDisconnect extends XMPPTCPConnection {

    public XMPPTCPConnectionCancelReconnectionOnDisconnect(ConnectionConfiguration config) {
        super(config);
    }

    /**
     * @param close True to close the session completely (unavailable presence, closed listeners
     *              told), false to just drop the stream.
     */
    public void disconnect(boolean close) throws SmackException.NotConnectedException {
        // ReconnectionManager checks this before every attempt.
        getConfiguration().setReconnectionAllowed(false);
        if (close) {
            disconnect();
        } else {
            shutdown();
        }
    }
}
