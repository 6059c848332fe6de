/*
 * Logs in through LoginFragment against the stub Backend. After any session and current user are
 * cleared, the test starts MainJellyActivity with AppServices and creates an account with a direct
 * POST to profile. It then fills the fragment's email and password fields and taps go. Once a
 * current user appears, it checks that the session is open and that the session's profile id
 * matches that user.
 */
package com.obroria.jelly.welcome;

import android.support.v4.app.Fragment;
import android.widget.EditText;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.MainJellyActivity;
import com.obroria.jelly.R;
import com.obroria.jelly.request.RequestSender;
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


import stubs.server.Backend;
import stubs.start.AppServices;

import static com.obroria.jelly.menu.MenuDrawerTest.endTheApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginFragmentTest {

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
    public void aSignedUpUserLogsInWithEmailAndPassword() throws Exception {
        if (Jelly.session() != null && Jelly.session().isOpen()) Jelly.session().close();
        User.clearCurrentUser();
        AppServices services = new AppServices(RuntimeEnvironment.getApplication());
        MainJellyActivity activity = Robolectric.buildActivity(MainJellyActivity.class).setup().get();
        // The condition is never true, so runUntil keeps the app's services running for the full
        // 2000 ms before the test goes on.
        services.runUntil(() -> false, 2000);

        // nanoTime makes the address unique, so the signup does not collide with accounts already
        // held by the backend.
        String email = "bob" + System.nanoTime() + "@example.com";
        JSONObject signup = new JSONObject().put("email", email).put("fullName", "Bob").put("password", "password1");
        // A 201 shows the account exists before login is attempted.
        assertEquals(201, new RequestSender().post("profile", signup).getStatusLine().getStatusCode());

        LoginFragment login = new LoginFragment();
        // commitNow attaches the fragment at once, so getView returns its view on the next lines.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.content_container, login).commitNow();
        ((EditText) login.getView().findViewById(R.id.login_email_edittext)).setText(email);
        ((EditText) login.getView().findViewById(R.id.login_password_edittext)).setText("password1");
        login.getView().findViewById(R.id.login_go_button).performClick();

        // Logging in may take up to 25 seconds of service work; the wait ends as soon as a current
        // user is set.
        services.runUntil(() -> User.getCurrentUser() != null, 25000);
        assertTrue(Jelly.session().isOpen());
        assertEquals(email, User.getCurrentUser().getEmail());
        assertEquals(Jelly.session().getProfileID(), User.getCurrentUser().getId());
    }
}
