/*
 * A full-page media view: supplies its layout resource and binds data into an inflated view.
 */
package com.obroria.wiire.core.chatitem;

import android.view.View;

public interface ChatItemMediaPage {
    void adaptView(View v);
    int getLayout();
}
