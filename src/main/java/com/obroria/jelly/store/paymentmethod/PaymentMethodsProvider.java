package com.obroria.jelly.store.paymentmethod;

import android.content.Context;

import com.obroria.jelly.store.paymentmethod.googleplay.GooglePlayPaymentMethod;
import com.obroria.jelly.store.paymentmethod.telcel.TelcelPaymentMethod;
import com.obroria.jelly.store.paymentmethod.telcel.TelcelSubsDialogHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the payment-method list once per provider instance and returns that same list afterwards,
 * ignoring later contexts.
 */
public class PaymentMethodsProvider {
	
	private List<PaymentMethod> paymentMethods;
	
	public List<PaymentMethod> getAvailablePaymentMethods(Context context) {
		if (paymentMethods == null) {
			paymentMethods = new ArrayList<PaymentMethod>();

			// On the carrier only Telcel is offered; otherwise Google Play comes first, and this
			// order sets the row order in the chooser.
			if (TelcelSubsDialogHelper.isCarrier(context)) {
				paymentMethods.add(new TelcelPaymentMethod());
			} else {
				paymentMethods.add(new GooglePlayPaymentMethod());
				paymentMethods.add(new TelcelPaymentMethod());
			}
		}
		
		return paymentMethods;
	}

}
