/*
 * Hooks to decorate a freshly created row view and a row bound to a given item.
 */
package com.obroria.wiire.core.chatitem;

import android.view.View;

public interface ChatItemWidgetDecorator {
    void decorateNewView(View v);
    void decorateView(ChatItem item, View v);
}
