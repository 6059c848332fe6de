/*
 * Checks carrier detection under Robolectric. A shadowed TelephonyManager reports a network
 * operator name, and CarrierDetailsFetcher reads it, marks itself done and notifies its subscribed
 * observer. The name then matches TelcelPaymentMethod's carrier name, ignoring case. The second
 * test shows that TelcelSubsDialogHelper.setCarrierData switches the app into carrier mode, after
 * which PaymentMethodsProvider offers one method instead of two.
 */
package com.obroria.jelly.store.paymentmethod.telcel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.obroria.jelly.store.paymentmethod.CarrierDetailsFetcher;
import com.obroria.jelly.store.paymentmethod.PaymentMethod;
import com.obroria.jelly.store.paymentmethod.PaymentMethodsProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CarrierDetectionTest {

    @Test
    public void theNetworkOperatorNamesTheCarrierAndObserversAreTold() {
        Context context = RuntimeEnvironment.getApplication();
        Shadows.shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperatorName("TELCEL");
        // A one-element array lets the anonymous observer record the callback, since a captured
        // local variable must be effectively final.
        final boolean[] told = {false};
        CarrierDetailsFetcher.Observer observer = new CarrierDetailsFetcher.Observer() {
            @Override
            public void carrierDetailsFetcherDone() {
                told[0] = true;
            }
        };

        CarrierDetailsFetcher fetcher = new CarrierDetailsFetcher(context);
        // The observer is registered before the fetch, and the asserts right after the fetch
        // expect it to have finished and notified the observer within that call.
        fetcher.subscribe(observer);
        fetcher.fetchCarrierDetials();

        assertTrue(fetcher.isDone());
        assertTrue(told[0]);
        // Telcel methods match the carrier name ignoring case.
        assertTrue(fetcher.getCarrier().equalsIgnoreCase(new TelcelPaymentMethod().getCarrierName()));
    }

    @Test
    public void aCarrierCampaignUserIsOfferedOnlyTelcel() {
        Context context = RuntimeEnvironment.getApplication();
        assertFalse(TelcelSubsDialogHelper.isCarrier(context));
        // The count is checked before setCarrierData, so the drop from two methods to one below is
        // tied to that call alone.
        assertEquals(2, new PaymentMethodsProvider().getAvailablePaymentMethods(context).size());

        TelcelSubsDialogHelper.setCarrierData("ftid-1", "campaign", context, false);

        assertTrue(TelcelSubsDialogHelper.isCarrier(context));
        List<PaymentMethod> methods = new PaymentMethodsProvider().getAvailablePaymentMethods(context);
        assertEquals(1, methods.size());
        assertTrue(methods.get(0) instanceof TelcelPaymentMethod);
    }
}
