/*
 * Runs a two-step PIN subscription dialog. The user edits a phone number, which is prefilled from
 * the shared phone number fetcher. sendPin asks the carrier web service to send a PIN to that
 * number, and on a "0" result it reveals the PIN field and the confirm button. confirmPin sends
 * the number with the typed PIN. A "0" result stores the number in the fetcher and reports success
 * to the listener; any other result only shows an error toast. Each task shows the loading view
 * before it starts and hides it when its callback runs.
 */
package com.obroria.jelly.store.paymentmethod.telcel;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.obroria.jelly.R;
import com.obroria.jelly.store.item.StoreItem;
import com.obroria.jelly.store.paymentmethod.CarrierPaymentMethod;

/**
 * Subscription by PIN: the carrier sends a PIN to the entered number (TelcelSendPinTask), and the
 * subscription is made when the user confirms that PIN (TelcelConfirmPinTask answers "0").
 */
public class TelcelSubsDialogSendPinViewController extends TelcelSubsDialogViewController {

    public TelcelSubsDialogSendPinViewController(Context context, TelcelPaymentMethod paymentMethod, StoreItem item, Bundle options, TelcelSubsDialogListener listener) {
        super(context, paymentMethod, item, listener);
    }

    @Override
    protected void adaptView() {
        // The base setup runs first. The field is then filled from the fetcher, which confirmPin
        // updates after a successful subscription, so the last confirmed number shows up here next
        // time.
        super.adaptView();
        ((EditText) view.findViewById(R.id.telcel_dialog_edittext)).setText(CarrierPaymentMethod.getPhoneNumberFetcher().getPhoneNumber());

        view.findViewById(R.id.telcel_dialog_join_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendPin();
            }
        });
        view.findViewById(R.id.telcel_dialog_confirm_pin_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmPin();
            }
        });
    }

    @Override
    protected String getSubscriptionPhoneNumber() {
        // Overrides the base version, which returns the fetcher's number, so both tasks use what
        // the user typed, with surrounding spaces trimmed.
        return String.valueOf(((EditText) view.findViewById(R.id.telcel_dialog_edittext)).getText()).trim();
    }

    private void sendPin() {
        showLoading();
        new TelcelSendPinTask(getSubscriptionPhoneNumber(), paymentMethod.getAppId(), paymentMethod.getTelcomId(), new TelcelWSTask.Listener() {
            @Override
            public void telcelWsTaskDone(String result) {
                hideLoading();
                // Only the exact string "0" counts as success; a null or any other result falls
                // through to the toast.
                if ("0".equals(result)) {
                    // These two views are made visible only here, so the PIN can be confirmed only
                    // after a PIN was sent successfully.
                    view.findViewById(R.id.telcel_dialog_pin_edittext).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.telcel_dialog_confirm_pin_button).setVisibility(View.VISIBLE);
                } else {
                    Toast.makeText(context, R.string.telcel_error_during_purchase, Toast.LENGTH_SHORT).show();
                }
            }
        }).execute();
    }

    private void confirmPin() {
        // Read once and kept final, so the number stored on success is the number that was sent,
        // even if the field changes while the task runs.
        final String phoneNumber = getSubscriptionPhoneNumber();
        String pin = String.valueOf(((EditText) view.findViewById(R.id.telcel_dialog_pin_edittext)).getText()).trim();

        showLoading();
        new TelcelConfirmPinTask(phoneNumber, paymentMethod.getAppId(), paymentMethod.getTelcomId(), pin, new TelcelWSTask.Listener() {
            @Override
            public void telcelWsTaskDone(String result) {
                hideLoading();
                if ("0".equals(result)) {
                    // Storing the number makes later dialogs and the base
                    // getSubscriptionPhoneNumber return it.
                    CarrierPaymentMethod.getPhoneNumberFetcher().setPhoneNumber(phoneNumber);
                    listener.subscriptionPurchaseSuccessful();
                } else {
                    Toast.makeText(context, R.string.telcel_error_during_purchase, Toast.LENGTH_SHORT).show();
                }
            }
        }).execute();
    }

    @Override
    public int getLayout() {
        return R.layout.telcel_subs_dialog_send_pin;
    }
}
