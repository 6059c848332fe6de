/*
 * Adapts the shared location chat addon. Usability is fixed in the constructor from the addon's
 * name, and an unusable selection opens the premium store after the base selection. Each text send
 * logs a "locationsent" analytics event first.
 */
package com.obroria.jelly.chat.addons.location;

import android.content.Context;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.R;
import com.obroria.jelly.chat.addons.JellyChatAddonsUtil;
import com.obroria.wiire.core.location.LocationAddon;

public class JellyLocationAddon extends LocationAddon {
    public JellyLocationAddon(Context context) {
        super(context);
        isUsable = JellyChatAddonsUtil.shouldAllowAddonSelection(getName());
    }

    @Override
    public void wasSelected() {
        // The base selection runs first, so its behaviour still happens when the store is shown on
        // top of it.
        super.wasSelected();
        if(!isUsable()){
            JellyChatAddonsUtil.presentPremiumStore(activity, chatAddonHelper);
        }
    }

    @Override
    public boolean sendMessageWithText(String text) {
        Jelly.analyticsTracker().trackEvent("chat", "locationsent", null, -1L, null);
        return super.sendMessageWithText(text);
    }

    @Override
    public int getIconResourceID() {
        if (isUsable())
            return R.drawable.btn_chat_map;
        else
            return R.drawable.btn_chat_map;
    }
}
