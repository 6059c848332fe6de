/*
 * Exercises the glance pager's accept, reject and undo buttons on users that are already fetched.
 * Host is a bare activity that hands out its fetcher field for any key. FetchedUsers fills that
 * fetcher with the given users and never fetches more. start wires both up, sets a current user
 * with a given likes count and adds the pager fragment. Taps are sent as real down and up touch
 * events, and background tasks run at once, so match statuses can be checked straight after a tap.
 */
package com.obroria.jelly.glance;

import android.app.Activity;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.R;
import com.obroria.jelly.photos.PhotoManagerTest;
import com.obroria.jelly.user.User;
import com.obroria.jelly.user.UsersFetcher;
import com.obroria.jelly.user.UsersFetcherProvider;
import com.obroria.wiire.core.Wiire;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GlancePagerTest {

    /** Hosts the pager the way the app's activities do: by handing out the glance users. */
    public static class Host extends FragmentActivity implements UsersFetcherProvider {
        /**
         * Set by start before the pager fragment is added, and returned for every key asked for.
         */
        UsersFetcher fetcher;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout content = new FrameLayout(this);
            content.setId(R.id.content_container);
            setContentView(content);
            // Both libraries are started before any fragment is added to this activity.
            Wiire.onCreate(this, savedInstanceState);
            Jelly.onCreate(this, savedInstanceState);
        }

        @Override
        public UsersFetcher getUsersFetcherWithKey(String key) {
            return fetcher;
        }
    }

    /** A fetcher whose users are already there, as after a finished search. */
    static class FetchedUsers extends UsersFetcher {
        /**
         * The activity is passed on with both other constructor arguments null, and the users are
         * added in list order.
         */
        FetchedUsers(Activity activity, List<User> fetched) {
            super(activity, null, null);
            for (User user : fetched) {
                addUser(user);
            }
            settingsOverriddenIndex = 99999;
            hasMoreUsers = false;
        }

        @Override
        public String getKey() {
            return GlanceUsersFetcher.KEY;
        }

        /**
         * Left empty, so no fetch is made and the users given at construction are all there is.
         */
        @Override
        protected void doFetchUsers() {
        }
    }

    /** A tap as the button's touch handling sees it; the server's answer is not awaited. */
    private static void tap(View button) {
        // Both events share one down time, and the up comes 50 ms later at (1,1) inside the
        // button, so the view's touch handling sees a short press.
        long now = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    private Host start(int numUsers, int likesReceived) throws Exception {
        // Server calls run at once, so their answers are in before the test goes on.
        ShadowPausedAsyncTask.overrideExecutor(PhotoManagerTest.AT_ONCE);
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        // The likes count goes in as acceptedQty. In the last test, 1000 of them puts the rate
        // page at index 5.
        User.setCurrentUser(User.fromJSON(new JSONObject().put("id", "me").put("acceptedQty", likesReceived)), host);
        List<User> users = new ArrayList<>();
        for (int i = 0; i < numUsers; i++) {
            // Users get ids u0, u1, and so on, with empty picture arrays.
            users.add(User.fromJSON(new JSONObject().put("id", "u" + i).put("fullName", "User " + i)
                    .put("profilePictures", new JSONArray())));
        }
        host.fetcher = new FetchedUsers(host, users);
        host.getSupportFragmentManager().beginTransaction()
                .add(R.id.content_container, GlancePagerFragment.newInstance(false)).commitNow();
        // Idling lets the pager build its pages before the test taps.
        ShadowLooper.idleMainLooper();
        return host;
    }

    @Test
    public void yesAndNoAnswerTheUserShownAndMoveOn() throws Exception {
        Host host = start(3, 0);
        List<User> users = host.fetcher.getUsers();
        ViewPager pager = (ViewPager) host.findViewById(R.id.glance_viewpager);

        // Accept marks user 0 at once. After a second of main-looper time the pager has moved on
        // to page 1.
        tap(host.findViewById(R.id.glance_accept_button));
        assertEquals(User.MATCH_STATUS_ACCEPTED, users.get(0).getUserMatchStatus());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(1, pager.getCurrentItem());

        tap(host.findViewById(R.id.glance_reject_button));
        assertEquals(User.MATCH_STATUS_REJECTED, users.get(1).getUserMatchStatus());
        // The third user was never shown, so it stays unanswered.
        assertEquals(User.MATCH_STATUS_UNDEFINED, users.get(2).getUserMatchStatus());
    }

    @Test
    public void undoTakesBackTheAnswerOfTheUserShown() throws Exception {
        Host host = start(3, 0);
        User answered = host.fetcher.getUsers().get(0);
        // The answer is set directly, then the pager leaves page 0 and comes back. The page shown
        // then has an answer that the undo button can take back.
        answered.setUserMatchStatus(User.MATCH_STATUS_REJECTED);
        ((ViewPager) host.findViewById(R.id.glance_viewpager)).setCurrentItem(1, false);
        ((ViewPager) host.findViewById(R.id.glance_viewpager)).setCurrentItem(0, false);
        ShadowLooper.idleMainLooper();
        View undo = host.findViewById(R.id.glance_undo_button);
        assertTrue(undo.isClickable());

        tap(undo);
        assertEquals(User.MATCH_STATUS_UNDEFINED, answered.getUserMatchStatus());
    }

    @Test
    public void afterTheRatePageAnswersGoToTheUserOnScreen() throws Exception {
        Host host = start(8, 1000);
        ViewPager pager = (ViewPager) host.findViewById(R.id.glance_viewpager);
        // With 8 users and 1000 likes the rate page sits at index 5, so every page after it is one
        // ahead of its user's index.
        assertEquals(5, host.fetcher.getRateIndex());

        // Page 6 comes after the rate page at 5, so it shows user 5.
        pager.setCurrentItem(6, false);
        ShadowLooper.idleMainLooper();
        tap(host.findViewById(R.id.glance_accept_button));
        assertEquals(User.MATCH_STATUS_ACCEPTED, host.fetcher.getUsers().get(5).getUserMatchStatus());
        assertEquals(User.MATCH_STATUS_UNDEFINED, host.fetcher.getUsers().get(6).getUserMatchStatus());
    }
}
