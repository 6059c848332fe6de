/*
 * Runs a one-to-one chat screen on top of the shared Wiire chat activity, adding direct-message
 * limits, typing status, permission prompts and extra menu items. onCreate reads the chat partner
 * from the launching intent or from saved state. It decides whether this user is a limited
 * direct-message sender or an unmatched receiver, and starts a background profile fetch whose
 * result colours the chat room fragment. Every outgoing message passes through sendChatMessage,
 * which either counts down the sender's allowance or holds a receiver's messages in a queue until
 * a match request succeeds and then replays them. Camera and audio permission requests gather
 * waiting callers in per-permission lists, and one system result serves them together.
 */
package com.obroria.jelly.chat;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcel;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.androidsx.rateme.OnRatingListener;
import com.flurry.android.FlurryAgent;
import com.google.firebase.database.FirebaseDatabase;
import com.obroria.apprater.AppRater;
import com.obroria.jelly.BaseJellyActivity;
import com.obroria.jelly.Jelly;
import com.obroria.jelly.JellyWiireService;
import com.obroria.jelly.R;
import com.obroria.jelly.chat.addons.JellyChatAddonsProvider;
import com.obroria.jelly.chat.addons.bubbles.ChangeBubbleItem;
import com.obroria.jelly.chat.addons.bubbles.ColorsProvider;
import com.obroria.jelly.chat.addons.imagesearch.JellyImageSearchAddon;
import com.obroria.jelly.chat.addons.meme.JellyMemeAddon;
import com.obroria.jelly.chat.addons.videochat.RtcActivity;
import com.obroria.jelly.chat.addons.youtube.JellyYoutubeAddon;
import com.obroria.jelly.chat.room.ChatActionBarController;
import com.obroria.jelly.chat.room.ChatRoomFragment;
import com.obroria.jelly.content.ContentFragmentSwitcher;
import com.obroria.jelly.content.ContentSwitcherActivity;
import com.obroria.jelly.database.Nodes;
import com.obroria.jelly.notification.NotificationHelper;
import com.obroria.jelly.panel.PanelFragment;
import com.obroria.jelly.panel.PanelFragmentSwitcher;
import com.obroria.jelly.panel.PanelSwitchingActivity;
import com.obroria.jelly.request.RequestSender;
import com.obroria.jelly.store.AwardPresenter;
import com.obroria.jelly.store.AwardPresentingActivity;
import com.obroria.jelly.store.paymentmethod.telcel.TelcelSubsPresenter;
import com.obroria.jelly.store.paymentmethod.telcel.TelcelSubsPresenterActivity;
import com.obroria.jelly.user.Chattable;
import com.obroria.jelly.user.SetUserMatchStatusTask;
import com.obroria.jelly.user.User;
import com.obroria.jelly.user.chatactions.DeleteChatItem;
import com.obroria.jelly.user.chatactions.GoToProfileItem;
import com.obroria.jelly.user.chatactions.MenuItem;
import com.obroria.jelly.user.chatactions.ReportItem;
import com.obroria.jelly.user.chatactions.SendEmailToFriendItem;
import com.obroria.jelly.user.chatactions.SharePrivatePicturesItem;
import com.obroria.jelly.user.login.UserFetcherTask;
import com.obroria.jelly.util.dialog.OptionsDialogUtil;
import com.obroria.jelly.util.location.LocationProviderWithSingleUpdate;
import com.obroria.wiire.core.Wiire;
import com.obroria.wiire.core.addon.ChatAddon;
import com.obroria.wiire.core.addon.ChatAddonsProvider;
import com.obroria.wiire.core.chatitem.BaseChatItem;
import com.obroria.wiire.core.chatitem.system.ChatItemSystem;
import com.obroria.wiire.core.chatitem.videochat.ChatItemVideoChat;
import com.obroria.wiire.core.menu.ActionBarMenuItem;
import com.obroria.wiire.core.message.MessageMetaData;
import com.obroria.wiire.core.presence.PresenceStatusPublisher;
import com.obroria.wiire.core.service.WiireService;
import com.obroria.wiire.core.upload.UploadService;
import com.obroria.wiire.core.util.AsyncTaskResult;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Also hosts the content, panel, award and subscription presenters, and acts as the
 * permission-request activity for the location provider's callback interface; the presenter
 * getters return instances built in onCreate.
 */
public class ChatActivity extends com.obroria.wiire.core.ChatActivity implements ContentSwitcherActivity, PanelSwitchingActivity, AwardPresentingActivity, TelcelSubsPresenterActivity, PresenceStatusPublisher.Observer, LocationProviderWithSingleUpdate.PermissionRequestActivity {
    /**
     * Intent and saved-state key for the chat partner, read back as a Parcelable Chattable.
     */
    public static final String JELLY_USER = "jelly_user";
    /**
     * Key for the number of direct messages the sender may still send; also written to saved
     * state.
     */
    public static final String DIRECT_MESSAGES_LEFT = "direct_messages_left";

    /**
     * Set when the base class asks for the room fragment and null until then, so every use checks
     * it first.
     */
    public ChatRoomFragment chatRoomFragment;

    private ChatActionBarController actionBarController;

    private ContentFragmentSwitcher contentFragmentSwitcher;
    private PanelFragmentSwitcher panelFragmentSwitcher;
    private AwardPresenter awardPresenter;
    private TelcelSubsPresenter telcelSubsPresenter;

    /**
     * Menu items built on the first getValidMenuItems call and reused by every later call.
     */
    private ArrayList<ActionBarMenuItem> itemsMenu;

    private User jellyUser;
    private Chattable user;
    /**
     * True between onStart and onStop; reported by isRunning().
     */
    private boolean isRunning;
    /**
     * True when the partner is in the player roster but not a presence friend; each message then
     * uses up one of directMessagesLeft. It is cleared once the partner shows up as a friend.
     */
    private boolean isDirectMessageSender;
    /**
     * True when the user is neither a sender nor a presence friend; outgoing messages are then
     * held back until a match request succeeds.
     */
    private boolean isDirectMessageReceiver;
    private int directMessagesLeft;
    /**
     * Prevents a second match request from starting while one is still running.
     */
    private boolean isAttemptingToRespondToDirectMessage;
    /**
     * Messages held while the match request runs, replayed in order once it reports a match.
     */
    private List<MessageCombo> queuedWhileAttemptingToRespondToDirectMessage = new ArrayList<>();
    private FirebaseDatabase database;
    /**
     * Callers waiting on the camera and the audio permission result respectively; each list is
     * emptied or replaced when its result arrives.
     */
    private ArrayList<LocationProviderWithSingleUpdate.OnPermisionGranted> cameraPermissionlistener = new ArrayList<>();
    private ArrayList<LocationProviderWithSingleUpdate.OnPermisionGranted> audioPermissionlistener = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The presenters are built first, so their getters return non-null values even if onCreate
        // closes the activity further down.
        contentFragmentSwitcher = new ContentFragmentSwitcher(this, R.id.w_chat_room_container);
        panelFragmentSwitcher = new PanelFragmentSwitcher(this);
        awardPresenter = new AwardPresenter(this);
        telcelSubsPresenter = new TelcelSubsPresenter(this);

        Jelly.onCreate(this, savedInstanceState);
        Jelly.analyticsTracker().trackPageView("chatroom");

        // Intent extras take priority over saved state. With neither, there is no partner to chat
        // with, so the screen closes.
        Bundle extras = getIntent() != null ? getIntent().getExtras() : null;

        if (extras != null) {
            user = extras.getParcelable(JELLY_USER);
            directMessagesLeft = extras.getInt(DIRECT_MESSAGES_LEFT);
            // Only the intent carries the sender flag. After a restore it starts false and is
            // recomputed from the roster below.
            isDirectMessageSender = extras.getBoolean("is_direct_message_sender", false);
        } else if (savedInstanceState == null) {
            this.finish();
            return;
        } else {
            user = savedInstanceState.getParcelable(JELLY_USER);
            directMessagesLeft = savedInstanceState.getInt(DIRECT_MESSAGES_LEFT);
        }

        if (user == null){
            this.finish();
            return;
        }

        try {
            // Any failure to read the ID leaves no chat to show, so the activity closes instead of
            // opening an empty room.
            chatId = user.getId();
        } catch (Exception ex) {
            this.finish();
            return;
        }

        // Notifications for this partner are cleared because their conversation is now on screen.
        NotificationHelper.clearNotificationsForUser(chatId, this);
        database = FirebaseDatabase.getInstance();
        Jelly.v("[Player ]isDirectMessageSender extras "+isDirectMessageSender);
        // Unless the intent already marked this user as a sender, the allowance and the sender
        // flag come from the player roster. Example: the roster holds 3 chats left and the partner
        // is in the roster but not a friend, so directMessagesLeft is 3 and sending is limited.
        if (!isDirectMessageSender) {
            directMessagesLeft = Jelly.playerRoster().getChatsLeft(user.getId());
            isDirectMessageSender = !Wiire.presenceStatusPublisher.containsFriend(user.getId()) && Jelly.playerRoster().isUserInRoster(user.getId());
        }
        Jelly.v("[Player ]isDirectMessageSender playerRoster "+isDirectMessageSender);
        // Receiver is the remaining non-friend case. A presence friend is neither sender nor
        // receiver and chats without limits.
        if (!isDirectMessageSender) {
            isDirectMessageReceiver  = !Wiire.presenceStatusPublisher.containsFriend(user.getId());
        }

        // Records whose chat was created last; onDestroy resets it to null.
        OpenChatRoomReceiver.lastCreatedChatActivityUserID = chatId;


        getSupportActionBar().setCustomView(R.layout.chat_actionbar_custom_view);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.jelly_green)));
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        // The action bar shows a custom layout that the controller fills from the partner data.
        actionBarController = new ChatActionBarController(this, getSupportActionBar().getCustomView(), user);

        // Fetches the partner's full profile in the background. The fragment may be created before
        // or after the result arrives, so this callback and getChatRoomFragment both apply the
        // colour and the image.
        new UserFetcherTask(this, chatId, false, new AsyncTaskResult.Listener<User>() {
            @Override
            public void asyncTaskDone(AsyncTaskResult<User> result) {
                try {
                    jellyUser = result.getResult();

                    if (chatRoomFragment != null){
                        chatRoomFragment.setFriendColor(ColorsProvider.findUserColor(jellyUser));
                        chatRoomFragment.setFriendImage(jellyUser.getProfileImageURL());
                    }

                    // For presence friends, seeds the publisher with the fetched presence and
                    // last-active time. A non-numeric presence string or a null result throws here
                    // and is caught below.
                    if (Wiire.presenceStatusPublisher.containsFriend(user.getId())) {
                        Wiire.presenceStatusPublisher.statusUpdated(user.getId(), Integer.parseInt(jellyUser.getXmppPresence()), jellyUser.getLastActive());
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }).execute();


        // Senders see a system line about their remaining messages. They also watch presence
        // changes, so the limit can be lifted once the partner becomes a friend.
        if (isDirectMessageSender) {
            if (chatRoomFragment != null) {
                ChatItemSystem statusChatItem = new ChatItemSystem(getString(R.string.direct_messages_left));
                chatRoomFragment.didReceiveMessage(statusChatItem);
            }

            Wiire.presenceStatusPublisher.subscribe(this);
        }
        // The hint and the focus listener are set after a 200 ms delay, and the null check covers
        // the case where the input view is not found.
        Jelly.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateInputBarEditTextHint();
                EditText input = (EditText) findViewById(R.id.w_chat_input_bar_edittext);
                if (input!= null) {
                    input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            // On focus, the partner's ID is published as the person this user is
                            // typing to; losing focus clears it.
                            if (hasFocus){
                                setIsTypingUser(chatId);
                            }else {
                                setIsTypingUser("");
                            }
                        }
                    });
                }
            }
        }, 200);

    }

    /**
     * Writes to this user's is-typing node, whose path joins the user node, the user ID and the
     * typing node with the separator. The write is skipped when no user is logged in or the
     * database handle is unset.
     */
    private void setIsTypingUser(String userId) {

        if (User.getCurrentUser() != null && database != null) {
            database.getReference(Nodes.USER + Nodes.Sep + User.getCurrentUser().getId() + Nodes.Sep + Nodes.IS_TYPING).setValue(userId);
        }
    }

    /**
     * Returns true only when the line could be shown, which needs the chat room fragment to exist.
     */
    public Boolean sendStatusMessage(String message) {
        if (chatRoomFragment != null) {
            ChatItemSystem statusChatItem = new ChatItemSystem(message);
            chatRoomFragment.didReceiveMessage(statusChatItem);
            return true;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Jelly.onDestroy();
        // onCreate may have finished early, before the action bar was set up.
        if (actionBarController != null) actionBarController.cleanUp();
        OpenChatRoomReceiver.lastCreatedChatActivityUserID = null;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Jelly.onSaveInstanceState(outState);

        // The sender flag is not saved; onCreate recomputes it from the roster on restore.
        outState.putParcelable(JELLY_USER, user);
        outState.putInt(DIRECT_MESSAGES_LEFT, directMessagesLeft);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A video call result becomes a call-log chat item from the current user, carrying fresh
        // metadata and the returned duration. It is saved under the chat ID the call screen
        // returned and shown at once if the fragment exists. Results without data, or for other
        // requests, go to the shared handler.
        if (requestCode == RtcActivity.REQUEST_CODE_VIDEO_CHAT && data != null) {
            String callLog = data.getStringExtra("extra_jelly_chat_ID");
            String callDuration = data.getStringExtra("extra_jelly_chat_duration");
            MessageMetaData messageMetaData = MessageMetaData.newMessageMetaData();
            ChatItemVideoChat videoChat = new ChatItemVideoChat(Wiire.username, messageMetaData, "log-videocall", callDuration);
            Wiire.chatHistorySQDataSource.save(videoChat, callLog);

            if (chatRoomFragment != null) {
                chatRoomFragment.didReceiveMessage(videoChat);
            }
        } else {
            Jelly.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        isRunning = true;
        FlurryAgent.onStartSession(this, getString(R.string.flurry_api_key));

        // Reconnects the realtime database that onStop takes offline.
        database.goOnline();
    }

    @Override
    protected void onStop() {
        super.onStop();
        isRunning = false;
        FlurryAgent.onEndSession(this);
        // The typing marker is cleared before the database goes offline, so the write is issued
        // while it is still connected.
        setIsTypingUser("");
        database.goOffline();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Jelly.onResume(this);

        if (chatRoomFragment != null) {
            // Refreshes the fragment's display of chat items when the screen comes back.
            chatRoomFragment.adaptToChatItems();
        }

        getSupportActionBar().show();
        database.goOnline();
    }

    @Override
    public void onBackPressed() {
        // getActivity returns this activity, so this just makes sure the action bar is visible
        // before leaving.
        if (this.getActivity() instanceof AppCompatActivity &&
                ((AppCompatActivity)this.getActivity()).getSupportActionBar() != null) {
            ((AppCompatActivity)this.getActivity()).getSupportActionBar().show();
        }

        // A rating prompt may appear only while the chat room itself is showing; the back step
        // then waits until the user answers it.
        if (getSupportFragmentManager().findFragmentById(R.id.w_chat_room_container) instanceof ChatRoomFragment) {

            // showFilteredRateDialog returns false when it shows nothing, and the back step runs
            // at once. When the dialog is shown, the listener runs the back step after the rating.
            if (!AppRater.showFilteredRateDialog(this, new OnRatingListener() {
                @Override
                public void onRating(RatingAction ratingAction, float v) {
                    backOnHideCurrentFragment();
                }

                // The listener is handed over as a Parcelable, so it implements the Parcel methods
                // but writes no state.
                @Override
                public int describeContents() {
                    return 0;
                }

                @Override
                public void writeToParcel(Parcel dest, int flags) {

                }
            })) {
                backOnHideCurrentFragment();
            }
        } else {
            backOnHideCurrentFragment();
        }
    }

    private void backOnHideCurrentFragment() {
        // An open panel is closed first. The normal back action runs only when no panel was
        // hidden.
        if (!panelFragmentSwitcher.hideCurrentPanelFragment()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (actionBarController != null) {
            actionBarController.onConfigurationChanged(newConfig);
        }
    }

    /**
     * The base chat activity calls this to get the room fragment. The reference is kept for later
     * system lines, and the partner's colour and image are applied if the profile fetch has
     * already finished.
     */
    @Override
    protected Fragment getChatRoomFragment() {
        Fragment fragment = new ChatRoomFragment();
        chatRoomFragment = (ChatRoomFragment) fragment;
        chatRoomFragment.setBubbleItem(new ChangeBubbleItem(this, user));
        if (jellyUser != null) {
            chatRoomFragment.setFriendColor(ColorsProvider.findUserColor(jellyUser));
            chatRoomFragment.setFriendImage(jellyUser.getProfileImageURL());
        }
        return fragment;
    }

    @Override
    protected ArrayList<ActionBarMenuItem> getValidMenuItems() {
        // Built once and cached; later calls return the same list.
        if (itemsMenu == null) {
            itemsMenu = new ArrayList<>();
            JellyMemeAddon memeAddon = new JellyMemeAddon(this);
            memeAddon.setFragment(chatRoomFragment);
            // Five fixed partner actions come first, in this order. Each wrapper pairs a menu
            // resource ID with the action it runs for this partner.
            itemsMenu.add(new ChattableActionItemMenuWrapper(R.id.chat_action_bar_menu_item_user_report, 0, 0, new ReportItem(this, user)));
            itemsMenu.add(new ChattableActionItemMenuWrapper(R.id.chat_action_bar_menu_item_user_send_email, 0, 0, new SendEmailToFriendItem(this, user), true));
            itemsMenu.add(new ChattableActionItemMenuWrapper(R.id.chat_action_bar_menu_item_user_go_to_profile, 0, 0, new GoToProfileItem(this, user, true)));
            itemsMenu.add(new ChattableActionItemMenuWrapper(R.id.chat_action_bar_menu_item_user_share_private, 0, 0, new SharePrivatePicturesItem(this, user)));
            itemsMenu.add(new ChattableActionItemMenuWrapper(R.id.chat_action_bar_menu_item_user_delete_chat, 0, 0, new DeleteChatItem(this, user)));

            // Then one item for each supported addon type found in the base class's addon list, in
            // addon order. Other addon types add nothing.
            for (ChatAddon addon : addons) {
                if (addon instanceof JellyMemeAddon) {
                    itemsMenu.add(new ChattableActionItemMenuWrapper(R.id.chat_action_bar_menu_item_chat_send_meme, 0, 0, new MenuItem(this, user, addon, getString(R.string.share_meme))));
                }

                if (addon instanceof JellyYoutubeAddon) {
                    itemsMenu.add(new ChattableActionItemMenuWrapper(R.id.chat_action_bar_menu_item_chat_send_youtube, 0, 0, new MenuItem(this, user, addon, getString(R.string.share_youtube))));
                }

                if (addon instanceof JellyImageSearchAddon) {
                    itemsMenu.add(new ChattableActionItemMenuWrapper(R.id.chat_action_bar_menu_item_chat_send_image, 0, 0, new MenuItem(this, user, addon, getString(R.string.share_picture))));
                }
            }

        }
        return itemsMenu;
    }

    @Override
    protected ChatAddonsProvider getAddonsProvider() {
        // Supplies this app's chat addons to the base class, as a new provider on each call.
        return new JellyChatAddonsProvider();
    }

    @Override
    public PanelFragmentSwitcher getPanelFragmentSwitcher() {
        return panelFragmentSwitcher;
    }

    @Override
    public AwardPresenter getAwardPresenter() {
        return awardPresenter;
    }

    @Override
    public boolean isRunning() {
        return isRunning;
    }

    @Override
    public void sendChatMessage(String messageID, String to, JSONObject body, File[] uploads) {
        Jelly.v("[Player] attempting chat message "+isDirectMessageSender+" "+directMessagesLeft +" "+isDirectMessageReceiver);
        // Three cases decide whether the message is sent. Friends send at once. Receivers hold
        // messages until a match. Senders spend one direct message, or send nothing when none are
        // left.
        boolean sendMessage = true;

        if (!isDirectMessageSender) {
            if (isDirectMessageReceiver) {
                // Only the first held message starts a match request, with status 1. Messages sent
                // while it runs are only queued.
                if (!isAttemptingToRespondToDirectMessage) {
                    isAttemptingToRespondToDirectMessage = true;

                    new SetUserMatchStatusTask(to, 1, new SetUserMatchStatusTask.Listener() {
                        @Override
                        public void userMatchStatusDidFinish(String error, boolean isMatch) {
                            Jelly.v("[Player] user match status did finish... adding friend to presence status publisher "+isMatch + " and requesting friendship");
                            // The flag is cleared before the result is checked. With no match, the
                            // next message starts a new request, and the earlier queued messages
                            // stay in the queue to go out with it.
                            isAttemptingToRespondToDirectMessage = false;

                            if (isMatch) {
                                // Receiver is cleared before the replay, so each replayed call
                                // takes the friend path and goes straight to the base class
                                // without being queued again. That also keeps the loop from adding
                                // to the list it is walking.
                                isDirectMessageReceiver = false;
                                Wiire.presenceStatusPublisher.addFriend(to);
                                requestFriendship(to);

                                for (MessageCombo message : queuedWhileAttemptingToRespondToDirectMessage) {
                                    sendChatMessage(message.messageId, message.to, message.body, message.uploads);
                                }

                                queuedWhileAttemptingToRespondToDirectMessage.clear();
                            }
                        }
                    }).execute();
                }

                // Every message from a receiver is queued, including the one that started the
                // request.
                queuedWhileAttemptingToRespondToDirectMessage.add(new MessageCombo(messageID, to, body, uploads));
            }

            // While still a receiver, nothing is sent now.
            sendMessage = !isDirectMessageReceiver;
        } else if (directMessagesLeft > 0) {
            Jelly.playerRoster().saveUserInRoster(to, true);
            directMessagesLeft--;
            updateInputBarEditTextHint();

            Jelly.playerRoster().saveChatsLeft(to, directMessagesLeft);

            // For non-subscribers, the count kept by the non-premium direct-message manager is
            // lowered as well.
            if (!Jelly.storeManager().isSubscribed()) {
                Jelly.nonPremiumDirectMessageManager().reduceCount();
            }
            // update server that sent direct message
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        JSONObject parameters = new JSONObject();
                        parameters.put("otherId", to);
                        parameters.put("action", "countSent");
                        Jelly.v("[Player] sending message reduce sent count "+new RequestSender().post("player", parameters).getStatusLine().getStatusCode());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    return null;
                }
            }.execute();
        } else {
            // A sender with no messages left is blocked, and this message is not sent.
            sendMessage = false;
        }

        if (sendMessage) {
            super.sendChatMessage(messageID, to, body, uploads);
        }
    }

    @Override
    protected Class<? extends WiireService> getServiceClass() {
        return JellyWiireService.class;
    }

    @Override
    protected Class<? extends UploadService> getUploadServiceClass() {
        return JellyUploadService.class;
    }

    /**
     * Each how-to step replaces the container's content with the given fragment.
     */
    public void showNextHowToFragment(Fragment nextFragment) {
        showFragment(nextFragment);
    }

    public void howToDone() {
        // A fresh chat room fragment with the same bubble item replaces the how-to screens, and
        // senders get the remaining-messages line. It is held in a local variable, so the
        // chatRoomFragment field is left as it was.
        ChatRoomFragment chatRoomFragment = new ChatRoomFragment();
        chatRoomFragment.setBubbleItem(new ChangeBubbleItem(this, user));
        showFragment(chatRoomFragment);

        if (isDirectMessageSender) {
            ChatItemSystem chatItemSystem = new ChatItemSystem(getString(R.string.direct_messages_left));
            chatRoomFragment.didReceiveMessage(chatItemSystem);
        }
    }

    protected void showFragment(Fragment fragment) {
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        // Fade animations for entering, exiting and the matching pop. The transaction is not added
        // to the back stack.
        trans.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out);
        trans.replace(R.id.w_chat_room_container, fragment).commit();
    }

    @Override
    public TelcelSubsPresenter getSubsPresenter() {
        return telcelSubsPresenter;
    }

    @Override
    public void didHidePanel(PanelFragment panelFragment) {
    }

    @Override
    public ContentFragmentSwitcher getContentFragmentSwitcher() {
        return contentFragmentSwitcher;
    }

    public boolean isDirectMessageSender() {
        return isDirectMessageSender;
    }

    public boolean isDirectMessageReceiver() { return isDirectMessageReceiver; }

    @Override
    public void presenceStatusChanged(String userId, int status) {
        if (isDirectMessageSender && Wiire.presenceStatusPublisher.containsFriend(chatId)) {
            isDirectMessageSender = false;
            updateInputBarEditTextHint();
        }
    }

    /**
     * Senders see the remaining count formatted into the hint resource; with 2 left, that resource
     * shows 2. Everyone else sees the plain hint. Nothing happens if the input view is not found.
     */
    private void updateInputBarEditTextHint() {
        EditText input = (EditText) findViewById(R.id.w_chat_input_bar_edittext);
        if (input != null) {
            if (!isDirectMessageSender) {
                input.setHint(R.string.w_write_a_message);
            } else {
                input.setHint(getString(R.string.w_write_a_message_with_num_messages_left, directMessagesLeft));
            }
        }
    }

    @Override
    public void addFlagsToOutgoingChatItem(BaseChatItem baseChatItem) {
        // Subscribers' outgoing items are flagged gold.
        if (Jelly.storeManager().isSubscribed()) {
            baseChatItem.flag = "gold";
        }
    }

    /**
     * Callers wait in a list. Only the first caller triggers the system request, and all of them
     * are served by the single result. The camera request asks for both camera and audio.
     */
    @Override
    public void setRequestCameraPermission(LocationProviderWithSingleUpdate.OnPermisionGranted location) {
        // Only the camera permission is checked here, though the request below asks for both
        // camera and audio.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            cameraPermissionlistener.add(location);
            // A request is already pending if the list held someone before, so later callers just
            // wait for its result.
            if(cameraPermissionlistener.size() == 1) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, BaseJellyActivity.MY_PERMISSIONS_REQUEST_CAMERA);
            }
        } else {
            // If the permission is already granted, the caller is served at once without joining
            // the list.
            location.locationGranted();
        }
    }

    @Override
    public void setRequestLocationPermission(LocationProviderWithSingleUpdate.OnPermisionGranted location) {

    }

    /**
     * Same pattern as camera, with a request for audio only.
     */
    @Override
    public void setRequestAudioPermission(LocationProviderWithSingleUpdate.OnPermisionGranted location) {
        // These callers wait in their own list, apart from the camera callers.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            audioPermissionlistener.add(location);
            if(audioPermissionlistener.size() == 1) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, BaseJellyActivity.MY_PERMISSIONS_REQUEST_AUDIO);
            }
        } else {
            location.locationGranted();
        }
    }

    @Override
    public void setRequestReadStoragePermission(LocationProviderWithSingleUpdate.OnPermisionGranted location) {

    }

    @Override
    public void setRequestWriteStoragePermission(LocationProviderWithSingleUpdate.OnPermisionGranted location) {

    }

    @Override
    public Activity getActivity() {
        // Lets the permission helper reach this screen as a plain Activity; the dialogs below use
        // it too.
        return this;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Dispatches by request code to the matching listener list; any other code is ignored.
        executeRequesListener(requestCode,grantResults);
    }

    private void executeRequesListener(int requestCode, int[] grantResults) {
        switch (requestCode) {
            // For the camera request, only the first result (the camera) is checked. The audio
            // result in the second slot does not change the outcome.
            case BaseJellyActivity.MY_PERMISSIONS_REQUEST_CAMERA: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Every waiting caller is notified. The list is then replaced, so the next
                    // call starts a new request.
                    for (int i = 0; i < cameraPermissionlistener.size(); i++) {
                        cameraPermissionlistener.get( i).locationGranted();
                    }
                    cameraPermissionlistener = new ArrayList<>();
                } else {
                    LayoutInflater layoutInflater = getActivity().getLayoutInflater();
                    // True when the system would show its prompt again, so an explanation dialog's
                    // OK button re-asks. False usually means the user chose not to be asked again,
                    // so the dialog offers the app settings page instead.
                    boolean permisionDenied = ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CAMERA);
                    // The waiting callers are set aside and the live list is emptied, so a new
                    // caller during the dialog starts its own request. The set-aside callers
                    // rejoin only if the user taps OK.
                    final ArrayList<LocationProviderWithSingleUpdate.OnPermisionGranted> deniedCameraCallers = cameraPermissionlistener;
                    cameraPermissionlistener = new ArrayList<>();
                    if(permisionDenied) {
                        OptionsDialogUtil.showPermissionDialog(this,layoutInflater.inflate(R.layout.dialog_permision,null), R.drawable.chat_addon_video_chat,
                                getResources().getString(R.string.permision_camera_explanation),
                                getResources().getString(R.string.permision_camera_title),
                                getResources().getString(R.string.ok),
                                null,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        cameraPermissionlistener.addAll(deniedCameraCallers);
                                        ActivityCompat.requestPermissions(ChatActivity.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, BaseJellyActivity.MY_PERMISSIONS_REQUEST_CAMERA);
                                    }
                                });
                    } else {
                        // In this branch the set-aside callers are not restored. Opening settings
                        // does not serve them, and a later call must ask again.
                        OptionsDialogUtil.showPermissionDialog(this,layoutInflater.inflate(R.layout.dialog_permision,null),
                                R.drawable.chat_addon_video_chat,
                                getResources().getString(R.string.permision_camera_explanation),
                                getResources().getString(R.string.settings),
                                getResources().getString(R.string.settings),
                                getResources().getString(R.string.cancel),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        // getActivity returns this activity, so the check passes.
                                        // The intent opens this app's details page in system
                                        // settings.
                                        if(getActivity() == null){
                                            return;
                                        }
                                        Intent intent = new Intent();
                                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        Uri uri = Uri.fromParts("package",getActivity().getPackageName(), null);
                                        intent.setData(uri);
                                        startActivity(intent);
                                    }
                                });
                    }
                }
                break;
            }
            case BaseJellyActivity.MY_PERMISSIONS_REQUEST_AUDIO: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // As with the camera, every waiting caller is served and the list is replaced.
                    for (int i = 0; i < audioPermissionlistener.size(); i++) {
                        audioPermissionlistener.get( i).locationGranted();
                    }

                    audioPermissionlistener = new ArrayList<>();
                } else {
                    LayoutInflater layoutInflater = getActivity().getLayoutInflater();
                    boolean permisionDenied = ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.RECORD_AUDIO);
                    // Set aside now; the live list is reset after the dialog is shown, in each
                    // branch below.
                    final ArrayList<LocationProviderWithSingleUpdate.OnPermisionGranted> deniedAudioCallers = audioPermissionlistener;


                    if(permisionDenied) {

                        OptionsDialogUtil.showPermissionDialog(this,layoutInflater.inflate(R.layout.dialog_permision,null), R.drawable.btn_chat_mic,
                                getResources().getString(R.string.permision_audio_explanation),
                                getResources().getString(R.string.permision_audio_title),
                                getResources().getString(R.string.ok),
                                null,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        audioPermissionlistener.addAll(deniedAudioCallers);
                                        ActivityCompat.requestPermissions(ChatActivity.this, new String[]{Manifest.permission.RECORD_AUDIO}, BaseJellyActivity.MY_PERMISSIONS_REQUEST_AUDIO);
                                    }
                                });
                        // Pending audio callers are set aside on denial and return only if the
                        // re-ask is accepted. A later call starts over with a new request.
                        audioPermissionlistener = new ArrayList<>();
                    }else {
                        // Settings branch: the set-aside callers are not restored.
                        OptionsDialogUtil.showPermissionDialog(this,layoutInflater.inflate(R.layout.dialog_permision,null),
                                R.drawable.btn_chat_mic,
                                getResources().getString(R.string.permision_audio_explanation),
                                getResources().getString(R.string.settings),
                                getResources().getString(R.string.settings),
                                getResources().getString(R.string.cancel),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        if(getActivity() == null){
                                            return;
                                        }
                                        Intent intent = new Intent();
                                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        Uri uri = Uri.fromParts("package",getActivity().getPackageName(), null);
                                        intent.setData(uri);
                                        startActivity(intent);
                                    }
                                });
                        audioPermissionlistener = new ArrayList<>();
                    }
                }
                break;
            }
        }
    }
    /**
     * Holds the arguments of one held-back sendChatMessage call, so it can be replayed unchanged
     * after a match.
     */
    public class MessageCombo {
        public String messageId;
        public String to;
        public JSONObject body;
        public File[] uploads;

        public MessageCombo(String messageId, String to, JSONObject body, File[] uploads) {
            this.messageId = messageId;
            this.to = to;
            this.body = body;
            this.uploads = uploads;
        }
    }
}
