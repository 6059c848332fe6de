/*
 * Renders a meme message in the chat list, with a left or right layout chosen by sender. A loading
 * view stays until MemeViewAdapter reports that the image loaded or failed, and then it is hidden
 * or replaced by the error view. A tap on the image either selects the widget in selection mode or
 * asks the helper to show the media pager for this item. Long clicks go to the widget itself.
 */
package com.obroria.wiire.core.chatitem.meme;

import android.view.View;
import android.widget.TextView;

import com.obroria.wiire.core.R;
import com.obroria.wiire.core.chatitem.BaseChatItem;
import com.obroria.wiire.core.chatitem.BaseChatItemWidget;
import com.obroria.wiire.core.meme.MemeViewAdapter;
import com.obroria.wiire.core.util.views.FitCenterImageView;
import com.squareup.picasso.Callback;

public class ChatItemWidgetMeme extends BaseChatItemWidget {
    protected ChatItemWidgetMeme(BaseChatItem chatItem) {
        super(chatItem);
    }

    @Override
    public int getLayout() {
        // Messages from others use the left layout, and the user's own messages use the right one.
        if (!this.chatItem.isSenderSelf()) {
            return R.layout.w_chat_widget_meme_left;
        } else {
            return R.layout.w_chat_widget_meme_right;
        }
    }

    @Override
    public void adaptView(final View view) {
        super.adaptView(view);

        // Show loading view; when the image is set, we hide it or show the error
        this.showLoadingView(view);

        // Set the meme picture and text
        FitCenterImageView imageView =
                (FitCenterImageView) view.findViewById(R.id.w_chat_widget_meme_imageview);

        // Passes true for the boolean flag, while the full-page view passes false.
        MemeViewAdapter adapter = new MemeViewAdapter(view.getContext());
        adapter.adaptViewToMeme(((ChatItemMeme) this.chatItem).meme,
                imageView,
                (TextView) view.findViewById(R.id.w_chat_widget_meme_top_textview),
                (TextView) view.findViewById(R.id.w_chat_widget_meme_bottom_textview),
                true,
                new Callback() {
                    @Override
                    public void onSuccess() {
                        ChatItemWidgetMeme.this.hideLoadingView(view);
                    }

                    @Override
                    public void onError() {
                        ChatItemWidgetMeme.this.showErrorView(view);
                    }
                });

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Handle image view specific on click
                if (ChatItemWidgetMeme.this.helper.isOnClickSelectionAllowed()) {
                    // Select the widget
                    ChatItemWidgetMeme.this.onClick(v);
                } else {
                    ChatItemWidgetMeme.this.helper.showMediaPagerForItem(ChatItemWidgetMeme.this.chatItem);
                }
            }
        });

        imageView.setOnLongClickListener(this);
    }
}
