package com.obroria.jelly;

import android.app.Application;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.obroria.jelly.purchase.WebViewPurchaseFragment;
import com.obroria.jelly.request.RequestSender;
import com.obroria.jelly.user.User;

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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainJellyActivityTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Test
    public void theAppStartsAgainstTheServerAndANewUserFirstSeesThePaywall() throws Exception {
        // A new user: no session or user left in Jelly's statics by tests run before in this sandbox.
        if (Jelly.session() != null && Jelly.session().isOpen()) Jelly.session().close();
        User.clearCurrentUser();
        Application app = RuntimeEnvironment.getApplication();
        AppServices services = new AppServices(app);
        MainJellyActivity activity = Robolectric.buildActivity(MainJellyActivity.class).setup().get();

        Fragment shown = null;
        for (int i = 0; i < 100 && !(shown instanceof WebViewPurchaseFragment); i++) {
            Thread.sleep(50);
            services.deliverStarted();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            shown = activity.getSupportFragmentManager().findFragmentById(R.id.content_container);
        }

        assertEquals("http://localhost:8090/jelly/", RequestSender.getServletsBaseUrl());
        assertTrue(String.valueOf(shown), shown instanceof WebViewPurchaseFragment);
        assertTrue(shown.isVisible());
    }
}
