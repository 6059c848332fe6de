/*
 * Runs the background chat service that links an XMPP connection to local chat storage and to the
 * app through posted messages. Outgoing requests from the app and from the service itself become
 * MessageTO objects in a persistent queue, which a MessageConsumer drains on a thread run by
 * MessageConsumerManager and confirms back through messageConsumed. Incoming packets arrive at
 * processPacket, where delivery receipts update stored message status and chat payloads are
 * decoded, deduplicated by per-sender timestamp, saved, and forwarded. Presence changes are
 * published through Wiire.presenceStatusPublisher, and own-presence downgrades are timed with
 * Runnables posted to Wiire.handler. Chat item types other than text are parsed, summarised and
 * notified by ChatAddon instances.
 */
package com.obroria.wiire.core.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;
import android.util.Log;

import com.obroria.wiire.core.Wiire;
import com.obroria.wiire.core.addon.ChatAddon;
import com.obroria.wiire.core.addon.ChatAddonNotificationHelper;
import com.obroria.wiire.core.addon.ChatAddonsProvider;
import com.obroria.wiire.core.addon.CoreAddonsProvider;
import com.obroria.wiire.core.alarmcheck.AlarmCheckHelper;
import com.obroria.wiire.core.chatitem.BaseChatItem;
import com.obroria.wiire.core.chatitem.ChatItem;
import com.obroria.wiire.core.chatitem.ChatItemType;
import com.obroria.wiire.core.chatitem.text.ChatItemText;
import com.obroria.wiire.core.history.BriefChatItem;
import com.obroria.wiire.core.history.LastChatMessagesSQDataSource;
import com.obroria.wiire.core.message.MessageMetaData;
import com.obroria.wiire.core.presence.PresenceStatus;

import java.util.Collection;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.RosterListener;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.receipts.DeliveryReceipt;
import org.json.JSONException;
import org.json.JSONObject;

public class WiireService extends AbstractService
		implements PacketListener, RosterListener, MessageConsumer.MessageConsumerResponseListener, ChatAddonNotificationHelper, ConnectionListener {

	private static final String TAG = "WiireService";
	public static NotificationBlocker notificationBlocker;
	/**
	 * Minutes of inactivity before the CLOSE presence is sent; the default 180 gives a delay of
	 * 180 * 60 * 1000 = 10,800,000 ms, and the getter below is overridable.
	 */
	protected int offline_tigger_minutes = 180;

	protected int getOffline_tigger_minutes() {
		return offline_tigger_minutes;
	}

	public interface NotificationBlocker {
		boolean shouldBlockNotification(String username);
	}

	protected XMPPClient xmppClient;

	protected MessageConsumerManager consumerManager;

	protected MessageConsumer messageConsumer;
	protected ChatMessageFilter chatMessageFilter;
	protected PersistentBlockingQueue<MessageTO> messageQueue;
	private LastChatMessagesSQDataSource lastChatMessagesSQDataSource;
	private ChatAddon[] addons;
	private BroadcastReceiver uploadReceiver;
	/**
	 * Both presence runnables are kept as fields so that the same instances posted to
	 * Wiire.handler can later be cancelled with removeCallbacks.
	 */
	private Runnable runnableIdle = new Runnable() {
		@Override
		public void run() {
			sendPresenceStatusUpdate(PresenceStatus.IDLE);
		}
	};
	private Runnable runnableClose = new Runnable() {
		@Override
		public void run() {
			sendPresenceStatusUpdate(PresenceStatus.CLOSE);
		}
	};

	@Override
	public void onStartService() {
		Wiire.onCreateFromService(this);
		setupUploadBroadcastReceiver();

		// The queue and consumer must exist before the manager starts its thread, and the consumer
		// receives this service as its listener for messageConsumed callbacks.
		xmppClient = new XMPPClient(this);
		messageQueue = new PersistentBlockingQueue<MessageTO>(getApplicationContext(),
				"out_messages.ser");
		messageConsumer = new MessageConsumer(xmppClient, messageQueue, this);
		consumerManager = new MessageConsumerManager(messageConsumer);
		consumerManager.start();
		lastChatMessagesSQDataSource = Wiire.lastChatMessagesDataSource;
		AlarmCheckHelper.startAlarmIfNeeded(this);
	}

	@Override
	public void onStopService() {
		// Teardown runs in reverse order: stop listening for uploads, stop the consumer thread,
		// then drop the connection; a NotConnectedException just means there was nothing to
		// disconnect.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(uploadReceiver);
		consumerManager.interrupt(false);
		try {
			xmppClient.disconnectAndClean();
		} catch (SmackException.NotConnectedException e) {
			Log.i(TAG, "Disconnect onStopService error.");
		}
		// Nulling the queue makes addMessageToQueue drop anything requested after the service
		// stops.
		consumerManager = null;
		messageQueue = null;
		xmppClient = null;
	}

	@Override
	public void onReceiveMessage(Message msg) {
		MessageTO messageTO = new MessageTO(msg);
		// Four action types are handled here without touching the network queue; every other
		// action is queued for the consumer to send.
		if (messageTO.getActionType() == ActionType.REMOVE_PENDING_LAST_CHAT_MESSAGE) {
			// thread with this user has been read
			String withWhom = messageTO.getTo();
			lastChatMessagesSQDataSource.setPending(withWhom, false);
			reportLastChatMessages();
		} else if (messageTO.getActionType() == ActionType.UPDATE_LAST_CHAT_MESSAGES) {
			reportLastChatMessages();
		} else if (messageTO.getActionType() == ActionType.START_PRESENCE_STATUS_TIMERS) {
			// user went idle: schedule presence downgrades
			Wiire.handler.postDelayed(runnableIdle, 10 * 1000);
			Wiire.handler.postDelayed(runnableClose, getOffline_tigger_minutes() * 60 * 1000);
		} else if (messageTO.getActionType() == ActionType.STOP_PRESENCE_STATUS_TIMERS) {
			// user is active again
			Wiire.handler.removeCallbacks(runnableIdle);
			Wiire.handler.removeCallbacks(runnableClose);
			sendPresenceStatusUpdate(PresenceStatus.OPEN);
		} else {
			addMessageToQueue(messageTO);
		}
	}

	/**
	 * Does nothing once the service has stopped; after a successful put it wakes the consumer in
	 * case it is sleeping between retries. An interrupted put is only logged, so that message is
	 * lost.
	 */
	public void addMessageToQueue(MessageTO messageTO) {
		try {
			if (messageQueue != null) {
				messageQueue.put(messageTO);
				consumerManager.attemptRetryIfSleeping();
			}
		} catch (InterruptedException ex) {
			Log.e(TAG, "addMessageToQueue", ex);
		}
	}

	@Override
	public void processPacket(final Packet packet) throws SmackException.NotConnectedException {
		// The sender name comes from the full address via StringUtils.parseName, and the local
		// clock is used as the timestamp unless the packet carries a server time extension.
		org.jivesoftware.smack.packet.Message incomingMessage = (org.jivesoftware.smack.packet.Message) packet;
		String from = StringUtils.parseName(incomingMessage.getFrom());
		long timestamp = System.currentTimeMillis();
		int what = -1;

		Bundle messageData = new Bundle();
		messageData.putString("from", from);

		if (incomingMessage.getExtension("data", "jabber:client") instanceof ServerTimeProvider) {
			ServerTimeProvider serverTime = (ServerTimeProvider) incomingMessage.getExtension("data",
					"jabber:client");
			if (serverTime.getTimestamp() != null) {
				timestamp = serverTime.getTimestamp();
			}
		}

		// A delivery receipt marks one of our sent messages: without an error it becomes
		// ACKNOWLEDGED and STATUS_RECEIVED, with an error FAILED and STATUS_NONE, keyed by the
		// receipt id.
		if (incomingMessage.getExtension(DeliveryReceipt.NAMESPACE) instanceof DeliveryReceipt) {
			if (packet.getError() != null) {
				what = ActionType.MESSAGE_FAILED;
			} else {
				what = ActionType.MESSAGE_ACKNOWLEDGED;
			}
			String receiptId = ((DeliveryReceipt) incomingMessage
					.getExtension(DeliveryReceipt.NAMESPACE)).getId();

			messageData.putString("messageId", receiptId);
			int newStatus;

			if (packet.getError() != null) {
				newStatus = MessageMetaData.STATUS_NONE;
			} else {
				newStatus = MessageMetaData.STATUS_RECEIVED;
			}

			Wiire.chatHistorySQDataSource.saveStatus(from, Wiire.username, receiptId, newStatus);

			// The acknowledgement is queued with an id made from the current time plus "_ack" and
			// carries the incoming packet id as its token.
			MessageTO messageTO = new MessageTO();
			messageTO.setActionType(ActionType.ACKNOWLEDGE_RECEIVED);
			messageTO.setId(System.currentTimeMillis() + "_ack");
			messageTO.setTo(from);
			messageTO.setToken(incomingMessage.getPacketID());
			addMessageToQueue(messageTO);
		} else {
			messageData.putString("body", incomingMessage.getBody());
			what = ActionType.RECEIVE_MESSAGE;
		}
		boolean ignore = false;
		// A chat message is saved only if its timestamp is strictly newer than the last one stored
		// for that sender, it decodes to a known chat item, and the filter does not ignore the
		// sender. For example, a last stored 1000 and a new 1000 give ignore = true, and nothing
		// is sent to the app.
		if (what == ActionType.RECEIVE_MESSAGE && packet.getError() == null) {
			long lastTimestamp = getLastReceivedChatMessageTimestamps().getLong(from, 0);
			boolean foundOnePayload = addChatItemToBundle(messageData, timestamp);
			if (lastTimestamp < timestamp && foundOnePayload && !getChatMessageFilter().shouldIgnoreMessageFromUser(from)) {
				// only messages newer than the last recorded one are saved
				getLastReceivedChatMessageTimestamps().edit().putLong(from, timestamp).apply();
				saveIncomingChatMessage(messageData, timestamp);
			} else {
				ignore = true;
			}
		}
		// Receipts, and chat messages that carry an error, skip the dedup block and are always
		// forwarded.
		if (ignore == false) {
			Message message = Message.obtain(null, what);
			message.setData(messageData);
			send(message);
		}
	}

	/**
	 * Returns true if was able to find a payload, false otherwise
	 */
	private boolean addChatItemToBundle(Bundle bundle, long timestamp) {
		String encodedBody = bundle.getString("body");
		String body = encodedBody != null ? new String(Base64.decode(encodedBody.getBytes(), Base64.DEFAULT)) : encodedBody;
		String fromUser = bundle.getString("from");
		ChatItem chatItem = getChatItem(body, fromUser);
		if (chatItem != null) {
			((BaseChatItem) chatItem).messageMetaData.setTimestamp(timestamp);
			bundle.putParcelable("chatItem", chatItem);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Called by the consumer after it sends a message: the app is told the message was sent, and
	 * the outgoing item is stored in history and in the last-messages list.
	 */
	@Override
	public void messageConsumed(MessageTO messageTO) {
		Bundle bundle = new Bundle();
		bundle.putString("to", messageTO.getTo());
		bundle.putString("messageId", messageTO.getId());
		Message message = Message.obtain(null, ActionType.MESSAGE_SENT);
		message.setData(bundle);
		send(message);

		String encodedModelMessage = messageTO.getBody();
		String decodedModelMessage = new String(Base64.decode(
				encodedModelMessage.getBytes(), Base64.DEFAULT));

		// Own messages are parsed with Wiire.username as the csId, whereas incoming ones use the
		// sender name.
		ChatItem chatItem = getChatItem(decodedModelMessage, Wiire.username);
		if (chatItem != null) {
			if (chatItem instanceof BaseChatItem) {
				BaseChatItem baseChatItem = (BaseChatItem) chatItem;
				baseChatItem.messageMetaData.setStatus(MessageMetaData.STATUS_SENT);

				// The message id is expected to be a decimal millisecond value, since it is parsed
				// directly as the item's timestamp.
				baseChatItem.messageMetaData.setTimestamp(Long.parseLong(messageTO.getId()));
			}

			saveLastChatMessage(messageTO.getTo(), chatItem, System.currentTimeMillis(), true);
			saveHistoryChatMessage(messageTO.getTo(), chatItem);
		}
	}

	@Override
	public void presenceChanged(final Presence presence) {
		// An available presence with a status string passes that string as an integer status, an
		// available one without status maps to OPEN, and any other type maps to CLOSE.
		Wiire.presenceStatusPublisher.statusUpdated(
				StringUtils.parseName(presence.getFrom()),
				presence.getType() == Presence.Type.available && presence.getStatus() != null ?
						Integer.parseInt(presence.getStatus())
						: presence.getType() == Presence.Type.available ? PresenceStatus.OPEN
						: PresenceStatus.CLOSE);
	}

	@Override
	public void entriesAdded(Collection<String> addresses) {
	}

	@Override
	public void entriesUpdated(Collection<String> addresses) {
	}

	@Override
	public void entriesDeleted(Collection<String> addresses) {
	}

	@Override
	public void retrieveRosterEntryPresence(final Presence presence) {
		Log.i(TAG, "retrieveRosterEntryPresence call");
		presenceChanged(presence);
	}

	public boolean validateFriendship(String userId) {
		return false;
	}

	/**
	 * The save runs later on Wiire.handler, so storage and notifications happen on that handler's
	 * thread; the item is read back from the bundle filled by addChatItemToBundle.
	 */
	private void saveIncomingChatMessage(final Bundle data, final long timestamp) {
		Wiire.handler.post(new Runnable() {
			public void run() {
				String from = data.getString("from");
				ChatItem chatItem = data.getParcelable("chatItem");
				if (from != null && chatItem != null) {
					saveLastChatMessage(from, chatItem, timestamp, false);
					saveHistoryChatMessage(from, chatItem);
				}
			}
		});
	}

	/**
	 * Only incoming messages, where isMine is false, trigger a notification.
	 */
	protected void saveLastChatMessage(String withWhom, ChatItem chatItem, long timestamp, boolean isMine) {
		addLastChatMessage(getNewBriefChatItem(withWhom, chatItem, timestamp, isMine));
		if (!isMine) {
			tryShowNotification(withWhom, chatItem);
		}
	}

	protected void saveHistoryChatMessage(final String fromUser, final ChatItem chatItem) {
		Wiire.chatHistorySQDataSource.save(chatItem, fromUser);
	}

	/**
	 * Addons are created once on first use and each is given this service as its notification
	 * helper.
	 */
	protected ChatAddon[] getAddons() {
		if (addons == null) {
			addons = getAddonsProvider().makeNewAddons(this);
			for (ChatAddon addon : addons) {
				addon.setNotificationHelper(this);
			}
		}
		return addons;
	}

	protected ChatAddonsProvider getAddonsProvider() {
		return new CoreAddonsProvider();
	}

	/**
	 * TEXT is parsed directly; any other type goes to the first addon whose canHandleType matches.
	 * Malformed JSON, a missing "type" field or a type no addon handles all return null.
	 */
	protected ChatItem getChatItem(String body, String csId) {
		if (body != null) {
			try {
				JSONObject json = new JSONObject(body);
				int type = json.getInt("type");
				if (type == ChatItemType.TEXT) {
					ChatItemText textChatItem = new ChatItemText(csId);
					textChatItem.readJSON(json);
					return textChatItem;
				} else {
					for (ChatAddon addon : getAddons()) {
						if (addon.canHandleType(type)) {
							return addon.chatItemForMessage(json, type, csId);
						}
					}
				}
			} catch (JSONException ex) {
				Log.e("getChatItem", ex.toString());
			}
		}
		return null;
	}

	/**
	 * Falls back to an empty string when no addon claims the item's type.
	 */
	protected String getBriefText(ChatItem chatItem) {
		if (chatItem.type() == ChatItemType.TEXT) {
			return ((ChatItemText) chatItem).text;
		} else {
			for (ChatAddon addon : getAddons()) {
				if (addon.canHandleType(chatItem.type())) {
					return addon.getBriefTextDescription(chatItem);
				}
			}
		}
		return "";
	}

	protected BriefChatItem getNewBriefChatItem(String withWhom, ChatItem chatItem, long timestamp, boolean isMine) {
		BriefChatItem briefChatItem = new BriefChatItem(withWhom, getBriefText(chatItem), timestamp, isMine);
		// An incoming message is marked pending until the thread is read, which clears it through
		// REMOVE_PENDING_LAST_CHAT_MESSAGE.
		briefChatItem.setPending(!isMine);
		return briefChatItem;
	}

	/**
	 * Each write to the last-messages table is followed by an UPDATE_LAST_CHAT_MESSAGES message so
	 * the app can refresh its list.
	 */
	protected void addLastChatMessage(BriefChatItem briefChatItem) {
		lastChatMessagesSQDataSource.replaceOrInsert(briefChatItem);
		reportLastChatMessages();
	}

	private void reportLastChatMessages() {
		send(Message.obtain(null, ActionType.UPDATE_LAST_CHAT_MESSAGES));
	}

	private void setupUploadBroadcastReceiver() {
		LocalBroadcastManager.getInstance(this).registerReceiver(uploadReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The upload broadcast is expected to carry extras. A successful upload queues its
				// message data as an action-2 message; a failed one is reported like a failed send.
				if (intent.getExtras().getBoolean("uploadSuccess")) {
					Message message = Message.obtain(null, ActionType.SEND_MESSAGE);
					message.setData(intent.getExtras().getBundle("messageData"));
					addMessageToQueue(new MessageTO(message));
				} else {
					Bundle failed = intent.getExtras().getBundle("messageData");
					// Copying "to" into "from" gives the failure the same "from" key that a failed
					// delivery receipt carries.
					failed.putString("from", failed.getString("to"));
					Message message = Message.obtain(null, ActionType.MESSAGE_FAILED);
					message.setData(failed);
					send(message);
				}
			}
		}, new IntentFilter("upload-done"));
	}

	/**
	 * Presence changes go through the outgoing queue like chat messages, so they are sent in order
	 * by the consumer.
	 */
	public void sendPresenceStatusUpdate(int status) {
		MessageTO messageTO = new MessageTO();
		messageTO.setActionType(ActionType.SET_PRESENCE_STATUS);
		messageTO.setPresenceStatus(status);
		addMessageToQueue(messageTO);
	}

	public void retrieveEntireRosterPresence() {
		MessageTO messageTO = new MessageTO();
		messageTO.setActionType(ActionType.RETRIEVE_ENTIRE_ROSTER_PRESENCE);
		addMessageToQueue(messageTO);
	}

	/**
	 * Non-text items are notified by the first matching addon only; text items use
	 * showMessageNotification, which does nothing here unless overridden.
	 */
	protected void tryShowNotification(String fromUser, ChatItem chatItem) {
		if (chatItem.type() != ChatItemType.TEXT) {
			for (ChatAddon addon : getAddons()) {
				if (addon.canHandleType(chatItem.type())) {
					addon.showMessageNotification(fromUser, chatItem);
					break;
				}
			}
		} else {
			showMessageNotification(fromUser, ((ChatItemText) chatItem).text);
		}
	}


	@Override
	public void showMessageNotification(String fromUser, String message) {

	}

	public void showNewFriendNotification(String friend) {
		Wiire.presenceStatusPublisher.addFriend(friend);
	}

	/**
	 * Removing a friend clears presence tracking and the last-message entry, refreshes the app's
	 * list, then cancels both notification kinds.
	 */
	public void removeFriend(String friend) {
		Wiire.presenceStatusPublisher.removeFriend(friend);
		Wiire.lastChatMessagesDataSource.delete(friend);
		reportLastChatMessages();
		cancelNewFriendNotification(friend);
		cancelMessageNotification(friend);
	}

	public void cancelMessageNotification(String friend) {

	}

	public void cancelNewFriendNotification(String friend) {

	}

	public ChatMessageFilter getChatMessageFilter() {
		if (chatMessageFilter == null) {
			chatMessageFilter = new ChatMessageFilter();
		}
		return chatMessageFilter;
	}

	/**
	 * Timestamps are kept in a preferences file per logged-in user, keyed by sender name, with
	 * values in milliseconds; a missing sender reads as 0.
	 */
	public SharedPreferences getLastReceivedChatMessageTimestamps() {
		return getSharedPreferences(Wiire.username
				+ "_last_received_chat_messages",
				Context.MODE_PRIVATE);
	}

	@Override
	public void authenticated(XMPPConnection connection) {
		Log.i(TAG, "XMPPStatus:authenticated");
		// After each authentication the service republishes its own presence and asks for the
		// whole roster's presence.
		updatePresenceStatus();
	}

	@Override
	public void connected(XMPPConnection connection) {

	}

	@Override
	public void connectionClosed() {
		Log.i(TAG, "XMPPStatus:connectionClosed");
	}

	@Override
	public void connectionClosedOnError(Exception e) {
		Log.i(TAG, "XMPPStatus:connectionClosedOnError");
	}

	@Override
	public void reconnectingIn(int seconds) {
		Log.i(TAG, "XMPPStatus:reconnectingIn=" + seconds);
	}

	@Override
	public void reconnectionSuccessful() {
		// Wakes the consumer so messages queued while the connection was down are retried.
		consumerManager.attemptRetryIfSleeping();
	}

	@Override
	public void reconnectionFailed(Exception e) {
		Log.i(TAG, "XMPPStatus:reconnectionFailed");
	}

	private void updatePresenceStatus() {
		SharedPreferences prefs = getSharedPreferences("activity_state", Context.MODE_PRIVATE);
		// A true "run_status" flag maps to OPEN, a false or missing one to CLOSE.
		boolean background = prefs.getBoolean("run_status", false);
		if (background) {
			sendPresenceStatusUpdate(PresenceStatus.OPEN);
		} else {
			sendPresenceStatusUpdate(PresenceStatus.CLOSE);
		}

		retrieveEntireRosterPresence();
	}

	public int getFriendCount() {
		// The count is the size of the roster entries held by the message consumer.
		return messageConsumer.getRosterEntries().size();
	}
}
