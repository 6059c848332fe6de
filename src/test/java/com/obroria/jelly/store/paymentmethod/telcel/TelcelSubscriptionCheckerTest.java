/*
 * Checks that TelcelSubscriptionChecker reports UNSUBSCRIBED exactly once when the backend refuses
 * its subscription query. The test loads the app config and creates a carrier payment method. It
 * then gives the checker a phone number and an SKU and runs the check with AsyncTasks executed at
 * once and the main looper idled. That way the listener's single callback is recorded before the
 * assertion.
 */
package com.obroria.jelly.store.paymentmethod.telcel;

import android.content.Context;
import android.os.Looper;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.R;
import com.obroria.jelly.photos.PhotoManagerTest;
import com.obroria.jelly.store.paymentmethod.PaymentMethod;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubs.server.Backend;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TelcelSubscriptionCheckerTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Test
    public void aRefusedGeolinkAnswerIsNoSubscription() {
        // Before login there is no session, and the backend refuses geolink with an empty 403.
        if (Jelly.session() != null && Jelly.session().isOpen()) Jelly.session().close();
        Context context = RuntimeEnvironment.getApplication();
        Jelly.config().update(context, context.getString(R.string.config_url),
                context.getSharedPreferences("config", Context.MODE_PRIVATE));
        TelcelPaymentMethod method = new TelcelPaymentMethod();
        method.onCreate(context, null);
        final List<PaymentMethod.ItemSubscriptionStatus> told = new ArrayList<>();
        TelcelSubscriptionChecker checker = new TelcelSubscriptionChecker(context, method, new PaymentMethod.SubscriptionStatusListener() {
            @Override
            public void subscriptionVerificationDone(String sku, PaymentMethod.ItemSubscriptionStatus status) {
                told.add(status);
            }
        }, "com.obroria.jelly.subscription.1week");
        checker.setPhoneNumber("5215512345678");

        // With AsyncTasks on PhotoManagerTest.AT_ONCE, the background step runs without a pool.
        // Idling the main looper then delivers the result to the listener.
        ShadowPausedAsyncTask.overrideExecutor(PhotoManagerTest.AT_ONCE);
        checker.checkSubscription();
        shadowOf(Looper.getMainLooper()).idle();

        // A singleton list asserts both the status and that the listener was called exactly once.
        assertEquals(Collections.singletonList(PaymentMethod.ItemSubscriptionStatus.UNSUBSCRIBED), told);
    }
}
