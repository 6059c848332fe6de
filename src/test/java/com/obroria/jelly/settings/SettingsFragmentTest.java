package com.obroria.jelly.settings;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obroria.jelly.MainJellyActivity;
import com.obroria.jelly.Jelly;
import com.obroria.jelly.R;
import com.obroria.jelly.settings.items.NewChatNotificationsSettingItem;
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

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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
        if (Jelly.session() != null && Jelly.session().isOpen()) Jelly.session().close();
        User.clearCurrentUser();
    }

    @Test
    public void tappingTheChatNotificationsRowTurnsThemOffForTheChatService() throws Exception {
        new AppServices(RuntimeEnvironment.getApplication());
        MainJellyActivity activity = Robolectric.buildActivity(MainJellyActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.content_container, new SettingsFragment()).commitNow();
        shadowOf(Looper.getMainLooper()).idle();

        ViewGroup rows = (ViewGroup) activity.findViewById(R.id.settings_scrollview_layout);
        String title = activity.getString(R.string.settings_new_chat_notification_title);
        View row = null;
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView t = (TextView) rows.getChildAt(i).findViewById(R.id.settings_item_title);
            if (t != null && title.contentEquals(t.getText())) row = rows.getChildAt(i);
        }
        assertNotNull(row);
        row.performClick();

        // JellyWiireService asks the same item, over prefs "settings", before it notifies a chat message.
        assertFalse(new NewChatNotificationsSettingItem(RuntimeEnvironment.getApplication(), null).isSettingChecked());
    }
}
