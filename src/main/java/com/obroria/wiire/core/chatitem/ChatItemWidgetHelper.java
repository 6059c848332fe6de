/*
 * Host settings widgets use: selection colour, whether plain clicks select, and opening the media
 * pager.
 */
package com.obroria.wiire.core.chatitem;

public interface ChatItemWidgetHelper {
    int getSelectionColor();
    boolean isOnClickSelectionAllowed();
    void showMediaPagerForItem(ChatItem item);
}
