package com.obroria.jelly.chat.addons;

import android.app.Activity;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.store.paymentmethod.telcel.TelcelSubsPresenter;
import com.obroria.jelly.store.paymentmethod.telcel.TelcelSubsPresenterActivity;
import com.obroria.wiire.core.addon.ChatAddonHelper;

import org.json.JSONArray;

public class JellyChatAddonsUtil {

    /**
     * Returns whether or not the current user is allowed to interact with the given addon.
     * Subscribed users may use every addon; otherwise addons listed in the
     * "addons_premium" configuration are not allowed.
     * @param addonName the addon identifier
     * @return true if current user can interact with addon, false otherwise
     */
    public static boolean shouldAllowAddonSelection(String addonName) {

        if (Jelly.storeManager().isSubscribed()) {
            return true; //full access
        }
        // A missing "addons_premium" list means no addon is premium, so every addon is allowed.
        JSONArray premiumAddons = Jelly.config().getJSON().optJSONArray("addons_premium");
        if (premiumAddons == null) {
            return true;
        }
        for (int i = 0, height = premiumAddons.length(); i < height; i++) {
            // Names are compared exactly. Any listed name blocks the addon for users without a
            // subscription.
            String premiumAddon = premiumAddons.optString(i,"");
            if (premiumAddon.equals(addonName)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Always hides the over-keyboard view. A dialog is shown only when the activity is a
     * TelcelSubsPresenterActivity.
     */
    public static void presentPremiumStore(Activity activity, ChatAddonHelper chatAddonHelper){
        // hide the view over the keyboard before showing the store
        chatAddonHelper.hideOverKeyboardView();
        if (activity instanceof TelcelSubsPresenterActivity) {
            // show the telcel dialog
            String sourceId = Jelly.storeManager().getProductsJSON().optString("source_id_chats","");
            // An empty "source_id_chats" falls back to "source_id_store", and then to the built-in
            // default.
            if (sourceId.isEmpty()){
                sourceId = Jelly.storeManager().getProductsJSON().optString("source_id_store","11324");
            }
            ((TelcelSubsPresenterActivity) activity).getSubsPresenter().showSubscriptionDialog(new TelcelSubsPresenter
                    .Options().withSourceId(sourceId));
        }
    }
}
