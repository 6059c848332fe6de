/*
 * Builds add-ons through a subclass hook, then sets each one's availability from a config JSON
 * flag keyed by its name.
 */
package com.obroria.wiire.core.addon;

import android.content.Context;

import com.obroria.wiire.core.Wiire;

public abstract class ChatAddonsProvider {
    protected abstract ChatAddon[] doMakeNewAddons(Context context);

    public ChatAddon[] makeNewAddons(Context context){
        ChatAddon[] addons = doMakeNewAddons(context);
        for(ChatAddon addon : addons){
            // optBoolean defaults to true, so an add-on is disabled only when the config holds
            // false for its name.
            addon.setAvailable(Wiire.config.getJSON().optBoolean(addon.getName(),true));
        }
        return addons;
    }
}
