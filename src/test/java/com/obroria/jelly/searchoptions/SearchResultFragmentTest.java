/*
 * Runs the logged-in main activity against a local Backend. It signs up a user named Bob, searches
 * for that name, and checks that the search result fragment still shows Bob first after the
 * activity is paused, stopped and brought back. The backend is shared by the class and started
 * once. Static app state is cleared after each test through MenuDrawerTest.endTheApp.
 */
package com.obroria.jelly.searchoptions;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.widget.ListView;

import com.obroria.jelly.MainJellyActivity;
import com.obroria.jelly.R;
import com.obroria.jelly.chat.pager.pending.PendingChatUser;
import com.obroria.jelly.email.EmailActivityTest;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.server.Backend;

import static com.obroria.jelly.menu.MenuDrawerTest.endTheApp;
import static com.obroria.jelly.menu.MenuDrawerTest.services;
import static com.obroria.jelly.menu.MenuDrawerTest.startLoggedIn;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SearchResultFragmentTest {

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

    /**
     * Returns null while the list has no adapter or no rows, so runUntil can poll it. Otherwise it
     * casts the first row to PendingChatUser and returns its user's full name.
     */
    private static String firstName(ListView list) {
        return list.getAdapter() == null || list.getAdapter().getCount() == 0 ? null
                : ((PendingChatUser) list.getAdapter().getItem(0)).user.getFullName();
    }

    @Test
    public void aNameSearchIsShownAgainWhenTheUserComesBackToTheApp() throws Exception {
        ActivityController<MainJellyActivity> app = startLoggedIn(new Intent(Intent.ACTION_MAIN));
        MainJellyActivity activity = app.get();
        // Creates the user that the name search should find.
        EmailActivityTest.signUp("Bob");

        // As the name row of the search options does, then a name typed and sent.
        activity.showSearchView();
        // Waits for the results list to be present before the query is submitted, with 25000
        // bounding the wait.
        services.runUntil(() -> activity.findViewById(R.id.chats_pending_listview) != null, 25000);
        ((SearchView) activity.findViewById(R.id.action_search)).setQuery("Bob", true);
        ListView list = (ListView) activity.findViewById(R.id.chats_pending_listview);
        // Results arrive from the backend asynchronously, so the test polls until the first row is
        // filled.
        services.runUntil(() -> firstName(list) != null, 25000);
        assertEquals("Bob", firstName(list));

        // The user leaves the app and comes back: the search is opened again with its results.
        app.pause().stop().restart().start().resume();
        // After the lifecycle round trip, the content container must hold a SearchResultFragment
        // and not some other screen.
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.content_container);
        assertEquals(SearchResultFragment.class, shown.getClass());
        // The list is fetched again instead of reusing the earlier reference, so the check reads
        // the view that is now on screen.
        assertEquals("Bob", firstName((ListView) activity.findViewById(R.id.chats_pending_listview)));
    }
}
