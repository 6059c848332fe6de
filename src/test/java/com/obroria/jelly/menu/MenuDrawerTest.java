package com.obroria.jelly.menu;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.obroria.hurly.core.Hurly;
import com.obroria.jelly.Jelly;
import com.obroria.jelly.MainJellyActivity;
import com.obroria.jelly.R;
import com.obroria.jelly.email.EmailActivityTest;
import com.obroria.jelly.forum.ForumFragment;
import com.obroria.jelly.games.GamesFragment;
import com.obroria.jelly.hurly.JellyFeedActivity;
import com.obroria.jelly.store.SmallStoreActivity;
import com.obroria.jelly.user.User;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;


import stubs.server.Backend;
import stubs.start.AppServices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MenuDrawerTest {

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

    /** Ends what a test of the app started: its services first, then the session and the signed-in user. */
    public static void endTheApp() {
        AppServices.stopAll();
        if (Jelly.session() != null && Jelly.session().isOpen()) Jelly.session().close();
        User.clearCurrentUser();
    }

    public static AppServices services;

    /**
     * Signs a new user up with the backend and opens their session, then starts the app with the
     * intent as Android does, and waits until the app has fetched the logged-in user. Its
     * services stay in {@link #services}, to let the app run on.
     */
    public static ActivityController<MainJellyActivity> startLoggedIn(Intent intent) throws Exception {
        // No user left in Jelly's statics by a test of another class: the wait below is for Ann.
        User.clearCurrentUser();
        services = new AppServices(RuntimeEnvironment.getApplication());
        JSONObject ann = EmailActivityTest.signUp("Ann");
        Jelly.session().open(ann.getString("cookie"), ann.getString("id"));

        ActivityController<MainJellyActivity> app = Robolectric.buildActivity(MainJellyActivity.class, intent).setup();
        services.runUntil(() -> User.getCurrentUser() != null, 25000);
        assertNotNull(User.getCurrentUser());
        return app;
    }

    /** Taps Moments in the drawer and opens the feed it starts, once the feed session is open. */
    public static JellyFeedActivity openMoments(MainJellyActivity main) throws Exception {
        ExpandableListView drawer = (ExpandableListView) main.findViewById(R.id.left_drawer);
        tap(drawer, ExpandableListView.getPackedPositionForGroup(group(drawer, R.string.moments)));
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        services.runUntil(() -> (started[0] = shadowOf(main).getNextStartedActivityForResult()) != null, 25000);
        services.runUntil(Hurly.session::isOpen, 25000);
        return Robolectric.buildActivity(JellyFeedActivity.class, started[0].intent).setup().get();
    }

    public static int group(ExpandableListView drawer, int title) {
        for (int i = 0; i < drawer.getExpandableListAdapter().getGroupCount(); i++) {
            if (((MenuListViewItem) drawer.getExpandableListAdapter().getGroup(i)).getTitle() == title) return i;
        }
        throw new AssertionError("no drawer row " + RuntimeEnvironment.getApplication().getString(title));
    }

    /** Taps the drawer row at the packed position, as the list does for a touch. */
    public static void tap(ExpandableListView drawer, long packedPosition) {
        drawer.performItemClick(drawer, drawer.getFlatListPosition(packedPosition) + drawer.getHeaderViewsCount(), 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Fragment shown(MainJellyActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_container);
    }

    @Test
    public void theDrawerOpensTheStoreRowsTheForumAndTheGames() throws Exception {
        MainJellyActivity activity = startLoggedIn(new Intent(Intent.ACTION_MAIN)).get();
        ExpandableListView drawer = (ExpandableListView) activity.findViewById(R.id.left_drawer);

        // The store group holds the product rows; tapping it shows them, and each row opens the
        // store on its own product: that card comes first, under the player header.
        int store = group(drawer, R.string.store);
        assertEquals(5, drawer.getExpandableListAdapter().getChildrenCount(store));
        tap(drawer, ExpandableListView.getPackedPositionForGroup(store));
        assertTrue(drawer.isGroupExpanded(store));
        for (int row = 0; row < 5; row++) {
            tap(drawer, ExpandableListView.getPackedPositionForChild(store, row));
            Intent opened = shadowOf(activity).getNextStartedActivity();
            assertEquals(SmallStoreActivity.class.getName(), opened.getComponent().getClassName());
            RecyclerView cards = (RecyclerView) Robolectric.buildActivity(SmallStoreActivity.class, opened).setup().get().findViewById(R.id.showcase_grid);
            String title = activity.getString(((MenuListViewItem) drawer.getExpandableListAdapter().getChild(store, row)).getTitle());
            assertEquals(title, ((TextView) cards.getChildAt(1).findViewById(R.id.showcase_name)).getText().toString());
        }

        tap(drawer, ExpandableListView.getPackedPositionForGroup(group(drawer, R.string.forum)));
        assertTrue(String.valueOf(shown(activity)), shown(activity) instanceof ForumFragment);

        tap(drawer, ExpandableListView.getPackedPositionForGroup(group(drawer, R.string.games)));
        assertTrue(String.valueOf(shown(activity)), shown(activity) instanceof GamesFragment);
    }

    @Test
    public void theInviteSharesALinkToTheAppWithTheUsersProfileId() throws Exception {
        MainJellyActivity activity = startLoggedIn(new Intent(Intent.ACTION_MAIN)).get();
        ExpandableListView drawer = (ExpandableListView) activity.findViewById(R.id.left_drawer);

        tap(drawer, ExpandableListView.getPackedPositionForGroup(group(drawer, R.string.app_invite)));

        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        String link = text.substring(text.lastIndexOf('\n') + 1);
        assertEquals("https://app-links.example/invite/" + User.getCurrentUser().getId(), link);
        // The link opens the app: the launcher activity takes it as a deep link.
        Intent open = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        assertEquals(MainJellyActivity.class.getName(),
                activity.getPackageManager().resolveActivity(open, 0).activityInfo.name);
    }
}
