/*
 * Customizes the shared chat room fragment. It inflates its own layout, shows a bubble-color
 * button when a ChangeBubbleItem is set, applies fonts and colors, and acts as the decorator that
 * styles each message bubble. Each bubble's style comes from, in order of precedence, the user's
 * color, the friend's color, a golden look for direct messages, or the default drawables. Direct
 * messages are remembered in a preferences file keyed by sender id and timestamp, so they stay
 * golden on later redraws. Sent and received message counts are kept in another preferences file
 * and reported to analytics.
 */
package com.obroria.jelly.chat.room;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obroria.apprater.AppRater;
import com.obroria.jelly.Jelly;
import com.obroria.jelly.R;
import com.obroria.jelly.chat.ChatActivity;
import com.obroria.jelly.chat.addons.bubbles.ChangeBubbleItem;
import com.obroria.jelly.chat.addons.bubbles.Color;
import com.obroria.jelly.chat.addons.bubbles.ColorsAdapter;
import com.obroria.jelly.chat.addons.bubbles.ColorsProvider;
import com.obroria.jelly.user.User;
import com.obroria.jelly.util.typeface.JellyTypeface;
import com.obroria.wiire.core.chatitem.BaseChatItem;
import com.obroria.wiire.core.chatitem.ChatItem;
import com.obroria.wiire.core.chatitem.ChatItemWidgetDecorator;
import com.obroria.wiire.core.menu.ActionBarMenuItem;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ChatRoomFragment extends com.obroria.wiire.core.chatroom.ChatRoomFragment implements ChatItemWidgetDecorator, ColorsAdapter.ColorSelector {
    /**
     * Must be set before onCreateView for the color button to appear. Setting it later changes
     * what a click does but not the button's visibility, since the click reads the field at click
     * time.
     */
    private ChangeBubbleItem bubbleItem;
    /**
     * Read in decorateView for the friend's messages; setFriendColor also redraws the list.
     */
    public Color friendColor;
    public String friendImage;
    /**
     * Loaded from the signed-in user's bubble color in onViewCreated, replaced by OnColorSelected,
     * and reloaded after a message is sent.
     */
    private Color userColor;
    private View colorButton;

    public ChangeBubbleItem getBubbleItem() {
        return bubbleItem;
    }

    public void setBubbleItem(ChangeBubbleItem bubbleItem) {
        this.bubbleItem = bubbleItem;
    }

    public ChatRoomFragment() {
    }

    /**
     * File for the message counters. Direct-message flags are kept in the separate
     * "direct_message" file.
     */
    private static final String PREFERENCES_NAME = "chatroom";
    private SharedPreferences directMessagePreferences;

    /**
     * Redraws every row so that existing bubbles take the new color.
     */
    public void setFriendColor(Color friendColor) {
        this.friendColor = friendColor;
        chatWindowListAdapter.notifyDataSetChanged();
    }

    public void setFriendImage(String friendImage) {
        this.friendImage = friendImage;
        chatWindowListAdapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.jelly_chat_room, container, false);
        colorButton = fragmentView.findViewById(R.id.w_chat_input_bar_color_button);
        // The layout may have no color button, so null is checked before use.
        if (colorButton != null) {
            if (bubbleItem == null) {
                colorButton.setVisibility(View.GONE);
            } else {
                colorButton.setVisibility(View.VISIBLE);
                colorButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (bubbleItem != null) {
                            bubbleItem.doAction();
                        }
                    }
                });
            }
        }
        return fragmentView;
    }

    @Override
    protected ChatItemWidgetDecorator getDecorator() {
        return this;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // ADJUST_RESIZE shrinks the window when the keyboard opens, so the input bar stays in
        // view.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        EditText editText = (EditText) view.findViewById(R.id.w_chat_input_bar_edittext);
        editText.setTypeface(JellyTypeface.getAppTypeface(getActivity(), JellyTypeface.Style.Seravek));
        editText.setTextColor(getResources().getColor(R.color.jelly_material_gray));

        // With no signed-in user, userColor stays null and the user's own messages fall through to
        // the later styling branches.
        if (User.getCurrentUser() != null) {
            userColor = ColorsProvider.findColorById(User.getCurrentUser().getBubbleColor());
        }
    }

    @Override
    public void decorateNewView(View view) {
        TextView messageTV = (TextView) view.findViewById(R.id.w_chat_widget_message_textview);
        if (messageTV != null) {
            messageTV.setTypeface(JellyTypeface.getAppTypeface(getActivity(), JellyTypeface.Style.Seravek));
        }
        TextView dateTV = (TextView) view.findViewById(R.id.w_chat_widget_message_timestamp_textview);

        TextView systemTV = (TextView) view.findViewById(R.id.w_chat_widget_system_textview);
        if (systemTV != null) {
            systemTV.setTypeface(JellyTypeface.getAppTypeface(getActivity(), JellyTypeface.Style.Seravek));
        }
    }

    @Override
    public void decorateView(ChatItem chatItem, View view) {

        // Only BaseChatItem rows inside a ChatActivity are styled. Other rows keep whatever
        // styling the view already has.
        if (!(chatItem instanceof BaseChatItem) || !(getActivity() instanceof ChatActivity)) {
            return;
        }
        ChatActivity activity = (ChatActivity) getActivity();
        BaseChatItem baseChatItem = (BaseChatItem) chatItem;

        // The key for the stored direct-message flag; for example, sender "u1" at timestamp 1500
        // gives "u1 1500".
        String itemID = "" + baseChatItem.senderId + " " + baseChatItem.messageMetaData.getTimestamp();

        // A message is direct if the user sent it and this activity is the direct-message sender,
        // or someone else sent it and the user is the receiver. && binds tighter than ||.
        boolean isDM = baseChatItem.isSenderSelf() && activity.isDirectMessageSender()
                || !baseChatItem.isSenderSelf() && activity.isDirectMessageReceiver();

        if (isDM) {
            // Stored so that later redraws still find the message golden when isDM is false.
            getDirectMessagePreferences().edit().putBoolean(itemID, true).apply();
        }

        boolean isGolden = isDM || getDirectMessagePreferences().getBoolean(itemID, false);
        try {
            // A null flag throws inside the try and leaves isGolden unchanged.
            isGolden = isGolden || baseChatItem.flag.equals("gold");
        } catch (Exception e) {
        }

        View bubble = view.findViewById(R.id.w_chat_widget_bubble);
        TextView messageTV = (TextView) view.findViewById(R.id.w_chat_widget_message_textview);
        ImageView firendImageView = (ImageView) view.findViewById(R.id.w_chat_widget_left_image);

        if (bubble != null) {
            // setBackgroundResource can replace the padding with the drawable's own, so the
            // padding is saved here and restored after the background is set.
            int paddingLeft = bubble.getPaddingLeft();
            int paddingRight = bubble.getPaddingRight();
            int paddingTop = bubble.getPaddingTop();
            int paddingBottom = bubble.getPaddingBottom();
            // A custom color wins over golden, so a direct message from a user with a chosen color
            // is drawn in that color, not gold.
            if (userColor != null && baseChatItem.isSenderSelf()) {
                bubble.setBackgroundResource(userColor.iconLeftID);
                if (messageTV != null) {
                    messageTV.setTextColor(userColor.textHex);
                }
            } else if (friendColor != null && !baseChatItem.isSenderSelf()) {
                bubble.setBackgroundResource(friendColor.iconRightID);
                if (messageTV != null) {
                    messageTV.setTextColor(friendColor.textHex);
                }
            } else if (isGolden) {
                bubble.setBackgroundResource(baseChatItem.isSenderSelf() ? R.drawable.golden_bubble_right
                        : R.drawable.golden_bubble_left);
                if (messageTV != null) {
                    messageTV.setTextColor(getResources().getColor(R.color.main_background));
                }
            } else {
                // Used when no custom color applies and the message is not golden.
                if (baseChatItem.isSenderSelf()) {
                    // Configuramos chatItems salientes.
                    bubble.setBackgroundResource(R.drawable.globo1);
                } else {
                    // Configuramos chatItems recibidos.
                    bubble.setBackgroundResource(R.drawable.globo2);
                }
                if (messageTV != null) {
                    messageTV.setTextColor(getActivity().getResources().getColor(R.color.w_chat_widget_textview_color));
                }
            }

            bubble.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        }
        //Traemos la imagen del amigo
        if (firendImageView != null) {
            // The image is loaded only when a URL is set; the view is made visible on every path.
            if (friendImage != null && !friendImage.isEmpty()) {
                Picasso.with(getActivity()).load(friendImage).fit().centerCrop().into(firendImageView);
                BaseChatItem prevChatItem = null;
                Object item = chatWindowListAdapter.getPreviousItem(chatItem);
                if (item != null && item instanceof BaseChatItem) {
                    prevChatItem = (BaseChatItem) item;
                }

                if (prevChatItem != null) {
                    if (!prevChatItem.senderId.equalsIgnoreCase(baseChatItem.senderId)) {
                        firendImageView.setVisibility(View.VISIBLE);
                    } else {
                        firendImageView.setVisibility(View.VISIBLE);
                    }
                } else {
                    firendImageView.setVisibility(View.VISIBLE);
                }
            } else {
                firendImageView.setVisibility(View.VISIBLE);
            }

        }
    }

    @Override
    protected ArrayList<ActionBarMenuItem> getSelectionsMenuItems() {
        ArrayList<ActionBarMenuItem> menuItems = super.getSelectionsMenuItems();
        // Walks backwards so removals do not skip entries, dropping every forward item from the
        // selection menu.
        for (int i = menuItems.size() - 1; i >= 0; i--) {
            if (menuItems.get(i).getItemID() == R.id.w_selection_forward) {
                menuItems.remove(i);
            }
        }
        return menuItems;
    }

    @Override
    public void inputBarSentMessage(ChatItem sentItem) {
        // The base handling runs first. Then, when a user, a current color and a non-empty stored
        // color are all present, the stored color is looked up. If its id differs, it replaces
        // userColor and the list redraws.
        super.inputBarSentMessage(sentItem);

        if (User.getCurrentUser() != null && userColor != null && !User.getCurrentUser().getBubbleColor().isEmpty()) {
            if (User.getCurrentUser().getBubbleColor() == null) {
                userColor = null;
                chatWindowListAdapter.notifyDataSetChanged();
            } else {
                Color actualUserColor = ColorsProvider.findColorById(User.getCurrentUser().getBubbleColor());
                if (userColor.id != actualUserColor.id) {
                    userColor = actualUserColor;
                    chatWindowListAdapter.notifyDataSetChanged();
                }
            }

        }

        // Tracked before the activity check, so the event is sent even when the fragment has no
        // activity.
        Jelly.analyticsTracker().trackEvent("chat", "messagesent", null, -1L, null);
        if (this.getActivity() == null) {
            return;
        }
        // Both counters need a Context, which is why the method returns early when the fragment is
        // detached.
        AppRater.incrementInteractionForRate(this.getActivity());
        incrementInteractionForTracking(this.getActivity(), this.getChatId());

    }

    public SharedPreferences getDirectMessagePreferences() {
        if (directMessagePreferences == null) {
            // Opened lazily on first use, which requires the fragment to be attached to an
            // activity.
            directMessagePreferences = getActivity().getSharedPreferences("direct_message", Context.MODE_PRIVATE);
        }
        return directMessagePreferences;
    }

    public static void incrementInteractionForTracking(Activity activity, String chatId) {
        SharedPreferences preferences = activity.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        // The per-chat count and the global count each start from 0 when missing. An event fires
        // on the per-chat counts 1, 3, 5, 10, 15 and so on; for example, the fourth message in a
        // chat fires none.
        int countNow = preferences.getInt(chatId + "_msg_count", 0) + 1;
        int generalCount = preferences.getInt("msg_count", 0) + 1;
        // The two values are written in separate edits, each applied on its own.
        preferences.edit().putInt(chatId + "_msg_count", countNow).apply();
        preferences.edit().putInt("msg_count", generalCount).apply();

        if (countNow == 1 || countNow == 3 || countNow % 5 == 0) {
            Jelly.analyticsTracker().trackEvent("chat", "messagesent", "chat_" + countNow, countNow, null);
        }
        Jelly.analyticsTracker().setUserProperty("messages_sent", String.valueOf(generalCount));
    }

    public static void incrementReceivedForTracking(Activity activity) {
        SharedPreferences preferences = activity.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);

        // There is a single received counter for all chats, unlike the per-chat sent counts.
        int countNow = preferences.getInt("msg_received_count", 0) + 1;
        preferences.edit().putInt("msg_received_count", countNow).apply();

        Jelly.analyticsTracker().setUserProperty("messages_received", String.valueOf(countNow));
    }

    @Override
    public void OnColorSelected(Color color) {
        // Changes the color of the user's own bubbles and redraws all rows. The stored color is
        // read again only in onViewCreated and after a send.
        userColor = color;
        chatWindowListAdapter.notifyDataSetChanged();
    }
}
