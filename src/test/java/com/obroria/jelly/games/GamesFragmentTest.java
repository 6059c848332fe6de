/*
 * Checks that the games screen fills its grid from the stub backend, which runs once for the whole
 * class. The test hosts the fragment in a bare activity and polls until the grid gets an adapter.
 * It then checks the list's size and its first game.
 */
package com.obroria.jelly.games;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.GridView;

import com.obroria.jelly.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.Backend;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class GamesFragmentTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Test
    public void theGridShowsTheFetchedGamesList() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        GamesFragment fragment = new GamesFragment();
        // commitNow attaches the fragment synchronously to the already set-up activity, so getView
        // below returns its view rather than null.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        GridView grid = (GridView) fragment.getView().findViewById(R.id.games_gridview);
        // The fetch answers off the main thread. Polling for up to 10 seconds, sleeping 20 ms and
        // draining the main looper each round, lets the result be posted to the grid. If time runs
        // out the adapter is still null and the count check fails.
        long end = System.currentTimeMillis() + 10000;
        while (grid.getAdapter() == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(3, grid.getAdapter().getCount());
        Game game = (Game) grid.getAdapter().getItem(0);
        assertEquals("Tic Tac Toe", game.getTitle());
        assertEquals(4.5f, game.getStars(), 0.01f);
    }
}
