/*
 * Store entry that opens the offerwall instead of charging for an item. It reports no units, SKU,
 * quantity or award, and its title and text come from string resources through the context given
 * at construction.
 */
package com.obroria.jelly.supersonic;

import android.content.Context;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.R;
import com.obroria.jelly.panel.PanelSwitchingActivity;
import com.obroria.jelly.store.AwardPresenter;
import com.obroria.jelly.store.item.StoreItem;
import com.obroria.jelly.store.paymentmethod.PaymentMethod;
import com.obroria.jelly.user.User;

public class SupersonicStoreItem extends StoreItem {

    private Context context;

    public SupersonicStoreItem(Context context) {
        this.context = context;
    }

    @Override
    public String getName() {
        return context.getString(R.string.supersonic_offerwall_storeitem_title);
    }

    @Override
    public CharSequence getDescription() {
        return context.getString(R.string.supersonic_offerwall_storeitem_description);
    }

    @Override
    public int getIcon() {
        return R.drawable.direct_message_store;
    }

    @Override
    public int getUnits() {
        return 0;
    }

    @Override
    public String getSKU() {
        return null;
    }

    @Override
    public String getQuantity() {
        return null;
    }

    @Override
    public String getProductList() {
        return "supersonic";
    }

    @Override
    public int getAward() {
        return 0;
    }

    @Override
    public void buyWithPaymentMethod(PaymentMethod paymentMethod) {
        //Not relevant
    }

    @Override
    public void buy(final Context context, AwardPresenter awardPresenter) {
        if (context instanceof PanelSwitchingActivity) {
            ((PanelSwitchingActivity)context).getPanelFragmentSwitcher().hideCurrentPanelFragment();
        }
        //Open the offerwall after a short delay
        Jelly.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // After 300 ms the offerwall is opened for the current user's id. If the
                    // context is not an offerwall host, the cast throws and the empty catch drops
                    // it, so nothing opens.
                    SupersonicHelper.openOfferwall((SupersonicActivity)context, User.getCurrentUser().getId());
                } catch (Exception e) {}
            }
        }, 300);
    }
}
