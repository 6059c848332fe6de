/*
 * Walks SignupFragment through four invalid forms and one valid one against the stub Backend. The
 * submit helper fills the form, taps go, and waits for either an alert fragment in panel_container
 * or a current user. It removes any alert and returns the alert's body string id, or 0 when the
 * signup went through. The test asserts the message for a blank field, a mismatched confirmation,
 * a short password and an invalid email. A unique valid email then opens the session.
 */
package com.obroria.jelly.welcome;

import android.support.v4.app.Fragment;
import android.widget.EditText;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.MainJellyActivity;
import com.obroria.jelly.R;
import com.obroria.jelly.user.User;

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
public class SignupFragmentTest {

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
     * Set up in the test and read by submit, which relies on them being assigned first.
     */
    private MainJellyActivity activity;
    private AppServices services;

    /** Fills the form, taps the button and returns the body of the alert shown, 0 if the user signed up instead. */
    private int submit(String name, String email, String password, String confirm) throws Exception {
        // The form is looked up on every call, so submit works on whatever fragment the content
        // container holds now.
        Fragment signup = activity.getSupportFragmentManager().findFragmentById(R.id.content_container);
        ((EditText) signup.getView().findViewById(R.id.signup_name_edittext)).setText(name);
        ((EditText) signup.getView().findViewById(R.id.signup_email_edittext)).setText(email);
        ((EditText) signup.getView().findViewById(R.id.signup_password_edittext)).setText(password);
        ((EditText) signup.getView().findViewById(R.id.signup_confirm_password_edittext)).setText(confirm);
        signup.getView().findViewById(R.id.signup_go_button).performClick();
        services.runUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.panel_container) != null
                || User.getCurrentUser() != null, 25000);
        Fragment alert = activity.getSupportFragmentManager().findFragmentById(R.id.panel_container);
        // No alert means the wait ended because a current user was set.
        if (alert == null) return 0;
        // The alert is removed so the next submit's wait does not find this one at once and return
        // its stale body id.
        activity.getSupportFragmentManager().beginTransaction().remove(alert).commitNow();
        return alert.getArguments().getInt("body_id");
    }

    @Test
    public void eachBadFieldIsRefusedWithItsMessageAndAValidFormSignsUp() throws Exception {
        if (Jelly.session() != null && Jelly.session().isOpen()) Jelly.session().close();
        User.clearCurrentUser();
        services = new AppServices(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(MainJellyActivity.class).setup().get();
        services.runUntil(() -> false, 2000);
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_container, new SignupFragment()).commitNow();

        // Each case makes exactly one field bad, so the returned message shows which check fired;
        // pass1, for example, is five characters long and trips only the length check.
        assertEquals(R.string.exception_blank_field, submit("Ann", "", "password1", "password1"));
        assertEquals(R.string.exception_password_confirm_mismatch, submit("Ann", "ann@example.com", "password1", "password2"));
        assertEquals(R.string.exception_password_too_short, submit("Ann", "ann@example.com", "pass1", "pass1"));
        assertEquals(R.string.exception_email_invalid, submit("Ann", "ann@ex", "password1", "password1"));
        // None of the refused forms opened a session.
        assertTrue(!Jelly.session().isOpen());

        String email = "ann" + System.nanoTime() + "@example.com";
        assertEquals(0, submit("Ann", email, "password1", "password1"));
        assertTrue(Jelly.session().isOpen());
        assertEquals(email, User.getCurrentUser().getEmail());
        assertEquals(Jelly.session().getProfileID(), User.getCurrentUser().getId());
    }
}
