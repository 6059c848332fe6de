package com.obroria.wiire.core.chatitem.text;

import android.os.Parcel;
import android.os.Parcelable;

import com.obroria.wiire.core.chatitem.BaseChatItem;
import com.obroria.wiire.core.chatitem.ChatItemMediaPage;
import com.obroria.wiire.core.chatitem.ChatItemType;
import com.obroria.wiire.core.chatitem.ChatItemWidget;
import com.obroria.wiire.core.message.MessageMetaData;

/**
 * Representation of a chat item displaying simple text in either left or right mode.
 */
public class ChatItemText extends BaseChatItem {

    /**
     * This form ties the item to its sender and its message metadata. The single-argument form
     * carries the sender only.
     */
    public ChatItemText(String senderId, String text, MessageMetaData messageMetaData) {
        super(senderId, text, messageMetaData);
    }

    public ChatItemText(String senderId) {
        super(senderId);
    }

    @Override
    public ChatItemWidget getWidget() {
        // The widget is created once and then reused. All item state lives in the base item.
        if (widget == null) {
            widget = new ChatItemWidgetText(this);
        }
        return widget;
    }

    @Override
    public ChatItemMediaPage getMediaPage() {
        // Plain text has no media page.
        return null;
    }

    @Override
    public int type() {
        return ChatItemType.TEXT;
    }


    /** Parcelable stuff */

    public static final Parcelable.Creator<ChatItemText> CREATOR = new Parcelable.Creator<ChatItemText>() {
        @Override
        public ChatItemText createFromParcel(Parcel in) {
            return new ChatItemText(in);
        }

        @Override
        public ChatItemText[] newArray(int size) {
            return new ChatItemText[size];
        }
    };

    public ChatItemText(Parcel in) {
        // This class has no fields of its own, so the parcel holds exactly the base item's
        // contents.
        super(in);
    }
}
