/*
 * Handles a subscription request. When the detected carrier name differs from the expected one, a
 * panel-switching host is moved to the premium panel and nothing else happens. Otherwise the store
 * manager's carrier payment method and subscription item feed the carrier subscription dialog. The
 * host supplies its running state, the Android activity and, if it presents awards, the award
 * presenter attached to the item.
 */
package com.obroria.jelly.store.paymentmethod.telcel;

import android.content.DialogInterface;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.panel.PanelSwitchingActivity;
import com.obroria.jelly.premium.GoPremiumFragment;
import com.obroria.jelly.store.AwardPresentingActivity;
import com.obroria.jelly.store.item.StoreItem;
import com.obroria.jelly.store.item.SubscriptionStoreItem;
import com.obroria.jelly.store.paymentmethod.CarrierPaymentMethod;
import com.obroria.jelly.store.paymentmethod.PaymentMethod;

/**
 * Shows the telcel subscription dialog, or the premium panel when the carrier is not telcel.
 */
public class TelcelSubsPresenter {

    private TelcelSubsPresenterActivity activity;
    /**
     * Raised just before a dialog is presented and never lowered in this class; while true, later
     * calls show nothing.
     */
    private boolean isShowingSubscriptionDialog;

    public static class Options {

        public String sourceId;
        public DialogInterface.OnDismissListener dismissListener;

        public Options withDismissListener(DialogInterface.OnDismissListener listener) {
            dismissListener = listener; return this;
        }

        public Options withSourceId(String sourceId) {
            this.sourceId = sourceId; return this;
        }
    }

    public TelcelSubsPresenter(TelcelSubsPresenterActivity activity) {
        this.activity = activity;
    }

    public boolean isShowingSubscriptionDialog() {
        return isShowingSubscriptionDialog;
    }

    public void showSubscriptionDialog(Options options) {
        // Case is ignored in the comparison; a host that cannot switch panels gets nothing at all
        // on the mismatch path.
        if (!CarrierPaymentMethod.getCarrierDetailsFetcher().getCarrier().equalsIgnoreCase("telcel")) {
            if (activity instanceof PanelSwitchingActivity) {
                PanelSwitchingActivity panelActivity = (PanelSwitchingActivity) activity;
                GoPremiumFragment panelFragment = new GoPremiumFragment();
                panelActivity.getPanelFragmentSwitcher().switchPanelToFragment(panelFragment);
            }
            return;
        }
        if (options == null) options = new Options();
        if (!isShowingSubscriptionDialog && activity.isRunning()) {

            TelcelPaymentMethod method = null;
            SubscriptionStoreItem result = null;
            
            // There is no break, so the last matching payment method wins; the item loop below
            // works the same way.
            for (PaymentMethod activeMethod : Jelly.storeManager().getPaymentMethods()) {
                if (activeMethod instanceof TelcelPaymentMethod) {
                    method = (TelcelPaymentMethod) activeMethod;
                }
            }
            
            for (StoreItem storeItem : Jelly.storeManager().getStoreItems()) {
                if (storeItem instanceof SubscriptionStoreItem)
                    result = (SubscriptionStoreItem) storeItem;
            }

            // If either lookup found nothing or the host cannot present awards, the call ends
            // silently and the flag stays false.
            if (result != null && method != null && activity instanceof AwardPresentingActivity) {
                result.setAwardPresenter(((AwardPresentingActivity)activity).getAwardPresenter());
                isShowingSubscriptionDialog = true;
                final TelcelSubsDialogHelper helper = new TelcelSubsDialogHelper(activity.getActivity(), method);
                helper.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // The carrier count is bumped and the host finished only if the activity
                        // still exists and the helper's carrier check on it passes.
                        if (activity.getActivity() != null && TelcelSubsDialogHelper.isCarrier(activity.getActivity())) {
                            TelcelSubsDialogHelper.increaseCarrierCount(activity.getActivity());
                            activity.getActivity().finish();
                        }
                    }
                });
                helper.presentSubscriptionDialog(result, result);
            }
        }
    }
}
