/*
 * Tests MainJellyActivity under Robolectric against a local backend. Backend starts once before
 * the class and stops after it, and endTheApp resets the app after each test. Each test first
 * closes any open Jelly session and clears the current user, because those statics outlive a test
 * in the same sandbox. The first test checks that a fresh start lands on the purchase screen,
 * served from the local servlet base URL. The second walks a new user through sign-up, a photo
 * upload, the wizard's last page, the location permission and the map picker, then the how-to
 * pages, and ends on the glance screen.
 */
package com.obroria.jelly;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import com.obroria.jelly.glance.GlancePagerFragment;
import com.obroria.jelly.howto.fragments.HowToFragment;
import com.obroria.jelly.photos.add.ChoosePhotoSourceFragment;
import com.obroria.jelly.photos.add.UploadBitmapTask;
import com.obroria.jelly.profile.edit.wizard.WizardBioCurrInterFragment;
import com.obroria.jelly.purchase.WebViewPurchaseFragment;
import com.obroria.jelly.request.RequestSender;
import com.obroria.jelly.user.User;
import com.obroria.jelly.welcome.SignupFragment;
import com.obroria.wiire.core.location.LocationShareActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.GregorianCalendar;

import stubs.server.Backend;
import stubs.start.AppServices;

import static com.obroria.jelly.menu.MenuDrawerTest.endTheApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainJellyActivityTest {

    /**
     * Runs once for the class, so both tests share one backend and its data; later sign-ups must
     * therefore use fresh emails.
     */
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
        // Runs after every test, including failed ones, so a half-finished flow does not leak into
        // the next test.
        endTheApp();
    }

    @Test
    public void theAppStartsAgainstTheServerAndANewUserFirstSeesThePaywall() throws Exception {
        // A new user: no session or user left in Jelly's statics by tests run before in this sandbox.
        if (Jelly.session() != null && Jelly.session().isOpen()) Jelly.session().close();
        User.clearCurrentUser();
        Application app = RuntimeEnvironment.getApplication();
        // Created before the activity is built, so its runUntil can pump the app's work that
        // starts during setup().
        AppServices services = new AppServices(app);
        MainJellyActivity activity = Robolectric.buildActivity(MainJellyActivity.class).setup().get();

        services.runUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.content_container)
                instanceof WebViewPurchaseFragment, 12500);
        // Read again after the wait, so the assertions below see the final fragment, whether or
        // not the wait ended on the condition.
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.content_container);

        // Shows that this run's requests went to the local backend on port 8090.
        assertEquals("http://localhost:8090/jelly/", RequestSender.getServletsBaseUrl());
        assertTrue(String.valueOf(shown), shown instanceof WebViewPurchaseFragment);
        assertTrue(shown.isVisible());
    }

    /**
     * Set only by the second test; shown() reads activity, so it is usable only after that test
     * assigns it.
     */
    private AppServices services;
    private MainJellyActivity activity;

    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_container);
    }

    /** Fills the app's sign-up screen with a new email and taps Go!. */
    public static void signUpInTheApp(MainJellyActivity activity, String name) {
        // commitNow attaches the fragment at once, so getView() below is not null.
        SignupFragment signup = new SignupFragment();
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.content_container, signup).commitNow();
        ((EditText) signup.getView().findViewById(R.id.signup_name_edittext)).setText(name);
        ((EditText) signup.getView().findViewById(R.id.signup_email_edittext)).setText(name + System.nanoTime() + "@example.com");
        ((EditText) signup.getView().findViewById(R.id.signup_password_edittext)).setText("password1");
        ((EditText) signup.getView().findViewById(R.id.signup_confirm_password_edittext)).setText("password1");
        // The sign-up runs asynchronously after this click, so callers must wait for its effects,
        // as both tests here do with runUntil.
        signup.getView().findViewById(R.id.signup_go_button).performClick();
    }

    @Test
    public void aNewUserWithNoLocationFixPicksAPlaceOnTheMapAndReachesTheGlanceScreen() throws Exception {
        if (Jelly.session() != null && Jelly.session().isOpen()) Jelly.session().close();
        User.clearCurrentUser();
        services = new AppServices(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(MainJellyActivity.class).setup().get();
        // The condition never holds, so the app simply runs for the full limit and startup work
        // settles before the location check.
        services.runUntil(() -> false, 2000);
        assertFalse("a location kept by an earlier test", Jelly.locationKeeper().hasLocation());

        signUpInTheApp(activity, "Ann");
        services.runUntil(() -> shown() instanceof ChoosePhotoSourceFragment, 25000);

        // A photo uploaded, and the wizard filled up to its last page, where Go! saves the profile.
        final JSONObject[] photo = {null};
        // The one-element array lets the anonymous listener hand the resulting JSON back to the
        // test. If the upload reports only an exception, photo[0] stays null and the wait below
        // runs to its limit.
        new UploadBitmapTask(activity, Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888), "profile", "gallery", new UploadBitmapTask.Listener() {
            @Override
            public void uploadPictureDidFinish(JSONObject jsonObject, Exception exception) {
                photo[0] = jsonObject;
            }
        }).execute();
        services.runUntil(() -> photo[0] != null, 25000);
        User user = User.getCurrentUser();
        // These fields stand in for the earlier wizard pages, so Go! on the last page saves a
        // complete profile.
        user.setGender("gender.female");
        user.setBirthDate(new GregorianCalendar(1990, 0, 1).getTime());
        user.getInterestedIn().add("gender.male");
        user.setLookingFor("lookingFor.friends");
        WizardBioCurrInterFragment lastPage = new WizardBioCurrInterFragment();
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.content_container, lastPage).commitNow();
        lastPage.getView().findViewById(R.id.wizard_go_button).performClick();

        // The app asks for location: the user allows it and, with no fix, the map picker
        // opens, where the user shares the place it shows.
        ShadowActivity shadow = shadowOf(activity);
        // Holds the result of the lambda's assignment, since a lambda cannot assign a local
        // variable directly.
        ShadowActivity.IntentForResult[] asked = new ShadowActivity.IntentForResult[1];
        // The first activity started for a result is the permission request; its requestCode is
        // passed back unchanged below.
        services.runUntil(() -> (asked[0] = shadow.getNextStartedActivityForResult()) != null, 25000);
        ShadowActivity.IntentForResult dialog = asked[0];
        // The permission is granted in the shadow application first, so any permission check made
        // while the result is handled reads it as granted.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        activity.onRequestPermissionsResult(dialog.requestCode,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        // With permission granted and no location fix, the next activity started for a result must
        // be the map picker, as the assert below checks.
        services.runUntil(() -> (asked[0] = shadow.getNextStartedActivityForResult()) != null, 25000);
        ShadowActivity.IntentForResult opened = asked[0];
        assertEquals(LocationShareActivity.class.getName(), opened.intent.getComponent().getClassName());
        Activity picker = Robolectric.buildActivity(LocationShareActivity.class, opened.intent).setup().get();
        // Runs the picker's pending main-thread work so its menu and map state exist before the
        // share item is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(picker).clickMenuItem(R.id.w_location_share_share);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // Delivers the picker's code and data back to the main activity as if the picker had
        // finished normally.
        shadow.receiveResult(opened.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        // The "Updating location" overlay gives way to the how-to pages, then the glance screen.
        services.runUntil(() -> shown() instanceof HowToFragment && activity.getSupportFragmentManager().findFragmentByTag("loading") == null, 25000);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("loading"));
        // At most four pages are tapped through. The loop stops early once no how-to page is
        // shown, and each tap waits until a different fragment replaces the page.
        for (int i = 0; i < 4 && shown() instanceof HowToFragment; i++) {
            Fragment page = shown();
            page.getView().findViewById(R.id.howto_ok_button).performClick();
            services.runUntil(() -> shown() != page, 25000);
        }
        assertTrue(String.valueOf(shown()), shown() instanceof GlancePagerFragment);
    }
}
