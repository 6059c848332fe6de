/*
 * Adapts the shared meme chat addon. Usability is set once from its name, an unusable selection
 * opens the premium store after the base selection, and sent texts are tracked as "memesent"
 * before the base send.
 */
package com.obroria.jelly.chat.addons.meme;

import android.content.Context;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.chat.addons.JellyChatAddonsUtil;
import com.obroria.wiire.core.meme.MemeAddon;

public class JellyMemeAddon extends MemeAddon {
    @Override
    public boolean isAvailable() {
        // Always reports unavailable, independent of isUsable.
        return false;
    }

    public JellyMemeAddon(Context context) {
        super(context);
        isUsable = JellyChatAddonsUtil.shouldAllowAddonSelection(getName());
    }


    @Override
    public void wasSelected() {
        super.wasSelected();
        if(!isUsable()){
            JellyChatAddonsUtil.presentPremiumStore(activity, chatAddonHelper);
        }
    }

    @Override
    public boolean sendMessageWithText(String text) {
        Jelly.analyticsTracker().trackEvent("chat", "memesent", null, -1L, null);
        return super.sendMessageWithText(text);
    }
}
