/*
 * A list-row binder: supplies its layout, binds to a row view, refreshes it and reacts to
 * selection changes.
 */
package com.obroria.wiire.core.chatitem;

import android.view.View;

public interface ChatItemWidget {
    void adaptView(View v);
    void updateView();
    void itemSelectionChanged();
    void setChatItemWidgetHelper(ChatItemWidgetHelper helper);
    int getLayout();
}
