/*
 * Checks that a tap on the woman button of the gender wizard sets the current user's gender,
 * disables the man button, and later moves on to the paywall when there is no session. The tap is
 * sent as a raw down/up touch pair instead of performClick, so any touch listener on the button
 * sees it as a real press would. The stub backend runs for the whole class, and endTheApp runs
 * after each test.
 */
package com.obroria.jelly.profile.edit.wizard;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.obroria.jelly.MainJellyActivity;
import com.obroria.jelly.R;
import com.obroria.jelly.purchase.WebViewPurchaseFragment;
import com.obroria.jelly.user.User;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import stubs.server.Backend;
import stubs.start.AppServices;

import static com.obroria.jelly.menu.MenuDrawerTest.endTheApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WizardGenderFragmentTest {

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
    public void tappingWomanSetsTheGenderAndMovesOn() throws Exception {
        new AppServices(RuntimeEnvironment.getApplication());
        MainJellyActivity activity = Robolectric.buildActivity(MainJellyActivity.class).setup().get();
        User.setCurrentUser(new User(), activity);
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.content_container, new WizardGenderFragment()).commitNow();

        View female = activity.findViewById(R.id.wizard_gender_female_button);
        // Both events share the down time t; the up comes 50 ms later, at the same point (5, 5)
        // inside the view.
        long t = SystemClock.uptimeMillis();
        female.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        female.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));

        assertEquals("gender.female", User.getCurrentUser().getGender());
        // Right after the tap, the male button is no longer clickable and the gender fragment is
        // still showing.
        assertFalse(activity.findViewById(R.id.wizard_gender_male_button).isClickable());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_container) instanceof WizardGenderFragment);
        // Half a second later the status check picks the next screen: with no session, the paywall.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // 600 ms of idling passes the half-second delay, so by then the paywall fragment has
        // replaced the wizard.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_container) instanceof WebViewPurchaseFragment);
    }
}
