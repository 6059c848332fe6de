/*
 * Binds a system item into its layout by showing the item's message in one text view, or hiding
 * that view when the message is empty. Selection changes, update requests and the helper are
 * ignored.
 */
package com.obroria.wiire.core.chatitem.system;

import android.view.View;
import android.widget.TextView;

import com.obroria.wiire.core.R;
import com.obroria.wiire.core.chatitem.ChatItemWidget;
import com.obroria.wiire.core.chatitem.ChatItemWidgetHelper;

public class ChatItemWidgetSystem implements ChatItemWidget {
    private ChatItemSystem chatItemSystem;

    public ChatItemWidgetSystem(ChatItemSystem chatItemSystem) {
        this.chatItemSystem = chatItemSystem;
    }

    @Override
    public int getLayout() {
        return R.layout.w_chat_widget_system;
    }

    @Override
    public void setChatItemWidgetHelper(ChatItemWidgetHelper widgetHelper) {
        // Do nothing
    }

    @Override
    public void adaptView(View view) {
        TextView textView = (TextView) view.findViewById(R.id.w_chat_widget_system_textview);
        // An empty message collapses the text view with GONE so it takes no space. The else branch
        // sets VISIBLE again because a reused view may have been hidden by an earlier bind.
        if (chatItemSystem.message.isEmpty()) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(chatItemSystem.message);
        }
    }

    @Override
    public void itemSelectionChanged() {
        // Do nothing
    }

    @Override
    public void updateView() {
        // Do nothing
    }
}
