/*
 * Checks that a deliberate disconnect switches off reconnection in the connection's configuration,
 * whichever argument disconnect gets.
 */
package org.jivesoftware.smack.tcp;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class XMPPTCPConnectionCancelReconnectionOnDisconnectTest {

    @Test
    public void aDeliberateDisconnectStopsAutomaticReconnectionEvenWhenAlreadyDown() throws Exception {
        // Each pass builds its own configuration and a connection that is never connected, so
        // disconnect meets a connection that is already down.
        for (boolean close : new boolean[]{true, false}) {
            ConnectionConfiguration config = new ConnectionConfiguration("localhost", 5222, "localhost");
            XMPPTCPConnectionCancelReconnectionOnDisconnect connection = new XMPPTCPConnectionCancelReconnectionOnDisconnect(config);
            assertTrue(config.isReconnectionAllowed());

            connection.disconnect(close);

            assertFalse(config.isReconnectionAllowed());
            assertFalse(connection.isConnected());
        }
    }
}
