/*
 * Host callbacks for add-ons: an over-keyboard view and item previews.
 */
package com.obroria.wiire.core.addon;

import android.view.View;

public interface ChatAddonHelper {
    void showOverKeyboardView(View v);
    void hideOverKeyboardView();
    void showAddonItemPreview(ChatAddon addon);
}
