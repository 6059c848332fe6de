/*
 * Subscription dialog in which the user enters a phone number and taps join to start. The field is
 * filled in with the fetched number, its current text is used as the subscription number, and the
 * join button is hidden while loading is shown.
 */
package com.obroria.jelly.store.paymentmethod.telcel;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.R;
import com.obroria.jelly.store.item.StoreItem;
import com.obroria.jelly.store.paymentmethod.CarrierPaymentMethod;
import com.obroria.jelly.util.ButtonAnimatorUtil;

public class TelcelSubsDialogSMSViewController extends TelcelSubsDialogViewController {
    public TelcelSubsDialogSMSViewController(Context context, TelcelPaymentMethod paymentMethod, StoreItem item, TelcelSubsDialogListener listener) {
        super(context, paymentMethod, item, listener);
    }

    @Override
    protected void adaptView() {
        super.adaptView();
        View joinButton = view.findViewById(R.id.telcel_dialog_join_button);
        EditText numberInput = (EditText) view.findViewById(R.id.telcel_dialog_edittext);
        joinButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The process starts only after the press animation, using the value returned by
                // scaleAndBack as the postDelayed delay.
                int scaleValue = ButtonAnimatorUtil.scaleAndBack(view, .95f);
                Jelly.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startSubscriptionProcess();
                    }
                }, scaleValue);
            }
        });
        // The user can overwrite the filled-in number, because getSubscriptionPhoneNumber reads
        // the field again each time.
        numberInput.setText(CarrierPaymentMethod.getPhoneNumberFetcher().getPhoneNumber());
    }

    @Override
    protected String getSubscriptionPhoneNumber() {
        EditText numberField = (EditText) view.findViewById(R.id.telcel_dialog_edittext);
        // Returns the field's text at the time of the call.
        return String.valueOf(numberField.getText());
    }

    @Override
    protected void showLoading() {
        super.showLoading();
        // Hiding the button while loading prevents another tap from starting a second run.
        view.findViewById(R.id.telcel_dialog_join_button).setVisibility(View.GONE);
    }

    @Override
    protected void hideLoading() {
        super.hideLoading();
        view.findViewById(R.id.telcel_dialog_join_button).setVisibility(View.VISIBLE);
    }

    private void startSubscriptionProcess() {
        // Runs only while smsReceiver is null. Loading is shown and the receiver is prepared
        // before the SMS is sent.
        if (smsReceiver == null) {
            Jelly.v("[TelcelSubsDialogSMSViewController] starting subscription process");
            showLoading();
            prepareSmsReceiver();
            sendSubscriptionSms();
        }
    }

    private void sendSubscriptionSms() {
    }

    @Override
    public int getLayout() {
        return R.layout.telcel_subs_dialog_sms;
    }
}
