/*
 * Base for a full-page media view of a chat item, with helpers that toggle a shared loading
 * layout. Loading shows the progress view and hides the error view, and error does the reverse.
 * Hiding makes the whole layout invisible. Each helper silently skips any of the three views that
 * the page's layout lacks.
 */
package com.obroria.wiire.core.chatitem;

import android.view.View;

import com.obroria.wiire.core.R;

public abstract class BaseChatItemMediaPage implements ChatItemMediaPage {
    protected ChatItem chatItem;
    protected BaseChatItemMediaPage(ChatItem chatItem){
        this.chatItem = chatItem;
    }

    protected void showLoadingView(View root){
        final View loading = root.findViewById(R.id.w_chat_media_page_loading_layout);
        if (loading != null){
            loading.setVisibility(View.VISIBLE);
            View error = loading.findViewById(R.id.w_chat_media_page_loading_error);
            if (error != null){
                error.setVisibility(View.GONE);
            }
            View progress = loading.findViewById(R.id.w_chat_media_page_loading_view);
            if (progress != null){
                progress.setVisibility(View.VISIBLE);
            }
        }
    }

    protected void showError(View root){
        final View loading = root.findViewById(R.id.w_chat_media_page_loading_layout);
        if (loading != null){
            loading.setVisibility(View.VISIBLE);
            View error = loading.findViewById(R.id.w_chat_media_page_loading_error);
            if (error != null){
                error.setVisibility(View.VISIBLE);
            }
            View progress = loading.findViewById(R.id.w_chat_media_page_loading_view);
            if (progress != null){
                progress.setVisibility(View.GONE);
            }
        }
    }

    protected void hideLoadingView(View root){
        final View loading = root.findViewById(R.id.w_chat_media_page_loading_layout);
        if (loading != null){
            // INVISIBLE keeps the layout's space, unlike the GONE used by the widget's equivalent
            // helper.
            loading.setVisibility(View.INVISIBLE);
        }
    }
}
