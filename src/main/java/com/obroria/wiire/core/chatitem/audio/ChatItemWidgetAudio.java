/*
 * Binds an audio chat item to a left or right layout chosen by whether the current user sent it.
 * Each bind stops the player of the widget last bound to the recycled layout and releases this
 * widget's previous player. It then builds a new MicPlayerController that plays either the
 * uploaded file id or the local recording path.
 */
package com.obroria.wiire.core.chatitem.audio;

import android.view.View;

import com.obroria.wiire.core.R;
import com.obroria.wiire.core.chatitem.BaseChatItem;
import com.obroria.wiire.core.chatitem.BaseChatItemWidget;
import com.obroria.wiire.core.mic.MicPlayerController;

public class ChatItemWidgetAudio extends BaseChatItemWidget {

    private MicPlayerController micPlayerController;

    protected ChatItemWidgetAudio(BaseChatItem chatItem) {
        super(chatItem);
    }

    @Override
    public int getLayout() {
        return chatItem.isSenderSelf() ? R.layout.w_chat_widget_audio_right : R.layout.w_chat_widget_audio_left;
    }

    @Override
    public void adaptView(View layout) {
        // The recycled layout's tag holds the widget that used it last; its player is stopped so
        // audio from the previous item does not keep playing. The cast assumes the tag belongs to
        // an audio widget.
        Object tag = layout.getTag();
        if(tag != null) {
            ChatItemWidgetAudio lastWidget = (ChatItemWidgetAudio)tag;
            lastWidget.micPlayerController.stop();
        }
        super.adaptView(layout);

        // The controller of this widget's earlier binding is replaced below, so its player is freed.
        if(micPlayerController != null) micPlayerController.release();
        ChatItemAudio chatItemAudio = (ChatItemAudio)chatItem;
        //Here is mic path play setup
        if(chatItemAudio.fileID != null) micPlayerController = new MicPlayerController(layout, chatItemAudio.fileID, true);
        else micPlayerController = new MicPlayerController(layout, chatItemAudio.filePath, false);
    }
}
