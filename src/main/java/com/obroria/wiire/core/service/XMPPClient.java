/*
 * Wraps one Smack TCP connection to the chat server for the service: getConnection opens it lazily
 * through openConnection or reconnects it, and every login, send and roster call goes through
 * getConnection. openConnection builds the configuration from fixed debug values or the stored
 * JSON config. It attaches the service as connection, message and roster listener. It also adds
 * its own presence listener that answers subscription requests, because the roster is set to
 * manual mode. The connection field is shared state guarded by the instance lock, which the
 * presence listener also takes; disconnect drops it so the next getConnection opens a fresh one.
 */
package com.obroria.wiire.core.service;

import android.util.Log;

import com.obroria.wiire.core.Wiire;

import java.io.IOException;
import java.util.Collection;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.SmackAndroid;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.RosterPacket;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionCancelReconnectionOnDisconnect;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.receipts.DeliveryReceipt;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;
import org.jivesoftware.smackx.receipts.DeliveryReceiptRequest;

/**
 * This class is responsible for handling all communication between
 * the Android app and the server.
 */
public class XMPPClient {
    private static final String TAG = XMPPClient.class.getSimpleName();

    /**
     * Android service that receives connection, message and roster events and is asked to validate
     * and announce friendships; disconnectAndClean sets it to null.
     */
    private WiireService service;
    /**
     * Kept in a field so disconnect(true) can remove the same listener instance that
     * openConnection added.
     */
    private PacketListener packetListener;
    /**
     * Null before the first getConnection and after any disconnect; read and written only under
     * this object's lock.
     */
    private XMPPTCPConnectionCancelReconnectionOnDisconnect connection;

    public XMPPClient(WiireService service) {
        this.service = service;
    }

    /**
     * Gets the connection of the XMPPClient. The connection will be established on the first call.
     */
    public synchronized XMPPConnection getConnection() throws XMPPException, IOException, SmackException {
        // A null field means no connection was opened yet or disconnect dropped the last one, so
        // the full setup with listeners and providers runs again.
        if(connection == null) {
            connection = openConnection();
            Log.i(TAG, "Connection established. (Opened)");
        } else if(!connection.isConnected()) {
            // An existing but disconnected object keeps its listeners, so only connect is
            // repeated; exceptions from it reach the caller.
            connection.connect();
            Log.i(TAG, "Reconnecting.");
        }
        return connection;
    }

    /**
     * Establishes and returns a connection
     */
    private XMPPTCPConnectionCancelReconnectionOnDisconnect openConnection() throws IOException, XMPPException, SmackException {

        // SmackAndroid is initialised with the application context on every open, before the
        // configuration is built.
        SmackAndroid.init(service.getApplicationContext());

        // Debug builds use a fixed host and port; otherwise optString and optInt read the config,
        // so a missing key gives an empty host or port 0.
        final String host = Wiire.DEBUG ? "192.168.0.39" : Wiire.config.getJSON().optString("xmpp_host");
        final int port = Wiire.DEBUG ? 5222 : Wiire.config.getJSON().optInt("xmpp_port");
        // The XMPP service name comes from getService, which in release builds returns the same
        // config value as the host.
        ConnectionConfiguration config = new ConnectionConfiguration(host, port, getService());
        config.setDebuggerEnabled(Wiire.DEBUG);
        // Debug builds connect without TLS and with the Smack debugger on; release builds require
        // TLS.
        config.setSecurityMode(Wiire.DEBUG ? ConnectionConfiguration.SecurityMode.disabled : ConnectionConfiguration.SecurityMode.required);

        // This local shadows the field; the field is only assigned when getConnection stores the
        // returned object.
        XMPPTCPConnectionCancelReconnectionOnDisconnect connection = new XMPPTCPConnectionCancelReconnectionOnDisconnect(config);
        // The type filter passes every Message packet to the service; the service also receives
        // connection state events.
        connection.addConnectionListener(service);
        connection.addPacketListener(service, new PacketTypeFilter(Message.class));

        // Runs only for the four subscription presence types the filter below lets through; other
        // presence and message packets never reach it.
        packetListener = new PacketListener() {
            @Override
            public void processPacket(Packet packet) throws SmackException.NotConnectedException {
                // Takes the same lock as getConnection and disconnect, so presence handling can't
                // interleave with opening or dropping the connection, and the null check sees a
                // settled field.
                synchronized (XMPPClient.this) {
                if(packet instanceof Presence && XMPPClient.this.connection != null) {
                    try {
                        final Presence presence = (Presence) packet;
                        // The sender is normalised to a full JID so roster lookups and replies use
                        // one form; parseName below passes only its local part to the service.
                        final String userJID = getUserJID(presence.getFrom());

                        // A subscribe is accepted only when the service approves the local name;
                        // otherwise it is left unanswered.
                        if (Presence.Type.subscribe.equals(presence.getType())) { // New friend request
                            if (service.validateFriendship(StringUtils.parseName(userJID))) {
                                // Approves their subscription to our presence first.
                                sendFriendRequest(userJID, Presence.Type.subscribed);

                                // If we don't yet see their presence (no roster entry, or type
                                // none or from), a subscribe goes back and the user is notified;
                                // for example type from means they see us but we don't see them,
                                // while to or both skips this.
                                if (!getConnection().getRoster().contains(userJID)
                                        || getConnection().getRoster().getEntry(userJID).getType() == RosterPacket.ItemType.none
                                        || getConnection().getRoster().getEntry(userJID).getType() == RosterPacket.ItemType.from) {
                                    sendFriendRequest(userJID, Presence.Type.subscribe);
                                    service.showNewFriendNotification(StringUtils.parseName(userJID));
                                }
                            }
                        } else if (Presence.Type.subscribed.equals(presence.getType())) {
                            Log.i(TAG, String.format("'%1$s' is your friend now.", userJID));
                        } else if (Presence.Type.unsubscribe.equals(presence.getType())) {
                            // An unsubscribe is always acknowledged; if we still see their
                            // presence (type to or both) we cancel our side too, and the friend is
                            // removed in every case.
                            sendFriendRequest(userJID, Presence.Type.unsubscribed);

                            if (getConnection().getRoster().contains(userJID)
                                    && (getConnection().getRoster().getEntry(userJID).getType() == RosterPacket.ItemType.to
                                    || getConnection().getRoster().getEntry(userJID).getType() == RosterPacket.ItemType.both)) {
                                sendFriendRequest(userJID, Presence.Type.unsubscribe);
                            }
                            service.removeFriend(StringUtils.parseName(userJID));
                        } else if (Presence.Type.unsubscribed.equals(presence.getType())) {
                            Log.i(TAG, String.format("'%1$s' is NOT your friend now.", userJID));
                        }
                    } catch (SmackException e) {
                        Log.e(TAG, "Error", e);
                    } catch (IOException e) {
                        Log.e(TAG, "Error", e);
                    } catch (XMPPException e) {
                        Log.e(TAG, "Error", e);
                    }
                }
                }
            }
        };
        // Accepts only Presence packets of type subscribe, subscribed, unsubscribe or
        // unsubscribed; any other packet returns false.
        connection.addPacketListener(packetListener, new PacketFilter() {
            @Override
            public boolean accept(Packet packet) {
                if(packet instanceof Presence) {
                    final Presence presence = (Presence)packet;
                    return  (Presence.Type.subscribe.equals(presence.getType())
                            || Presence.Type.subscribed.equals(presence.getType())
                            || Presence.Type.unsubscribe.equals(presence.getType())
                            || Presence.Type.unsubscribed.equals(presence.getType()));
                }
                return false;
            }
        });

        // Roster Setup
        connection.getRoster().setSubscriptionMode(Roster.SubscriptionMode.manual);
        // With the roster in manual subscription mode, set on the line above, incoming subscribe
        // requests are left to the presence listener; the service also gets roster change events.
        connection.getRoster().addRosterListener(service);

        // Ack Delivery Receipts
        ProviderManager.addExtensionProvider("received", "urn:xmpp:receipts", new DeliveryReceipt.Provider());
        // ProviderManager registrations are global, so each open re-registers them; they let
        // receipt, receipt request and server timestamp elements be parsed into extensions.
        ProviderManager.addExtensionProvider("request", new DeliveryReceiptRequest().getNamespace(), new DeliveryReceiptRequest.Provider());

        // Auto receipts make Smack answer incoming receipt requests on this connection without app
        // code.
        DeliveryReceiptManager.getInstanceFor(connection).enableAutoReceipts();

        // Server timestamp
        ProviderManager.addExtensionProvider("data", "jabber:client", new ServerTimeProvider.Provider());

        // Connect failures are only printed; the unconnected object is still returned and stored,
        // and the next getConnection call retries connect on it.
        try {
            connection.connect();
        } catch (XMPPException e) {
            e.printStackTrace();
        } catch (SmackException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return connection;
    }

    public synchronized boolean isConnected() {
        // Returns false when no connection exists, so callers such as sendFriendRequest can check
        // state without opening one.
        return this.connection != null && this.connection.isConnected();
    }

    public synchronized boolean isAuthenticated() {
        return this.isConnected() && this.connection.isAuthenticated();
    }

    private String getService() {
        // Service name used to build JIDs: fixed in debug builds, the configured host otherwise.
        return Wiire.DEBUG ? "xmpp-dev.example" : Wiire.config.getJSON().optString("xmpp_host");
    }

    private String getUserJID(String userJID) {
        // A bare name gets '@' and the service name appended, so 'alice' becomes 'alice@' plus the
        // service; any string already containing the service name is kept as is, resource part
        // included.
        if(!userJID.contains(getService()))
            userJID = userJID + "@" + getService();
        return userJID;
    }

    /**
     * Completely disconnects from the server and frees all resources.
     */
    public synchronized void disconnectAndClean() throws SmackException.NotConnectedException {
        // Disconnect runs first, while service is still set, so the listeners registered as
        // service can be removed.
        disconnect(true);
        // openConnection dereferences service, so getConnection must not be called on this
        // instance afterwards.
        this.service = null;
        this.connection = null;
    }

    /**
     * Disconnects from the server
     *
     * @param close True if the client should close the connection completely
     */
    public synchronized void disconnect(boolean close) throws SmackException.NotConnectedException
    {
        Log.i(TAG, "Disconnecting. " + close);
        // A full close also clears the global username that login set.
        if(close)
            Wiire.username = "";

        // With no connection nothing is sent, but the field is reset either way.
        if(this.connection != null) {
            this.connection.disconnect(close);
            // Listeners are removed only on a full close; after a partial disconnect the old
            // object keeps them but is no longer referenced.
            if(close) {
                this.connection.removeConnectionListener(this.service);
                this.connection.removePacketListener(this.service);
                this.connection.removePacketListener(this.packetListener);
                this.connection.getRoster().removeRosterListener(this.service);
            }
        }
        // Dropping the reference makes the next getConnection build a new connection instead of
        // reconnecting this one.
        this.connection = null;
    }

    /**
     * Authenticates the user with the server.
     */
    public void login(String username, String password) throws XMPPException, IOException, SmackException
    {
        // The global username is set before the login attempt, so it stays set even if login
        // throws.
        Wiire.username = username;

        // getConnection opens or reconnects as needed before the credentials are sent.
        getConnection().login(username, password);

        Log.i(TAG, String.format("Login credentials { username: %1$s }", username));
        Log.i(TAG, "Login successful.");
    }

    /**
     * Sends a message to the server and to the intended recipient.
     */
    public void sendMessage(String id, String recipient, String msg) throws XMPPException, IOException, SmackException {
        final Message message = new Message();
        message.setType(Message.Type.chat);
        // The caller's id becomes the packet id that delivery receipts refer back to, so it should
        // be unique per message.
        message.setPacketID(id);
        message.setTo(getUserJID(recipient));
        message.setBody(msg);

        // Adds the receipt request extension, so a recipient that supports receipts can answer
        // with one naming this id.
        DeliveryReceiptManager.addDeliveryReceiptRequest(message);

        getConnection().sendPacket(message);
        Log.i(TAG, "Sending message: " + id);
    }

    public void sendAckReceived(String id, String recipient, String idToAck) throws XMPPException, IOException, SmackException {
        final Message message = new Message();
        message.setPacketID(id);
        message.setTo(getUserJID(recipient));

        // No type or body is set; the message carries only an AckReceivedProvider extension built
        // from idToAck.
        message.addExtension(new AckReceivedProvider(idToAck));

        getConnection().sendPacket(message);
    }

    /**
     * Will send a presence status update with the provided status number to the server.
     */
    public void sendPresenceStatusUpdate(int status) throws XMPPException, IOException, SmackException {
        Presence presence = new Presence(Presence.Type.available);
        try {
            // The status number is sent as its decimal string, so 3 becomes "3".
            presence.setStatus("" + status);
            getConnection().sendPacket(presence);
        } catch (SmackException.ConnectionException e) {
            throw e;
        } catch (SmackException e) {
            e.printStackTrace();
        }
    }

    /**
     * Retrieves and returns the entire Roster from the server.
     */
    public Collection <RosterEntry> retrieveEntireRoster() throws XMPPException, IOException, SmackException {
        // May open or reconnect the connection before reading the roster.
        Roster roster = getConnection().getRoster();
        return roster.getEntries();
    }

    public Presence getPresence(RosterEntry user) throws XMPPException, IOException, SmackException {
        // Uses the entry's user address as the lookup key.
        return getConnection().getRoster().getPresence(user.getUser());
    }

    /**
     * Used to make friend requests (or to respond to them) to other users.
     */
    public void sendFriendRequest(String recipient, Presence.Type type) throws SmackException, IOException, XMPPException {
        // Returns without sending when not authenticated, so replies from the presence listener
        // are dropped rather than thrown in that state.
        if(!isAuthenticated())
            return;

        Presence response = new Presence(type);
        // The recipient may be a bare name or a full JID; getUserJID normalises it.
        response.setTo(getUserJID(recipient));
        getConnection().sendPacket(response);
    }
}
