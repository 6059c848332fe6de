/*
 * Shows a meme as a full page in the media pager. It shows the loading view, then lets
 * MemeViewAdapter fill the image and the top and bottom captions. The adapter's callback hides the
 * loading view when the image loads or shows the error when it fails. It passes false for the
 * boolean flag where the chat widget passes true.
 */
package com.obroria.wiire.core.chatitem.meme;

import android.view.View;
import android.widget.TextView;

import com.obroria.wiire.core.R;
import com.obroria.wiire.core.chatitem.BaseChatItemMediaPage;
import com.obroria.wiire.core.chatitem.ChatItem;
import com.obroria.wiire.core.meme.MemeViewAdapter;
import com.obroria.wiire.core.util.views.FitCenterImageView;
import com.squareup.picasso.Callback;

public class ChatItemMediaPageMeme extends BaseChatItemMediaPage {
    protected ChatItemMediaPageMeme(ChatItem chatItem) {
        super(chatItem);
    }

    @Override
    public int getLayout() {
        return R.layout.w_chat_media_page_meme;
    }

    @Override
    public void adaptView(final View view) {
        // The loading view is set before the adapter starts, so the callback always has something
        // to hide or replace.
        this.showLoadingView(view);
        MemeViewAdapter adapter = new MemeViewAdapter(view.getContext());
        adapter.adaptViewToMeme(((ChatItemMeme) this.chatItem).meme,
                (FitCenterImageView) view.findViewById(R.id.w_chat_media_page_meme_imageview),
                (TextView) view.findViewById(R.id.w_chat_media_page_meme_top_textview),
                (TextView) view.findViewById(R.id.w_chat_media_page_meme_bottom_textview),
                false,
                new Callback() {
                    @Override
                    public void onSuccess() {
                        ChatItemMediaPageMeme.this.hideLoadingView(view);
                    }

                    @Override
                    public void onError() {
                        ChatItemMediaPageMeme.this.showError(view);
                    }
                });
    }
}
