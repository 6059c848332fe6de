/*
 * Adapts the shared image-search chat addon to this app. Usability is decided once in the
 * constructor from the addon's name. Selecting an unusable addon runs the base selection and then
 * opens the premium store, and each text send is counted in analytics before the base send runs.
 */
package com.obroria.jelly.chat.addons.imagesearch;

import android.content.Context;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.chat.addons.JellyChatAddonsUtil;
import com.obroria.wiire.core.imagesearch.ImageSearchAddon;

public class JellyImageSearchAddon extends ImageSearchAddon {
    @Override
    public boolean isAvailable() {
        // Reports the addon as unavailable whatever the usable flag says.
        return false;
    }

    public JellyImageSearchAddon(Context context) {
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
        Jelly.analyticsTracker().trackEvent("chat", "flickrsent", null, -1L, null);
        return super.sendMessageWithText(text);
    }
}
