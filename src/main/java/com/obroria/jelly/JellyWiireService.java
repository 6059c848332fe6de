/*
 * Adapts the chat service to this app by keeping the XMPP connection in step with the session.
 * While the session is open it logs in with growing back-off, and when the session closes it
 * disconnects and clears the queue. Peers are resolved to ChatUser objects in activeChattables:
 * first from memory, then from the chat users cache, then by a network fetch. After a fetch, the
 * pending save, notification or cancel is re-run on Wiire.handler. Notifications obey the user's
 * settings, and friendship checks and presence re-sends after reconnects also go through here.
 */
package com.obroria.jelly;

import android.app.NotificationManager;
import android.content.Context;
import android.os.AsyncTask;

import com.obroria.jelly.chat.JellyChatMessageFilter;
import com.obroria.jelly.chat.JellyMediaFetcher;
import com.obroria.jelly.chat.addons.JellyChatAddonsProvider;
import com.obroria.jelly.notification.NotificationHelper;
import com.obroria.jelly.request.RequestSender;
import com.obroria.jelly.session.Session;
import com.obroria.jelly.settings.items.NewChatNotificationsSettingItem;
import com.obroria.jelly.settings.items.NewMatchNotificationsSettingsItem;
import com.obroria.jelly.user.ChatUser;
import com.obroria.jelly.user.Chattable;
import com.obroria.jelly.user.User;
import com.obroria.jelly.user.login.UserFetcherTask;
import com.obroria.wiire.core.Wiire;
import com.obroria.wiire.core.addon.ChatAddonsProvider;
import com.obroria.wiire.core.chatitem.ChatItem;
import com.obroria.wiire.core.history.BriefChatItem;
import com.obroria.wiire.core.service.ChatMessageFilter;
import com.obroria.wiire.core.service.MessageTO;
import com.obroria.wiire.core.service.WiireService;
import com.obroria.wiire.core.util.AsyncTaskResult;

import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.jivesoftware.smack.SmackException;
import org.json.JSONException;
import org.json.JSONObject;

public class JellyWiireService extends WiireService implements Session.Listener, NotificationHelper.NotificationBlockerProvider {
	/**
	 * Upper bound, in seconds, on the back-off between failed login attempts.
	 */
	private static final long  MIN_WAIT_TIME_IN_SEC = 300;

	private JellyChatMessageFilter chatMessageFilter;

	/**
	 * Maps peer id to ChatUser. It is filled by saveLastChatMessage and fetchUserAndRun, and this
	 * class never removes entries.
	 */
	private HashMap<String, ChatUser> activeChattables = new HashMap<>();

    private long loginRetriesCount = 0;
    /**
     * Seconds left in the current back-off. It is volatile and changed under the instance lock, so
     * addMessageToQueue can zero it from another thread and end the wait early.
     */
    private volatile int loginSecondsLeftForRetry = 0;

	private NewChatNotificationsSettingItem newChatNotificationsSettingItem;
	private NewMatchNotificationsSettingsItem newMatchNotificationsSettingsItem;

    private NotificationHelper notificationHelper;

	@Override public void onStartService() {
		super.onStartService();

        notificationHelper = new NotificationHelper(this, this);

		newChatNotificationsSettingItem = new NewChatNotificationsSettingItem(this, null);
		newMatchNotificationsSettingsItem = new NewMatchNotificationsSettingsItem(this, null);

		Wiire.mediaFetcher = new JellyMediaFetcher(this);

		Jelly.onCreateFromService(this);

		// The listener is set before the first attempt so that every later session open or close
		// re-runs tryLoginOrLogout.
		Jelly.session().setListener(this);
		tryLoginOrLogout();
	}

	@Override public void onStopService() {
		super.onStopService();
		Jelly.onDestroy();
	}

    /**
     * Set before a login task starts and cleared in its onPostExecute, which stops a second login
     * task from starting while one is in flight.
     */
    private boolean isAttemptingLogin = false;
	private void tryLoginOrLogout() {
		if (Jelly.session().isOpen()) {
			if (!isAttemptingLogin) {
                isAttemptingLogin = true;
                AsyncTask<Void, Void, Void> testConnectionAsyncTask = new AsyncTask<Void, Void, Void>() {

                    Exception thrown;

                    @Override
                    protected Void doInBackground(Void... params) {
                        try {
                            // Logs in again only when the client is disconnected or
                            // unauthenticated; otherwise the consumer is just restarted.
                            if (!xmppClient.isConnected() || !xmppClient.isAuthenticated())
                                xmppClient.login(Jelly.session().getProfileID(), Jelly.session().getToken());
                            consumerManager.restartIfStopped();
                            // A success resets the back-off, so the next failure waits 1 second
                            // again.
                            loginRetriesCount = 0;
                        } catch (Exception exp) {
                            thrown = exp;
                            // Sleeping inside doInBackground delays onPostExecute, so the retry
                            // there starts only after the back-off ends or is cut short.
                            loginSleep();
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                        isAttemptingLogin = false;
                        // A failed attempt loops back. If the session closed in the meantime, the
                        // re-entry takes the logout branch instead.
                        if (thrown != null)
                            tryLoginOrLogout();
                    }
                };
                // The thread pool executor keeps the long back-off sleep from holding up tasks on
                // the default serial executor.
                testConnectionAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
		} else {
			// Disconnects, stops the consumer and drops queued messages so that nothing queued is
			// sent after the session closes.
			AsyncTask<Void, Void, Void> xmppClientLogoutTask = new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					try {
						if (xmppClient != null)
							xmppClient.disconnect(true);
						if (consumerManager != null)
							consumerManager.interrupt(false);
						if (messageQueue != null)
							messageQueue.clear();
					} catch (SmackException.NotConnectedException e) {
						e.printStackTrace();
					}
					return null;
				}
			};
			xmppClientLogoutTask.execute();
		}
	}

    @Override
	public void sessionStatusChanged(Session session) {
        // Search options are refreshed on every session change, before the connection is brought
        // in line.
        Jelly.searchOptions().update(this);
		tryLoginOrLogout();
	}

    private void loginSleep() {
        // Waits 2 to the power of the retry count, at least 1 and at most 300 seconds. Retries 0
        // to 3 wait 1, 2, 4 and 8 seconds; retry 8 waits 256; from retry 9 on (512) the cap of 300
        // applies.
        loginSecondsLeftForRetry = (int) Math.min(MIN_WAIT_TIME_IN_SEC, Math.max(1, Math.pow(2, loginRetriesCount)));
        loginRetriesCount++;
        // Counts down one second at a time, so a counter zeroed elsewhere ends the wait within
        // about a second. An interrupt returns at once.
        do {
            try {
                Thread.sleep(1000);
                synchronized (this) {
                    loginSecondsLeftForRetry--;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                return;
            }
        } while (loginSecondsLeftForRetry > 0);
    }

    @Override public void addMessageToQueue(MessageTO messageTO) {
		// Messages added while the session is closed are dropped without being queued.
		if (Jelly.session().isOpen()) {
			super.addMessageToQueue(messageTO);
            synchronized (this) {
                // Cancels any back-off in progress so that an outgoing message triggers a prompt
                // reconnect.
                loginSecondsLeftForRetry = 0;
            }
            tryLoginOrLogout();
		}
	}

	@Override protected ChatAddonsProvider getAddonsProvider() {
		return new JellyChatAddonsProvider();
	}

	/**
	 * Looks up the user first in memory, then in the chat users cache. Otherwise it fetches the
	 * user and calls itself again, unless a newer message of the chat was saved meanwhile (it
	 * stays the last one). If the fetch fails, the message is not saved.
	 */
	@Override protected void saveLastChatMessage(String peerId, final ChatItem chatItem, final long timeStamp, final boolean isMine) {
		ChatUser user = activeChattables.get(peerId);
		if (user == null) {
			user = Jelly.chatUsersCache().getUser(peerId);
			if (user != null)
				activeChattables.put(user.getId(), user);
		}

		Jelly.v("[JellyWiireService] from cache >" + user + "<");
		final String chatID = peerId;
		if (user != null) {
			super.saveLastChatMessage(user.getId(), chatItem, timeStamp, isMine);
		} else {
			fetchUserAndRun(chatID, new Runnable() {
				@Override public void run() {
					for (BriefChatItem saved : Wiire.lastChatMessagesDataSource.getAll()) {
						if (saved.getChatId().equals(chatID) && saved.getTimestamp() > timeStamp) return;
					}
					// On this retry the user is already in activeChattables under chatID, so the
					// call takes the direct save path.
					saveLastChatMessage(chatID, chatItem, timeStamp, isMine);
				}
			});
		}
	}

	/**
	 * Posts the runnable to Wiire.handler only after a successful fetch. On failure it only logs,
	 * so the waiting save, notification or cancel is dropped.
	 */
	private void fetchUserAndRun(final String userID, final Runnable runnable) {
		new UserFetcherTask(this, userID, new AsyncTaskResult.Listener<User>() {
			@Override public void asyncTaskDone(AsyncTaskResult<User> asyncTaskResult) {
				try {
					User user = asyncTaskResult.getResult();
					// Stored under the requested id, because that is the key the later lookups
					// use.
					activeChattables.put(userID, ChatUser.fromUser(user));
					Wiire.handler.post(runnable);
				} catch (Exception fePExp) {
					fePExp.printStackTrace();
				}
			}
		}).execute();
	}

	@Override protected BriefChatItem getNewBriefChatItem(String peerId, ChatItem chatItem, long timeStamp, boolean isMine) {
		// No brief item is produced for an unknown peer, and none is produced when serializing the
		// user fails.
		final ChatUser chattable = activeChattables.get(peerId);
		if (chattable != null) {
			BriefChatItem briefItem = super.getNewBriefChatItem(peerId, chatItem, timeStamp, isMine);
			try {
				briefItem.addExtra("chat_user", chattable.toJSON());
				return briefItem;
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
		} else {
			return null;
		}
	}
	@Override public void showMessageNotification(final String from, final String body) {
		if (newChatNotificationsSettingItem.isSettingChecked())
		    showNotification(0, from, body);
	}

    @Override public void cancelMessageNotification(String from) {
        cancelNotification(0, from);
    }

    @Override public void showNewFriendNotification(final String from) {
        super.showNewFriendNotification(from);
		if (newMatchNotificationsSettingsItem.isSettingChecked())
		    showNotification(1, from, getString(R.string.its_a_match_notifacition_text));
    }

    @Override public void cancelNewFriendNotification(String from) {
        cancelNotification(1, from);
    }

	private void showNotification(final int notificationOffset, final String from, final String body) {
        // Runs on Wiire.handler. For an unknown sender, the user is fetched and this method
        // re-enters with the same arguments.
        Wiire.handler.post(new Runnable() {
            @Override public void run() {
                Chattable chattable = activeChattables.get(from);
                if (chattable != null) {
                    notificationHelper.showChatroomNotification(notificationOffset, chattable, body);
                } else {
                    fetchUserAndRun(from, new Runnable() {
                        @Override public void run() {
                            showNotification(notificationOffset, from, body);
                        }
                    });
                }
            }
        });
    }

    private void cancelNotification(final int notificationOffset, final String from) {
        Chattable chattable = activeChattables.get(from);
        if (chattable != null) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // The notification id is the absolute value of offset plus the chat id's hash, taken
            // mod 100000. For example, a hash of 123456 with offset 1 gives 23457.
            int chatId = chattable.getId().hashCode();
            int chatHashCode = Math.abs(notificationOffset + chatId);
            chatHashCode = chatHashCode % 100000;
            notificationManager.cancel(chatHashCode);
        } else {
            fetchUserAndRun(from, new Runnable() {
                @Override public void run() {
                    cancelNotification(notificationOffset, from);
                }
            });
        }
    }

	/**
	 * Blocks on a POST to "validateMatch". Any failure, including a missing "isValid" key, counts
	 * as not a friend.
	 */
	@Override public boolean validateFriendship(String jid) {
		try {
			JSONObject paramsJSON = new JSONObject();
			paramsJSON.put("requesterId", jid);
			RequestSender requestSender = new RequestSender();
			HttpResponse response = requestSender.post("validateMatch", paramsJSON);
			JSONObject resultJSON = new JSONObject(EntityUtils.toString(response.getEntity()));
			return resultJSON.getBoolean("isValid");
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}

	@Override public ChatMessageFilter getChatMessageFilter() {
		if (chatMessageFilter == null)
			chatMessageFilter = new JellyChatMessageFilter();
		return chatMessageFilter;
	}

	@Override public void reconnectionSuccessful() {
		super.reconnectionSuccessful();
		// Re-sends the presence status last confirmed before the drop, after resetting the stored
		// value to -1.
		int lastPresenceStatusSuccessfullySent = messageConsumer.getLastPresenceStatusSuccessfullySent();
		messageConsumer.setLastPresenceStatusSuccessfullySent(-1);
		sendPresenceStatusUpdate(lastPresenceStatusSuccessfullySent);
	}

	@Override public NotificationBlocker getNotificationBlocker() {
		return notificationBlocker;
	}

	@Override
	protected int getOffline_tigger_minutes() {
		// The remote config value is a long and is narrowed to int minutes.
		return (int) Jelly.remoteConfig().getLong("online_offline_trigger_minutes");
	}
}
