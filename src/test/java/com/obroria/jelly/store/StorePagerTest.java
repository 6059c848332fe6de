/*
 * Exercises the store through the logged-in main activity against a local Backend. The first test
 * opens the moments feed from the drawer and picks the first store row in the feed's own drawer.
 * It then hands the feed's result back to the main activity by hand and checks the store pager's
 * first card and its preview list. The second asks for a subscription, picks the only payment
 * method, and checks the player offers and the preselected 12 months. A purchase that does not
 * succeed must leave the premium panel up and the user unsubscribed.
 */
package com.obroria.jelly.store;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.MainJellyActivity;
import com.obroria.jelly.R;
import com.obroria.jelly.hurly.JellyFeedActivity;
import com.obroria.jelly.premium.GoPremiumFragment;
import com.obroria.jelly.user.User;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.server.Backend;

import static com.obroria.jelly.menu.MenuDrawerTest.endTheApp;
import static com.obroria.jelly.menu.MenuDrawerTest.group;
import static com.obroria.jelly.menu.MenuDrawerTest.startLoggedIn;
import static com.obroria.jelly.menu.MenuDrawerTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StorePagerTest {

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
    }

    @Test
    public void aStoreRowInTheFeedsDrawerOpensTheStorePagerOnThePlayerCard() throws Exception {
        ActivityController<MainJellyActivity> app = startLoggedIn(new Intent(Intent.ACTION_MAIN));
        MainJellyActivity activity = app.get();
        ExpandableListView drawer = (ExpandableListView) activity.findViewById(R.id.left_drawer);
        // Groups are located by their title resource through MenuDrawerTest.group. 300 ms of
        // looper time lets the tap start the feed.
        tap(drawer, ExpandableListView.getPackedPositionForGroup(group(drawer, R.string.moments)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // Robolectric records the activity started for a result instead of launching it, so the
        // feed is built by hand from the same intent.
        ShadowActivity.IntentForResult moments = shadowOf(activity).getNextStartedActivityForResult();

        // The feed's drawer hands the chosen row back to the main screen.
        Activity feed = Robolectric.buildActivity(JellyFeedActivity.class, moments.intent).setup().get();
        ExpandableListView feedDrawer = (ExpandableListView) feed.findViewById(R.id.left_drawer);
        int store = group(feedDrawer, R.string.store);
        // The first tap expands the store group, and the second picks its first child.
        tap(feedDrawer, ExpandableListView.getPackedPositionForGroup(store));
        tap(feedDrawer, ExpandableListView.getPackedPositionForChild(store, 0));
        // Picking the row finishes the feed with a result meant for the main screen.
        assertTrue(feed.isFinishing());
        // The result is delivered between pause and resume, as it would be while the main activity
        // sits in the background.
        app.pause();
        shadowOf(activity).receiveResult(moments.intent, shadowOf(feed).getResultCode(), shadowOf(feed).getResultIntent());
        app.resume();
        // Idling runs any work the result handling posted before the pager is looked up.
        shadowOf(Looper.getMainLooper()).idle();

        ViewPager pager = (ViewPager) activity.findViewById(R.id.store_pager);
        // The adapter's first item is the card shown first. Its arguments carry the display name
        // and a product set key.
        StoreCardFragment first = (StoreCardFragment) ((StoreCardsAdapter) pager.getAdapter()).getItem(0);
        assertEquals(activity.getString(R.string.store_premium_name), first.getArguments().getString("name"));
        assertEquals("player-preview", first.getArguments().getString("products"));

        // Its list: the subscriptions, then the player offers no subscription covers; 1, 3 and 12 months.
        first.getView().findViewById(R.id.detail_preview).performClick();
        // Tapping the preview shows the products grid, and after the idle its laid-out rows are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView card = (RecyclerView) first.getView().findViewById(R.id.products_grid);
        List<String> periods = new ArrayList<>();
        // getChildCount counts only the attached children, so every expected row must be laid out.
        for (int i = 0; i < card.getChildCount(); i++) {
            String title = ((TextView) card.getChildAt(i).findViewById(R.id.name)).getText().toString();
            // The period is the text before a space and the localized "for" word. If that word
            // were "for", "3 months for 9.99" would give "3 months".
            periods.add(title.substring(0, title.indexOf(" " + activity.getString(R.string.for_))));
        }
        // The one-week entry sits between the 3 and 12 month rows, so the order is checked and not
        // just the contents.
        assertEquals(Arrays.asList(activity.getString(R.string.one_month), activity.getString(R.string.n_months, "3"),
                activity.getString(R.string.one_week), activity.getString(R.string.n_months, "12")), periods);
    }

    @Test
    public void subscribeListsThePlayerOffersAndBuyingEndsUnpaid() throws Exception {
        MainJellyActivity activity = startLoggedIn(new Intent(Intent.ACTION_MAIN)).get();
        // Chats and profiles ask for a subscription this way; off Telcel it is the premium panel.
        activity.getSubsPresenter().showSubscriptionDialog(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getPanelFragmentSwitcher().getCurrentPanel() instanceof GoPremiumFragment);

        // Google Play, the one way to pay here, lists the player offers, the 12 months chosen.
        ViewGroup methods = (ViewGroup) activity.findViewById(R.id.choose_preferred_payment_method_container);
        // Exactly one payment method row is offered, and clicking it opens the product list.
        assertEquals(1, methods.getChildCount());
        methods.getChildAt(0).performClick();
        // A row per player offer, none of them empty.
        ViewGroup rows = (ViewGroup) activity.findViewById(R.id.go_premium_gplay_iab_products_container);
        List<String> offers = new ArrayList<>();
        String checked = null;
        for (int i = 0; i < rows.getChildCount(); i++) {
            String title = ((TextView) rows.getChildAt(i).findViewById(R.id.go_premium_gplay_iab_product_title)).getText().toString();
            // Empty titles are kept as they are, because indexOf would return -1 and substring
            // would throw. An empty entry then fails the list comparison.
            offers.add(title.isEmpty() ? title : title.substring(0, title.indexOf(" " + activity.getString(R.string.for_))));
            // The checked row's full title is kept for the prefix check below.
            if (((RadioButton) rows.getChildAt(i).findViewById(R.id.go_premium_gplay_iab_product_radiobutton)).isChecked()) checked = title;
        }
        assertEquals(Arrays.asList(activity.getString(R.string.one_month), activity.getString(R.string.n_months, "3"),
                activity.getString(R.string.n_months, "12")), offers);
        // The checked title doubles as the failure message. If no row is checked, checked stays
        // null and the call throws instead of asserting.
        assertTrue(checked, checked.startsWith(activity.getString(R.string.n_months, "12")));

        activity.findViewById(R.id.go_premium_gplay_iab_products_purchase_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The billing stand-in ends the purchase unsuccessful: no award closes the panel.
        assertTrue(activity.getPanelFragmentSwitcher().getCurrentPanel() instanceof GoPremiumFragment);
        // Both the current user's server premium flag and the store manager's subscription state
        // must stay false.
        assertFalse(User.getCurrentUser().isServerPremium());
        assertFalse(Jelly.storeManager().isSubscribed());
    }
}
