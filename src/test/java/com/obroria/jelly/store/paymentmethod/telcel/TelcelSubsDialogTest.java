/*
 * Drives the carrier subscription flow against the stub Backend. A TelephonyManager shadow reports
 * the carrier and the app starts logged in. Then either the premium panel or a chat add-on that
 * needs premium opens the carrier subscription dialog. The shared helper pinSubscriptionEndsUnpaid
 * enters a phone number, waits for the PIN field, submits a PIN and expects an error toast with no
 * subscription. The static fetchers in CarrierPaymentMethod and the store's payment method list
 * are reset around every test, so carrier detection runs again with the shadowed operator name.
 */
package com.obroria.jelly.store.paymentmethod.telcel;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.MainJellyActivity;
import com.obroria.jelly.R;
import com.obroria.jelly.chat.ChatActivity;
import com.obroria.jelly.email.EmailActivityTest;
import com.obroria.jelly.premium.GoPremiumStoreItem;
import com.obroria.jelly.store.StoreManager;
import com.obroria.jelly.store.paymentmethod.CarrierPaymentMethod;
import com.obroria.jelly.user.ChatUser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Date;

import stubs.server.Backend;

import static com.obroria.jelly.menu.MenuDrawerTest.endTheApp;
import static com.obroria.hurly.core.HurlyTestServer.waitFor;
import static com.obroria.jelly.menu.MenuDrawerTest.startLoggedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TelcelSubsDialogTest {

    /**
     * Started once for the class and shared by both tests.
     */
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
        endTheApp();
        // The static fetchers are nulled by reflection because they are private statics with no
        // reset method; this leaves the carrier and phone number unknown again.
        ReflectionHelpers.setStaticField(CarrierPaymentMethod.class, "carrierDetailsFetcher", null);
        ReflectionHelpers.setStaticField(CarrierPaymentMethod.class, "phoneNumberFetcher", null);
        // The field is replaced on the live StoreManager returned by Jelly.storeManager(), the
        // same instance the tests later buy through.
        ReflectionHelpers.setField(Jelly.storeManager(), "paymentMethods", new ArrayList<>());
    }

    @Test
    public void withATelcelSimThePremiumPanelOffersTheSmsPinSubscriptionWhichEndsUnpaid() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperatorName("TELCEL");
        // The operator name is shadowed before the activity starts, so the first carrier detection
        // already sees it.
        final MainJellyActivity activity = startLoggedIn(new Intent(Intent.ACTION_MAIN)).get();

        // Buying the premium subscription opens the premium panel, which offers Google Play and Telcel.
        GoPremiumStoreItem premium = (GoPremiumStoreItem) Jelly.storeManager().getPlayerSubscriptionItems().get(0);
        premium.buy(activity, activity.getAwardPresenter());
        // Idling the main looper runs the posted work that fills the payment method container
        // before its children are counted.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup methods = (ViewGroup) activity.findViewById(R.id.choose_preferred_payment_method_container);
        // Exactly two methods are expected, and the carrier entry must be the second child, so the
        // order in the container matters.
        assertEquals(2, methods.getChildCount());
        TextView telcel = (TextView) methods.getChildAt(1);
        assertEquals(activity.getString(R.string.choose_payment_method_telcel), telcel.getText().toString());
        telcel.performClick();
        pinSubscriptionEndsUnpaid(activity);
        // After the failed PIN the premium item still reports no purchase.
        assertFalse(premium.isSubscriptionPurchased());
    }

    @Test
    public void withATelcelSimAChatAddOnThatNeedsPremiumOffersTheTelcelSubscriptionWhichEndsUnpaid() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperatorName("TELCEL");
        JSONObject bob = EmailActivityTest.signUp("Bob");
        startLoggedIn(new Intent(Intent.ACTION_MAIN));

        // The config names the chat add-ons that need premium: here the gifts.
        JSONObject config = Jelly.config().getJSON();
        // The old value is kept and restored in finally because the config object is shared. When
        // opt returned null, put with null removes the key, so an absent entry stays absent.
        Object premiumAddons = config.opt("addons_premium");
        config.put("addons_premium", new JSONArray().put("gifts"));
        try {
            Intent chat = new Intent(context, ChatActivity.class)
                    .putExtra(ChatActivity.JELLY_USER, (Parcelable) new ChatUser(bob.getString("id"), "Bob", "", new Date(0)));
            ChatActivity room = Robolectric.buildActivity(ChatActivity.class, chat).setup().get();
            ViewGroup addons = (ViewGroup) room.findViewById(R.id.w_chat_input_bar_addons_container);
            for (int i = 0; i < addons.getChildCount(); i++) {
                View addon = addons.getChildAt(i);
                // Add-ons are matched by the drawable resource they were created from, so only the
                // gift button is clicked and the other children are skipped.
                if (addon instanceof ImageView && shadowOf(((ImageView) addon).getDrawable()).getCreatedFromResId() == R.drawable.btn_chat_gift) {
                    addon.performClick();
                }
            }
            pinSubscriptionEndsUnpaid(room);
        } finally {
            config.put("addons_premium", premiumAddons);
        }
    }

    /** The Telcel subscription dialog, shown in the activity, takes a number and a PIN, and makes no subscription. */
    private static void pinSubscriptionEndsUnpaid(final Activity activity) throws Exception {
        // The carrier can't tell the number here, so the dialog asks for it and sends a PIN by SMS.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.telcel_dialog_edittext) != null);
        // The latest dialog is taken once and reused, so the later waits poll views of the same
        // dialog.
        final Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.telcel_dialog_edittext)).setText("5215512345678");
        dialog.findViewById(R.id.telcel_dialog_join_button).performClick();
        // The PIN field turns visible only after the number is submitted, so this wait marks the
        // end of the number step.
        waitFor(() -> dialog.findViewById(R.id.telcel_dialog_pin_edittext).getVisibility() == View.VISIBLE);

        // geolink confirms no PIN, so the subscription is not made.
        ((EditText) dialog.findViewById(R.id.telcel_dialog_pin_edittext)).setText("1234");
        dialog.findViewById(R.id.telcel_dialog_confirm_pin_button).performClick();
        // Failure is detected by the exact error toast text. A different message keeps waitFor
        // polling rather than passing.
        waitFor(() -> activity.getString(R.string.telcel_error_during_purchase).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(Jelly.storeManager().isSubscribed());
    }
}
