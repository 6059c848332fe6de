/*
 * Drives the settings screen inside the main activity against a local Backend. A tap on the chat
 * notifications row must switch that setting off as a fresh item reads it. The suggestions row
 * must not finish the activity when no app can take a mailto link. Log out must ask through an
 * alert in the panel container and log out only on accept. tapRow finds rows by visible title, and
 * tapOnScreen sends touches through the window so overlapping views decide which one gets the tap.
 */
package com.obroria.jelly.settings;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obroria.jelly.MainJellyActivity;
import com.obroria.jelly.Jelly;
import com.obroria.jelly.R;
import com.obroria.jelly.settings.items.NewChatNotificationsSettingItem;
import com.obroria.jelly.util.fragments.AlertFragment;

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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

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
    public void tappingTheChatNotificationsRowTurnsThemOffForTheChatService() throws Exception {
        MainJellyActivity activity = openSettings();

        tapRow(activity, R.string.settings_new_chat_notification_title);

        // JellyWiireService asks the same item, over prefs "settings", before it notifies a chat message.
        assertFalse(new NewChatNotificationsSettingItem(RuntimeEnvironment.getApplication(), null).isSettingChecked());
    }

    @Test
    public void suggestionsWithNoMailAppLeavesTheAppRunning() throws Exception {
        MainJellyActivity activity = openSettings();
        // No installed app handles a mailto link.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        tapRow(activity, R.string.settings_help_suggestions);

        // The activity must stay alive when the mailto intent has no handler.
        assertFalse(activity.isFinishing());
    }

    /** Starts the app and shows the settings screen. */
    private static MainJellyActivity openSettings() throws Exception {
        new AppServices(RuntimeEnvironment.getApplication());
        MainJellyActivity activity = Robolectric.buildActivity(MainJellyActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, and the looper idle then runs anything
        // its views posted, so the rows are ready to be found.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.content_container, new SettingsFragment()).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Taps the settings row with this title. */
    private static void tapRow(Activity activity, int titleId) {
        // Rows are the direct children of the scroll view's layout, and not every row has a title
        // view.
        ViewGroup rows = (ViewGroup) activity.findViewById(R.id.settings_scrollview_layout);
        String title = activity.getString(titleId);
        View row = null;
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView t = (TextView) rows.getChildAt(i).findViewById(R.id.settings_item_title);
            // contentEquals compares directly with the CharSequence. If several rows share the
            // title, the last one wins.
            if (t != null && title.contentEquals(t.getText())) row = rows.getChildAt(i);
        }
        // A missing row fails here rather than with a null pointer on the click.
        assertNotNull(row);
        row.performClick();
    }

    /** A finger on the middle of the view, through the window, so whatever is drawn on top there takes it. */
    private static void tapOnScreen(Activity activity, int id) {
        View view = activity.findViewById(id);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Finds the centre of the view in window coordinates. For example, a view at (100, 40)
        // sized 200x80 gives (200, 80).
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // The events go to the decor view rather than the target, so hit testing picks whichever
        // view lies on top at that point. A down then an up, 50 ms apart, makes a click.
        activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Gives the click, and any dismissal or transition it starts, one second of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void logOutAsksOverTheScreenAndOnlyYesLogsOut() throws Exception {
        new AppServices(RuntimeEnvironment.getApplication());
        MainJellyActivity activity = Robolectric.buildActivity(MainJellyActivity.class).setup().get();
        // A session is opened first, so the final check can see log out close it.
        Jelly.session().open("id=abc", "42");
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.content_container, new SettingsFragment()).commitNow();
        shadowOf(Looper.getMainLooper()).idle();

        activity.findViewById(R.id.settings_logout_button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The confirmation appears as an AlertFragment in the panel container.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.panel_container) instanceof AlertFragment);
        // Siblings draw (and take touches) by elevation first: the panels must not sit under the top bar.
        assertTrue(activity.findViewById(R.id.panel_container).getZ() >= activity.findViewById(R.id.app_bar_layout).getZ());
        // Dismissing must remove the panel and leave the session open.
        tapOnScreen(activity, R.id.alert_dismiss_button);
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.panel_container));
        assertTrue(Jelly.session().isOpen());

        // A second log out prompt is opened for the accept path.
        activity.findViewById(R.id.settings_logout_button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Only accepting this prompt closes the session.
        tapOnScreen(activity, R.id.alert_accept_button);
        assertFalse(Jelly.session().isOpen());
    }
}
