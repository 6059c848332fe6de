/*
 * A base activity for one chat screen. It hosts the chat room fragment and overlays full-screen
 * fragments above it with the action bar hidden. It builds its options menu from getValidMenuItems
 * and routes service messages to the fragment and to the message-status publisher. While resumed
 * it is the service's notification blocker for chatId. On service attach it clears that chat's
 * pending last message and cancels its notification. Subclasses supply chatId, may override the
 * fragment, add-on provider and menu items, and must implement addFlagsToOutgoingChatItem.
 */
package com.obroria.wiire.core;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationManagerCompat;
import android.view.Menu;
import android.view.MenuItem;

import com.obroria.wiire.core.addon.ChatAddon;
import com.obroria.wiire.core.addon.ChatAddonsProvider;
import com.obroria.wiire.core.addon.CoreAddonsProvider;
import com.obroria.wiire.core.chatitem.BaseChatItem;
import com.obroria.wiire.core.chatitem.ChatItem;
import com.obroria.wiire.core.chatitem.system.ChatItemSystem;
import com.obroria.wiire.core.chatroom.ChatRoomFragment;
import com.obroria.wiire.core.mediapager.FullScreenPresenter;
import com.obroria.wiire.core.menu.ActionBarMenuItem;
import com.obroria.wiire.core.message.MessageMetaData;
import com.obroria.wiire.core.service.ActionType;
import com.obroria.wiire.core.service.BaseActivity;
import com.obroria.wiire.core.service.WiireService;
import com.obroria.wiire.core.util.OnBackPressedManager;

import java.util.ArrayList;

public abstract class ChatActivity
        extends BaseActivity
        implements WiireChatAddonsProvider, FullScreenPresenter, WiireService.NotificationBlocker {

    /**
     * Filled once by getAddons and then reused.
     */
    protected ChatAddon[] addons;

    /**
     * The open chat's id, compared with message senders and notification chat ids; it stays null
     * unless a subclass assigns it.
     */
    protected String chatId;

    /**
     * Saved in the instance state, so the bar stays hidden after recreation while a full-screen
     * fragment is shown.
     */
    private boolean isActionBarVisible = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The content view must be set before Wiire.onCreate, which throws if the content frame
        // has no child.
        setContentView(R.layout.w_chat);

        Wiire.onCreate(this, savedInstanceState);

        addons = getAddons();

        if (savedInstanceState == null) {
            //Only load the chat fragment if the activity is launched afresh
            getSupportFragmentManager().beginTransaction().add(R.id.w_chat_room_container, getChatRoomFragment()).commit();
        } else {
            // The fragment manager restores fragments itself, including any full-screen one, so
            // only the action bar visibility needs restoring.
            isActionBarVisible = savedInstanceState.getBoolean("is_action_bar_visible");
            setActionBarVisible(isActionBarVisible);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The static blocker is set on resume and cleared on pause, so only the chat in the
        // foreground blocks notifications.
        WiireService.notificationBlocker = this;
    }

    @Override
    protected void onPause() {
        super.onPause();
        WiireService.notificationBlocker = null;
    }

    /**
     * Override this to return your own implementation of a {@link ChatRoomFragment}
     */
    protected Fragment getChatRoomFragment() {
        return new ChatRoomFragment();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Wiire.onSaveInstanceState(outState);
        outState.putBoolean("is_action_bar_visible", isActionBarVisible);
    }

    @Override
    public ChatAddon[] getAddons() {
        if (addons == null)
            addons = getAddonsProvider().makeNewAddons(this);
        return addons;
    }

    /**
     * Override this to provide your own list of ChatAddons to the Wiire Core ChatActivity.
     *
     * @return a list of ChatAddon objects
     */
    protected ChatAddonsProvider getAddonsProvider() {
        return new CoreAddonsProvider();
    }

    @Override
    public void onBackPressed() {
        // Back goes first to handlers in OnBackPressedManager, then closes a full-screen fragment,
        // and only then leaves the activity.
        if (!OnBackPressedManager.getInstance().onBackPressed()) {
            if (!tryHideFullscreenFragment()) {
                super.onBackPressed();
            }
        }
    }

    private void setActionBarVisible(boolean visible) {
        isActionBarVisible = visible;
        if (visible)
            this.getSupportActionBar().show();
        else
            this.getSupportActionBar().hide();
    }

    @Override
    public void showFullscreenFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(
                R.anim.w_full_screen_fade_in, R.anim.w_full_screen_fade_out,
                R.anim.w_full_screen_fade_in, R.anim.w_full_screen_fade_out
        );
        transaction.add(R.id.w_chat_room_full_screen_container, fragment);
        // The named entry lets tryHideFullscreenFragment pop it and everything above it in one
        // call.
        transaction.addToBackStack("full_screen");
        transaction.commit();
        setActionBarVisible(false);
    }

    @Override
    public void hideFullscreenFragment() {
        tryHideFullscreenFragment();
    }

    private boolean tryHideFullscreenFragment() {
        // Returns false when the full-screen container is empty, letting back fall through to the
        // default behaviour.
        if (getSupportFragmentManager().findFragmentById(R.id.w_chat_room_full_screen_container) != null) {
            getSupportFragmentManager().popBackStack("full_screen", FragmentManager.POP_BACK_STACK_INCLUSIVE);
            setActionBarVisible(true);
            return true;
        }
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // Items come from a fresh list each time; the default empty list adds none.
        for (ActionBarMenuItem item : getValidMenuItems()) {
            item.addToMenu(menu);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item with a matching id runs, and true is returned whether or not any matched.
        for (ActionBarMenuItem action : getValidMenuItems()) {
            if (action.getItemID() == item.getItemId()) {
                action.doAction();
            }
        }
        return true;
    }

    /**
     * Define your menu items using a list of {@link com.obroria.wiire.core.menu.ActionBarMenuItem}.
     * These will be added to {@link android.app.Activity#onCreateOptionsMenu(Menu)} and
     * {@link android.app.Activity#onOptionsItemSelected(MenuItem)}
     *
     * @return A list of {@link com.obroria.wiire.core.menu.ActionBarMenuItem} to be added to the activity's menu
     */
    protected ArrayList<ActionBarMenuItem> getValidMenuItems() {
        return new ArrayList<ActionBarMenuItem>();
    }

    @Override
    protected void onReceiveMessage(int what, Bundle data) {
        // 3: incoming message, 7: delivered, 8: read, 18: sending failed
        if (what == ActionType.RECEIVE_MESSAGE) {
            // A message reaches the fragment only when it is the chat room fragment and the sender
            // equals chatId. The chat's pending last message is then removed, since the chat is on
            // screen.
            Fragment chatFragment = getSupportFragmentManager().findFragmentById(R.id.w_chat_room_container);

            if (chatFragment instanceof ChatRoomFragment) {
                ChatRoomFragment fragment = (ChatRoomFragment) chatFragment;

                String userId = data.getString("from");
                if (userId.equals(chatId)) {
                    ChatItem chatItem = data.getParcelable("chatItem");
                    if (chatItem != null)
                        fragment.didReceiveMessage(chatItem);

                    this.removePendingLastChatMessage(userId);
                }
            }
        } else if (what == ActionType.MESSAGE_SENT) {
            // Sent, acknowledged and failed events map to the STATUS_SENT, STATUS_RECEIVED and
            // STATUS_NONE states for the given messageId.
            Wiire.messageStatusUpdatePublisher.messageStatusChanged(data.getString("messageId"), MessageMetaData.STATUS_SENT);
        } else if (what == ActionType.MESSAGE_ACKNOWLEDGED) {
            Wiire.messageStatusUpdatePublisher.messageStatusChanged(data.getString("messageId"), MessageMetaData.STATUS_RECEIVED);
        } else if (what == ActionType.MESSAGE_FAILED) {
            Wiire.messageStatusUpdatePublisher.messageStatusChanged(data.getString("messageId"), MessageMetaData.STATUS_NONE);

            // A failed message for this chat also adds a system item saying it could not be sent.
            Fragment chatFragment = getSupportFragmentManager().findFragmentById(R.id.w_chat_room_container);
            if(chatFragment instanceof ChatRoomFragment){
                ChatRoomFragment fragment = (ChatRoomFragment) chatFragment;

                String userId = data.getString("from");
                if (userId.equals(chatId)) {
                    fragment.didReceiveMessage(new ChatItemSystem(getString(R.string.w_unable_to_send_message)));
                }
            }
        }
    }

    public String getChatId() {
        return chatId;
    }

    @Override
    public void serviceAttached() {
        super.serviceAttached();

        // The user is viewing this chat, so its pending last message is cleared.
        removePendingLastChatMessage(chatId);

        // The notification id comes from the chat id's hash: a hash of -123456789 gives 123456789
        // % 100000 = 56789.
        if (chatId != null) {
            // Cancel the notification related to this chat
            NotificationManagerCompat.from(this).cancel(Math.abs(chatId.hashCode()) % 100000);
        }

    }

    @Override
    public boolean shouldBlockNotification(String chatID) {
        // True only for the chat this activity shows; chatID must not be null.
        return chatID.equals(chatId);
    }

    /**
     * Lets subclasses add flags to a chat item before it is sent.
     */
    public abstract void addFlagsToOutgoingChatItem(BaseChatItem baseChatItem);
}
