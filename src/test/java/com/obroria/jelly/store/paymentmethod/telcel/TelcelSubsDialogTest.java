package com.obroria.jelly.store.paymentmethod.telcel;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.MainJellyActivity;
import com.obroria.jelly.R;
import com.obroria.jelly.premium.GoPremiumStoreItem;
import com.obroria.jelly.store.StoreManager;
import com.obroria.jelly.store.paymentmethod.CarrierPaymentMethod;
import com.obroria.jelly.user.User;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

import stubs.server.Backend;

import static com.obroria.hurly.core.HurlyTestServer.waitFor;
import static com.obroria.jelly.menu.MenuDrawerTest.startLoggedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TelcelSubsDialogTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    /**
     * As in a new process: the carrier and phone number are not known yet, and the store builds
     * its payment methods again (this JVM's earlier tests ran without a Telcel SIM).
     */
    @Before
    @After
    public void freshCarrierState() {
        ReflectionHelpers.setStaticField(CarrierPaymentMethod.class, "carrierDetailsFetcher", null);
        ReflectionHelpers.setStaticField(CarrierPaymentMethod.class, "phoneNumberFetcher", null);
        ReflectionHelpers.setField(Jelly.storeManager(), "paymentMethods", new ArrayList<>());
        if (Jelly.session() != null && Jelly.session().isOpen()) Jelly.session().close();
        User.clearCurrentUser();
    }

    @Test
    public void withATelcelSimThePremiumPanelOffersTheSmsPinSubscriptionWhichEndsUnpaid() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperatorName("TELCEL");
        final MainJellyActivity activity = startLoggedIn(new Intent(Intent.ACTION_MAIN)).get();

        // Buying the premium subscription opens the premium panel, which offers Google Play and Telcel.
        GoPremiumStoreItem premium = (GoPremiumStoreItem) Jelly.storeManager().getPlayerSubscriptionItems().get(0);
        premium.buy(activity, activity.getAwardPresenter());
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup methods = (ViewGroup) activity.findViewById(R.id.choose_preferred_payment_method_container);
        assertEquals(2, methods.getChildCount());
        TextView telcel = (TextView) methods.getChildAt(1);
        assertEquals(activity.getString(R.string.choose_payment_method_telcel), telcel.getText().toString());
        telcel.performClick();

        // The carrier can't tell the number here, so the dialog asks for it and sends a PIN by SMS.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.telcel_dialog_edittext) != null);
        final Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.telcel_dialog_edittext)).setText("5215512345678");
        dialog.findViewById(R.id.telcel_dialog_join_button).performClick();
        waitFor(() -> dialog.findViewById(R.id.telcel_dialog_pin_edittext).getVisibility() == View.VISIBLE);

        // geolink confirms no PIN, so the subscription is not made.
        ((EditText) dialog.findViewById(R.id.telcel_dialog_pin_edittext)).setText("1234");
        dialog.findViewById(R.id.telcel_dialog_confirm_pin_button).performClick();
        waitFor(() -> activity.getString(R.string.telcel_error_during_purchase).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(premium.isSubscriptionPurchased());
        assertFalse(Jelly.storeManager().isSubscribed());
    }
}
