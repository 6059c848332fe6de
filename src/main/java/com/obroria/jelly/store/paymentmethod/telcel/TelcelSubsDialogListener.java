/*
 * Callback that a view controller uses to report a completed subscription to its dialog's owner.
 */
package com.obroria.jelly.store.paymentmethod.telcel;

public interface TelcelSubsDialogListener {
    void subscriptionPurchaseSuccessful();
}
