/*
 * Runs EmailActivity and the send-email action against a Backend that is started once for the
 * class, polling AppServices until a condition holds. signUp registers users over HTTP, and their
 * cookies open the app's session. setInventory pushes a billing inventory into the store's Google
 * Play payment methods, so a test can switch between unpaid and subscribed. One test sends to a
 * user the backend cannot find and expects the screen to stay open. The other expects the store
 * for an unpaid user and, once subscribed, an email the backend records. After each test the app's
 * statics and inventory are cleared.
 */
package com.obroria.jelly.email;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Parcelable;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Inventory;
import com.android.vending.billing.util.Purchase;
import com.obroria.jelly.Jelly;
import com.obroria.jelly.MainJellyActivity;
import com.obroria.jelly.R;
import com.obroria.jelly.request.RequestSender;
import com.obroria.jelly.store.SmallStoreActivity;
import com.obroria.jelly.store.paymentmethod.PaymentMethod;
import com.obroria.jelly.store.paymentmethod.googleplay.GooglePlayPaymentMethod;
import com.obroria.jelly.user.User;
import com.obroria.jelly.user.chatactions.SendEmailToFriendItem;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import stubs.server.Backend;
import stubs.start.AppServices;

import static com.obroria.jelly.menu.MenuDrawerTest.endTheApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EmailActivityTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @After
    public void clearStatics() {
        endTheApp();
        // The store and its payment methods are statics: back to the billing stand-in's unpaid inventory.
        setInventory(new Inventory());
    }

    /**
     * Delivers the inventory to every Google Play payment method through its query-finished
     * callback with an OK result, as though billing had answered, so the store's subscription
     * state follows it.
     */
    private static void setInventory(Inventory inventory) {
        for (PaymentMethod method : Jelly.storeManager().getPaymentMethods()) {
            if (method instanceof GooglePlayPaymentMethod) {
                ((GooglePlayPaymentMethod) method).onQueryInventoryFinished(new IabResult(IabHelper.BILLING_RESPONSE_RESULT_OK, "ok"), inventory);
            }
        }
    }

    /** Signs a new user up with the backend: the profile, with the session cookie as "cookie". */
    public static JSONObject signUp(String name) throws Exception {
        // The nano-time in the address keeps each sign-up unique, so the same name can be signed
        // up more than once in a run.
        JSONObject signup = new JSONObject().put("email", name + System.nanoTime() + "@example.com")
                .put("fullName", name).put("password", "password1");
        HttpResponse response = new RequestSender().post("profile", signup);
        JSONObject profile = new JSONObject(EntityUtils.toString(response.getEntity()));
        // Only the cookie's name=value part, before the first ";", is kept for opening sessions
        // and for calls made as that user.
        return profile.put("cookie", response.getFirstHeader("Set-Cookie").getValue().split(";")[0]);
    }

    private AppServices services;

    /**
     * Polls the started intents until one targets the given activity class. Robolectric's
     * getNextStartedActivity removes each intent it returns, so intents for other classes are
     * dropped along the way.
     */
    private Intent nextStarted(MainJellyActivity activity, Class<?> type) throws Exception {
        Intent[] started = new Intent[1];
        // The app may ask for permissions meanwhile (an intent without a component).
        services.runUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null
                && started[0].getComponent() != null && type.getName().equals(started[0].getComponent().getClassName()), 25000);
        // A null after the wait means no activity was started at all.
        if (started[0] == null) throw new AssertionError(type.getSimpleName() + " was not started");
        return started[0];
    }

    @Test
    public void anEmailTheBackendRefusesKeepsTheScreenOpen() throws Exception {
        services = new AppServices(RuntimeEnvironment.getApplication());
        Robolectric.buildActivity(MainJellyActivity.class).setup();
        JSONObject bob = signUp("Bob");
        // Bob is the sender: his cookie and id open the app's session.
        Jelly.session().open(bob.getString("cookie"), bob.getString("id"));
        Inventory owned = new Inventory();
        owned.addPurchase(new Purchase(IabHelper.ITEM_TYPE_SUBS,
                "{\"productId\":\"com.obroria.jelly.subscription.1month\",\"orderId\":\"test\"}"));
        // Bob owns the one-month subscription, as in the paying case of the next test.
        setInventory(owned);

        // The receiver has no account, so the backend answers 404.
        User gone = User.fromJSON(new JSONObject(signUp("Ann").toString()).put("id", "no-such-user"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EmailActivity.class)
                .putExtra(EmailActivity.EXTRA_JELLY_USER, (Parcelable) gone);
        EmailActivity email = Robolectric.buildActivity(EmailActivity.class, intent).setup().get();
        ((TextView) email.findViewById(R.id.txt_email_subject)).setText("Coffee");
        ((TextView) email.findViewById(R.id.txt_email_message)).setText("Saturday at ten?");
        ImageView fab = (ImageView) email.findViewById(R.id.fab);
        fab.performClick();
        // While the email is sending, the button's drawable is an AnimationDrawable spinner.
        assertTrue(fab.getDrawable() instanceof AnimationDrawable);
        // Waits for either outcome, the screen finishing or the spinner stopping, so the
        // assertions below can tell the two apart.
        services.runUntil(() -> email.isFinishing() || !(fab.getDrawable() instanceof AnimationDrawable), 25000);

        // The spinner has stopped and the screen stays open.
        assertFalse(fab.getDrawable() instanceof AnimationDrawable);
        assertFalse(email.isFinishing());
    }

    @Test
    public void aSubscriberSendsAnEmailAndOthersGetTheStore() throws Exception {
        services = new AppServices(RuntimeEnvironment.getApplication());
        MainJellyActivity activity = Robolectric.buildActivity(MainJellyActivity.class).setup().get();
        JSONObject ann = signUp("Ann");
        JSONObject bob = signUp("Bob");
        Jelly.session().open(bob.getString("cookie"), bob.getString("id"));
        // The action under test is Bob emailing Ann.
        SendEmailToFriendItem emailAnn = new SendEmailToFriendItem(activity, User.fromJSON(ann));

        // Unpaid, with no email bought: the store.
        emailAnn.doAction();
        // This only waits for the store to start; its intent is not checked further.
        nextStarted(activity, SmallStoreActivity.class);

        // Test code only: the billing inventory owns a subscription.
        Inventory owned = new Inventory();
        owned.addPurchase(new Purchase(IabHelper.ITEM_TYPE_SUBS,
                "{\"productId\":\"com.obroria.jelly.subscription.1month\",\"orderId\":\"test\"}"));
        setInventory(owned);
        // Confirms the pushed inventory reached the store manager before the action runs again.
        assertTrue(Jelly.storeManager().isSubscribed());

        emailAnn.doAction();
        // The activity is built from the intent the action started, so it carries the receiver the
        // action chose.
        EmailActivity email = Robolectric.buildActivity(EmailActivity.class, nextStarted(activity, EmailActivity.class)).setup().get();
        ((TextView) email.findViewById(R.id.txt_email_subject)).setText("Coffee");
        ((TextView) email.findViewById(R.id.txt_email_message)).setText("Saturday at ten?");
        email.findViewById(R.id.fab).performClick();
        // The screen finishing is taken as a successful send.
        services.runUntil(email::isFinishing, 25000);

        // Reads what the backend recorded under sendEmail and checks its first entry against Ann's
        // id and the typed subject and message.
        JSONObject sent = new JSONArray(EntityUtils.toString(new RequestSender().get("sendEmail", null).getEntity())).getJSONObject(0);
        assertEquals(ann.getString("id"), sent.getString("receiver"));
        assertEquals("Coffee", sent.getString("subject"));
        assertEquals("Saturday at ten?", sent.getString("body"));
    }
}
