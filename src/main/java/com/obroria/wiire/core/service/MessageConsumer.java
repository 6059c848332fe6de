/*
 * Drains a persistent queue of actions on one worker thread and carries each one out through the
 * XMPP client: chat messages, presence updates, friend requests, acknowledgements and roster
 * presence lookups. The loop peeks the head, executes it, and removes it only after success, so a
 * failing action stays at the head and is retried after the retry listener's backoff. The
 * constructor's queue validator shares the presence fields with the loop. addRetryStrategyListener
 * must be called before run starts, because every pass calls the listener.
 */
package com.obroria.wiire.core.service;

import android.util.Log;

import java.util.Collection;

import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.RosterPacket;
import org.jivesoftware.smack.sasl.SASLErrorException;

public class MessageConsumer implements Runnable {
    private static final String TAG = MessageConsumer.class.getSimpleName();

    public interface MessageConsumerResponseListener {
        void messageConsumed(MessageTO messageTO);
        void retrieveRosterEntryPresence(Presence presence);
    }

    /**
     * Receives the loop's outcomes: errorOccurred after a failed action (it may block to back
     * off), resetRetries after a successful one, and checkException after every pass with the
     * caught InterruptedException or null.
     */
    public interface RetryStrategyListener {
        void errorOccurred(Exception e);
        void resetRetries();
        void checkException(Throwable ex);
    }

    private RetryStrategyListener retryStrategyListener;
    private MessageConsumerResponseListener messageConsumerResponseListener;
    private XMPPClient xmppClient;
    private PersistentBlockingQueue<MessageTO> queue;

    /**
     * Most recent presence message offered to the queue, kept even if the validator rejected it,
     * so a newer one can remove it.
     */
    private MessageTO lastPresenceStatusMessage;
    /**
     * Status of the last presence update that ran without error; -1 until one succeeds, so the
     * first update is not filtered unless its status is -1.
     */
    private int lastPresenceStatusSuccessfullySent = -1;

    /**
     * Set by each RETRIEVE_ENTIRE_ROSTER_PRESENCE action; null until one runs.
     */
    private Collection<RosterEntry> rosterEntries;

    public Collection<RosterEntry> getRosterEntries() {
        return rosterEntries;
    }

    public MessageConsumer(XMPPClient xmppClient, PersistentBlockingQueue<MessageTO> queue, MessageConsumerResponseListener messageConsumerResponseListener) {
        this.xmppClient = xmppClient;
        this.queue = queue;
        this.messageConsumerResponseListener = messageConsumerResponseListener;

        this.queue.setValidator(new PersistentBlockingQueue.PutElementValidator<MessageTO>() {
            @Override
            public boolean shouldAddElement(PersistentBlockingQueue<MessageTO> queue, MessageTO messageTO) {
                // Keeps at most one presence update pending: statuses 1 then 2 queued before the
                // loop reaches them leave only 2, and if 2 was already sent it is not queued at
                // all. remove matches by equals, which MessageTO does not override, so only this
                // exact object is removed.
                if(messageTO.getActionType() == ActionType.SET_PRESENCE_STATUS) {
                    if (lastPresenceStatusMessage != null) {
                        queue.remove(lastPresenceStatusMessage);
                    }

                    lastPresenceStatusMessage = messageTO;

                    if(messageTO.getPresenceStatus() == lastPresenceStatusSuccessfullySent)
                        return false;
                }
                return true;
            }
        });
    }

    public void run() {
        MessageTO s = null;
        InterruptedException interrupt = null;
        // Runs until the thread is interrupted; peek blocks while the queue is empty.
        while(!Thread.currentThread().isInterrupted()) {
            try {
                s = queue.peek();
                executeTask(s);
                // Removes this message itself, since a newer presence update may already have dropped it.
                queue.remove(s);
                if(s.getActionType() == ActionType.SET_PRESENCE_STATUS) {
                    lastPresenceStatusSuccessfullySent = s.getPresenceStatus();
                }
            } catch (InterruptedException ex) {
                interrupt = ex;
                Thread.currentThread().interrupt();
            } catch (SASLErrorException ex) {
                try {
                    //Let's remove the message as a failed one if authentication failed
                    queue.remove(s);
                    xmppClient.disconnect(false);
                    retryStrategyListener.errorOccurred(ex);
                } catch (Exception e) {}
            } catch (SmackException.AlreadyLoggedInException ex) {
                queue.remove(s);
            } catch(Exception ex) {
                retryStrategyListener.errorOccurred(ex);
            } finally {
                // interrupt is non-null only after an InterruptedException in this pass, and is
                // cleared so the next pass starts fresh.
                retryStrategyListener.checkException(interrupt);
                interrupt = null;
            }
        }
    }

    /**
     * Dispatches on the int action type; an unknown type does nothing but still counts as a
     * success.
     */
    private void executeTask(MessageTO message) throws Exception {
        if (message != null) {
            Log.i(TAG, "Message: " + message + " - " + message.getActionType());
            if(message.getActionType() == ActionType.SEND_MESSAGE) {
                xmppClient.sendMessage(message.getId(), message.getTo(), message.getBody());
                messageConsumerResponseListener.messageConsumed(message);
            } else if(message.getActionType() == ActionType.SET_PRESENCE_STATUS) {
                xmppClient.sendPresenceStatusUpdate(message.getPresenceStatus());
            } else if(message.getActionType() == ActionType.RETRIEVE_ENTIRE_ROSTER_PRESENCE) {
                Presence presence;
                // The roster is kept for getRosterEntries, and presence is reported only for
                // entries with a mutual (both) subscription.
                rosterEntries = xmppClient.retrieveEntireRoster();
                for (RosterEntry groupRosterEntry : rosterEntries) {
                    if(groupRosterEntry.getType() == RosterPacket.ItemType.both) {
                        presence = xmppClient.getPresence(groupRosterEntry);
                        messageConsumerResponseListener.retrieveRosterEntryPresence(presence);
                    }
                }
            } else if(message.getActionType() == ActionType.REQUEST_FRIENDSHIP) {
                xmppClient.sendFriendRequest(message.getTo(), Presence.Type.subscribe);
            } else if(message.getActionType() == ActionType.DENY_FRIENDSHIP) {
                xmppClient.sendFriendRequest(message.getTo(), Presence.Type.unsubscribe);
            } else if(message.getActionType() == ActionType.ACKNOWLEDGE_RECEIVED) {
                xmppClient.sendAckReceived(message.getId(), message.getTo(), message.getToken());
            }

            // Reached only when the action did not throw, so each success resets the backoff.
            retryStrategyListener.resetRetries();
        }
    }

    public void addRetryStrategyListener(RetryStrategyListener listener) {
        retryStrategyListener = listener;
    }

    public int getLastPresenceStatusSuccessfullySent() {
        return lastPresenceStatusSuccessfullySent;
    }

    public void setLastPresenceStatusSuccessfullySent(int lastPresenceStatusSuccessfullySent) {
        this.lastPresenceStatusSuccessfullySent = lastPresenceStatusSuccessfullySent;
    }
}
