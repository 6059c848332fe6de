/*
 * Checks how the glance info panel shows another profile's location. Each test signs up two users
 * at set coordinates through the stub backend. Each sign-up reopens the session as the newest
 * user, so the second one becomes the viewer. Both profiles are fetched with UserFetcherTask, the
 * second is made the current user and the first is shown in the panel. The backend runs for the
 * whole class, and endTheApp clears the services, session and user after each test.
 */
package com.obroria.jelly.glance;

import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.MainJellyActivity;
import com.obroria.jelly.R;
import com.obroria.jelly.email.EmailActivityTest;
import com.obroria.jelly.request.RequestSender;
import com.obroria.jelly.user.User;
import com.obroria.jelly.user.login.UserFetcherTask;
import com.obroria.wiire.core.util.AsyncTaskResult;

import org.apache.http.util.EntityUtils;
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
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GlanceInfoPanelFragmentTest {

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

    /** Signs a user up and sends her location as the app's status check does; the answer's place name. */
    private static String signUpAt(String name, double lat, double lon) throws Exception {
        // signUp returns the new user's JSON. Its cookie and id open the session, so the PUT below
        // is sent as this user.
        JSONObject user = EmailActivityTest.signUp(name);
        Jelly.session().open(user.getString("cookie"), user.getString("id"));
        JSONObject props = new JSONObject().put("location", new JSONObject().put("lon", lon).put("lat", lat));
        // The PUT of profileProps answers with a JSON body whose locationName is the place found
        // for the location sent. The body is read whole and parsed.
        return new JSONObject(EntityUtils.toString(new RequestSender().put("profileProps", props).getEntity())).getString("locationName");
    }

    private AppServices services;

    /**
     * Runs the real fetch task and waits up to 25 seconds on the app services for its callback. A
     * failing result is rethrown as an AssertionError inside the callback.
     */
    private User fetch(MainJellyActivity activity, String id) throws Exception {
        // A one-element array lets the anonymous listener hand the user back to this method.
        final User[] fetched = new User[1];
        new UserFetcherTask(activity, id, new AsyncTaskResult.Listener<User>() {
            @Override
            public void asyncTaskDone(AsyncTaskResult<User> result) {
                try {
                    fetched[0] = result.getResult();
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
        }).execute();
        services.runUntil(() -> fetched[0] != null, 25000);
        return fetched[0];
    }

    @Test
    public void aProfileShowsThePlaceNearItsLocation() throws Exception {
        // The services are created before the activity, so the tasks that fetch starts can be run
        // through them.
        services = new AppServices(RuntimeEnvironment.getApplication());
        MainJellyActivity activity = Robolectric.buildActivity(MainJellyActivity.class).setup().get();
        // "place,country code", the form the profile splits.
        assertEquals("Madrid,ES", signUpAt("Ann", 40.42, -3.70));
        String ann = Jelly.session().getProfileID();
        assertEquals("Barcelona,ES", signUpAt("Bob", 41.39, 2.17));
        // Fetching the viewer back gives a full User to set as current, carrying the location name
        // the panel is shown against.
        User.setCurrentUser(fetch(activity, Jelly.session().getProfileID()), activity);

        GlanceInfoPanelFragment glance = new GlanceInfoPanelFragment();
        Bundle args = new Bundle();
        args.putParcelable("user", fetch(activity, ann));
        glance.setArguments(args);
        // Switching the panel, then draining the main looper, lets the fragment create its view
        // before it is read.
        activity.getPanelFragmentSwitcher().switchPanelToFragment(glance);
        shadowOf(Looper.getMainLooper()).idle();

        // Same country as the viewer: the place itself.
        assertEquals(" Madrid", ((TextView) glance.getView().findViewById(R.id.view_profile_location)).getText().toString());
    }

    @Test
    public void aPlaceNameWithNoCountryStillShowsTheProfile() throws Exception {
        services = new AppServices(RuntimeEnvironment.getApplication());
        MainJellyActivity activity = Robolectric.buildActivity(MainJellyActivity.class).setup().get();
        signUpAt("Ann", 40.42, -3.70);
        String ann = Jelly.session().getProfileID();
        signUpAt("Bob", 41.39, 2.17);
        User.setCurrentUser(fetch(activity, Jelly.session().getProfileID()), activity);

        User other = fetch(activity, ann);
        // Nothing follows the comma, so the country part is empty. The test only asks that the
        // panel still comes up with its location view.
        other.setLocationName("Madrid,");
        GlanceInfoPanelFragment glance = new GlanceInfoPanelFragment();
        Bundle args = new Bundle();
        args.putParcelable("user", other);
        glance.setArguments(args);
        activity.getPanelFragmentSwitcher().switchPanelToFragment(glance);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(glance.isAdded());
        assertNotNull(glance.getView().findViewById(R.id.view_profile_location));
    }
}
