/*
 * Chat addon that starts and answers video calls. Outgoing flow: camera permission, then
 * wasSelectedPermision, which checks a subscription or a remaining "videocall" product quantity,
 * then wasSelectedCanCall, which needs the chat partner to be a presence friend or in the roster.
 * A SessionCreator session then yields a call item sent as a chat message, and OpenTokActivity
 * opens with the caller token. Incoming video-chat messages are decoded by chatItemForMessage, and
 * showMessageNotification opens OpenTokActivity with the callee token. Several methods cast
 * activity to ChatActivity, so they expect to be hosted there.
 */
package com.obroria.jelly.chat.addons.videochat;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.R;
import com.obroria.jelly.chat.ChatActivity;
import com.obroria.jelly.chat.addons.JellyChatAddonsUtil;
import com.obroria.jelly.content.ContentSwitcherActivity;
import com.obroria.jelly.permissions.JellyPermissions;
import com.obroria.jelly.store.ProductConsumer;
import com.obroria.jelly.store.SmallStoreActivity;
import com.obroria.jelly.user.User;
import com.obroria.wiire.core.Wiire;
import com.obroria.wiire.core.addon.ChatAddon;
import com.obroria.wiire.core.chatitem.ChatItem;
import com.obroria.wiire.core.chatitem.ChatItemType;
import com.obroria.wiire.core.chatitem.videochat.ChatItemVideoChat;
import com.obroria.wiire.core.message.MessageMetaData;
import com.obroria.wiire.core.mic.MicAddonKeyboardViewController;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Video chat addon
 */
public class VideoChatAddon extends ChatAddon {

    public static final String LOG_VIDEOCALL = "log-videocall";
    public static final String TEST_VIDEOCALL = "test-videocall";
    public static final String ACCEPTED_VIDEOCALL = "accept-videocall";
    public static final String ERROR_VIDEOCALL = "error-videocall";


    private MicAddonKeyboardViewController keyboardController;
    private Handler handler;


    /**
     * Protected so subclasses can change it. It is copied onto the outgoing call item and, when
     * true, into the caller's intent.
     */
    protected Boolean voiceOnly = false;

    private static Boolean waitingTest = false;
    private static String user_name = "";
    private static String user_picture = "";

    private final Runnable runnable = new Runnable(){
        public void run() {
            failedTest();
        }
    };

    public VideoChatAddon(Context context) {
        super(context);
        isUsable = JellyChatAddonsUtil.shouldAllowAddonSelection(getName());
    }

    /**
     * If a test is pending, clears the flag and posts an unable-to-video-chat status message when
     * the host is a ChatActivity. The loading view is hidden either way.
     */
    private synchronized void failedTest() {
        Log.i("tag", "This\'ll run 10 seconds later");
        if(waitingTest){
            waitingTest = false;
            if(activity instanceof ChatActivity){
                ((ChatActivity)activity).sendStatusMessage(context.getString(R.string.w_unable_to_video_chat));
            }
        }
        setLoadingViewVisibility(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels any recording in progress on pause. The null check is needed because the
        // controller may not exist.
        if (keyboardController != null) {
            keyboardController.cancelRecording();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only non-subscribers see a counter (see hasCounter), so the remaining "videocall"
        // quantity is fetched on each resume and shown as text, for example 3 shows as "3". On an
        // exception the counter keeps its previous text.
        if (!Jelly.storeManager().isSubscribed()) {
            new ProductConsumer("videocall", false, new ProductConsumer.ProductConsumerListener() {
                @Override
                public void OnProductConsume(String product, int quantity, Boolean active, Date expirationDate) {
                    setCounterText("" + quantity);
                }

                @Override
                public void OnConsumeException(Exception exception) {

                }
            }).execute();
        }
    }

    @Override
    public int getIconResourceID() {
        // The highlighted icon needs both the usable flag and the chat partner being in the
        // presence friend list. Otherwise the plain video-chat icon is shown.
        if (isUsable() && Wiire.presenceStatusPublisher.containsFriend(((ChatActivity)activity).getChatId()) ) {
            return R.drawable.w_addon_ico_videochat;
        }
        return R.drawable.chat_addon_video_chat;

    }

    @Override
    public void wasSelected() {
        // The whole call flow runs inside the camera-permission callback, so nothing starts until
        // that helper invokes it.
        JellyPermissions.cameraPermisions(activity, new Runnable() {
            @Override
            public void run() {
                wasSelectedPermision();
            }
        });
    }

    public void wasSelectedPermision(){
        // The loading view stays visible until one branch hides it: store shown, consume error,
        // partner not allowed, or session result.
        setLoadingViewVisibility(true);

        if (Jelly.storeManager().isSubscribed()) {
            wasSelectedCanCall();
        } else {
            new ProductConsumer("videocall", false, new ProductConsumer.ProductConsumerListener() {
                @Override
                public void OnProductConsume(String product, int quantity, Boolean active, Date expirationDate) {
                    // A quantity of 0 or less hides the loading view and, only from a
                    // ContentSwitcherActivity, opens the small store. The action bar is hidden
                    // first when the activity is an AppCompatActivity that has one.
                    if (quantity > 0) {
                        wasSelectedCanCall();
                    } else {
                        setLoadingViewVisibility(false);
                        if (activity instanceof ContentSwitcherActivity) {
                            if(activity instanceof AppCompatActivity){
                                if(((AppCompatActivity) activity).getSupportActionBar()!=null) {
                                    ((AppCompatActivity) activity).getSupportActionBar().hide();
                                }
                            }
                            SmallStoreActivity.startNew(activity, "products_video_call");
                        }

                    }
                }

                @Override
                public void OnConsumeException(Exception exception) {
                    // String.valueOf turns a null exception message into the text "null" for the
                    // log.
                    Log.e("Product consumer host", String.valueOf(exception.getMessage()));
                            setLoadingViewVisibility(false);
                }
            }).execute();
        }

    }

        public void wasSelectedCanCall(){
            // A call needs a partner who is a presence friend or in the player roster, and a
            // signed-in current user. Otherwise only the loading view is hidden.
            Boolean isFriend =  Wiire.presenceStatusPublisher.containsFriend(((ChatActivity)activity).getChatId());

            Boolean isInRoster = Jelly.playerRoster().isUserInRoster(((ChatActivity)activity).getChatId());

            final User mine = User.getCurrentUser();
            if ((isFriend ||isInRoster)  && mine != null) {

                final String chatID = ((ChatActivity)activity).getChatId();
                new SessionCreator(chatID, new SessionCreator.ProductConsumerListener() {
                    @Override
                    public void OnVideoSession(String sessionId, String toToken, String fromToken) {

                        // The outgoing item carries the session and the callee's token (toToken).
                        // The caller's own fromToken goes only into the OpenTok intent.
                        ChatItemVideoChat videoChat = new ChatItemVideoChat(chatID, MessageMetaData.newMessageMetaData(),
                                sessionId, toToken, "0");
                        videoChat.setVoiceOnly(voiceOnly);
                        try {
                            ((ChatActivity) activity).sendChatMessage(videoChat.messageMetaData.getId(), chatID, videoChat.toJSON(), null);
                            startOpenTokActivity(chatID, sessionId, fromToken);
                            deleteChatMessage(videoChat,chatID);
                        } catch (Exception e) {
                            Log.e("Starting chat", e.toString());
                        }
                        setLoadingViewVisibility(false);
                    }

                    @Override
                    public void OnSessionException(Exception exception) {
                        // A session failure is shown as a short toast rather than a chat status
                        // message.
                        Toast.makeText(activity,"connection error",Toast.LENGTH_SHORT).show();
                        setLoadingViewVisibility(false);
                    }
                }).execute();


            } else {
                setLoadingViewVisibility(false);
            }
        }

        /**
         * Opens RtcActivity for the given sender. Subscribers go straight in, and others only when
         * the "videocall" quantity is above 0. A zero quantity does nothing, and an error is only
         * logged.
         */
        public void  startVideoChat (final String senderId){
            if (Jelly.storeManager().isSubscribed()) {
                startVideoChatActivity(senderId);
            } else {
                new ProductConsumer("videocall", false, new ProductConsumer.ProductConsumerListener() {
                    @Override
                    public void OnProductConsume(String product, int quantity, Boolean active, Date expirationDate) {
                        if (quantity > 0) {
                            startVideoChatActivity(senderId);
                        }
                    }

                    @Override
                    public void OnConsumeException(Exception exception) {
                        Log.e("Product consumer host", String.valueOf(exception.getMessage()));
                    }
                }).execute();
            }
        }


        /**
         * When an activity is attached, startActivityForResult is used with
         * REQUEST_CODE_VIDEO_CHAT. Otherwise the screen starts from the context, which is why
         * FLAG_ACTIVITY_NEW_TASK is set.
         */
        private void startVideoChatActivity(String senderId) {
        Intent it = new Intent(context, RtcActivity.class);
        it.putExtra(RtcActivity.EXTRA_JELLY_CHAT_ID, senderId);
        it.putExtra(RtcActivity.EXTRA_JELLY_CHAT_PICTURE, user_picture);
        it.putExtra(RtcActivity.EXTRA_JELLY_CHAT_NAME, user_name);
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (activity != null) {
            activity.startActivityForResult(it, RtcActivity.REQUEST_CODE_VIDEO_CHAT);
        } else {
            context.startActivity(it);
        }
        Jelly.analyticsTracker().trackEvent("videochat", "chatstarted", "", -1L, null);
    }

    /**
     * Caller side: passes the session and the caller's token under "fromtoken". The voice-only
     * extra is added only when voiceOnly is true.
     */
    private void startOpenTokActivity(String senderId, String session, String fromToken) {
        Intent it = new Intent(context, OpenTokActivity.class);
        it.putExtra(RtcActivity.EXTRA_JELLY_CHAT_ID, senderId);
        if(voiceOnly){
            it.putExtra(RtcActivity.EXTRA_JELLY_CHAT_VOICE_ONLY, true);
        }
        it.putExtra("fromtoken", fromToken);
        it.putExtra("session", session);
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(it);
        Jelly.analyticsTracker().trackEvent("videochat", "chatstarted", "", -1L, null);
    }


        @Override
        public ChatItem chatItemForMessage(JSONObject chatItemJSON, int messageType,
                String senderId)
            throws JSONException {
        // Only VIDEOCHAT messages are decoded, the same type canHandleType accepts, and other
        // types return null.
        if (messageType == ChatItemType.VIDEOCHAT) {
            ChatItemVideoChat chatItem = new ChatItemVideoChat(senderId);
            chatItem.readJSON(chatItemJSON);
            return chatItem;
        }

        return null;
    }

    @Override
    public String getBriefTextDescription(ChatItem chatItem) {
        return context.getString(R.string.w_video_chat_call);
    }

    @Override
    public void showMessageNotification(String from, ChatItem chatItem) {

        // Items that are not video chats get no notification at all. Video items without a session
        // or token fall back to the base notification.
        if (chatItem instanceof ChatItemVideoChat) {
            ChatItemVideoChat chatItemVideoChat = (ChatItemVideoChat) chatItem;

            // only start the call when a session id and token are present
            if (chatItemVideoChat.getCallSessionId() != null && chatItemVideoChat.getToken() != null) {
                runOpenTok(chatItem,chatItemVideoChat);
                return;
            }

           super.showMessageNotification(from,chatItem);

        }
    }

    /**
     * Callee side: the received token goes under "totoken", while the caller uses "fromtoken". Any
     * failure while starting the activity is only logged.
     */
    private void runOpenTok(final ChatItem chatItem, ChatItemVideoChat chatItemVideoChat) {
        try {
            final Intent opentok = new Intent(context, OpenTokActivity.class);
            opentok.putExtra("session", chatItemVideoChat.getCallSessionId());
            opentok.putExtra("totoken", chatItemVideoChat.getToken());
            opentok.putExtra(RtcActivity.EXTRA_JELLY_CHAT_VOICE_ONLY, chatItemVideoChat.getVoiceOnly());
            opentok.putExtra(RtcActivity.EXTRA_JELLY_CHAT_ID, chatItemVideoChat.senderId);
            opentok.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(opentok);
            deleteChatMessage(chatItem,chatItemVideoChat.senderId);

        } catch (Exception e){
            Log.d("START ACTIVITY", String.valueOf(e.getMessage()));
        }
    }


    @Override
    public Boolean hasLoading() {return true;}

    @Override
    public Boolean hasCounter() {
        // The counter is shown when there is no store manager or the user is not subscribed, and
        // hidden only for subscribers.
        if (Jelly.storeManager()!=null&&Jelly.storeManager().isSubscribed()){
            return false;
        }else{
            return true;
        }
    }


    @Override
    public boolean canHandleType(int messageType) {
        return messageType == ChatItemType.VIDEOCHAT;
    }

    @Override
    public boolean sendMessageWithText(String messageText) {
        // Text is never sent through this addon; calls go out only through the selection flow.
        return false;
    }

    @Override
    public int getKey() {
        return R.id.w_chat_addon_videochat;
    }

    @Override
    public String getName() {
        return "videochat";
    }

    @Override
    public View getPreview(ViewGroup viewGroup) {
        return null;
    }

        private void deleteChatMessage(ChatItem chatItem, String senderId){
        }
  }
