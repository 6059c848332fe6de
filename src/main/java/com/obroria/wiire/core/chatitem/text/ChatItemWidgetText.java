/*
 * Picks the text bubble layout by sender: items from others use the left layout, and items from
 * the local user use the right one.
 */
package com.obroria.wiire.core.chatitem.text;

import com.obroria.wiire.core.R;
import com.obroria.wiire.core.chatitem.BaseChatItem;
import com.obroria.wiire.core.chatitem.BaseChatItemWidget;

/**
 * Widgetry for ChatItemText.
 */
public class ChatItemWidgetText extends BaseChatItemWidget {

    public ChatItemWidgetText(BaseChatItem chatItem) {
        super(chatItem);
    }

    @Override
    public int getLayout() {
        return !chatItem.isSenderSelf() ? R.layout.w_chat_widget_text_left : R.layout.w_chat_widget_text_right;
    }
}
