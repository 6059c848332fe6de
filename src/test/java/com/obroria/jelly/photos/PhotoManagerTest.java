/*
 * Tests PhotoManager's selection rules, the menu items it offers, its saved state, and the
 * set-as-profile move. The manager runs on a minimal Host activity, with a current user whose
 * album 0 holds profile pictures p0 to p2 and album 1 holds normal pictures n0 and n1. Host gives
 * the manager a panel container and a PanelFragmentSwitcher, so its alerts can be shown and read
 * back as panels. AT_ONCE replaces AsyncTask's executor, so a server call finishes inside the test
 * before the main looper is idled. Other tests reuse Host and AT_ONCE.
 */
package com.obroria.jelly.photos;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.FrameLayout;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.R;
import com.obroria.jelly.panel.PanelFragment;
import com.obroria.jelly.panel.PanelFragmentSwitcher;
import com.obroria.jelly.panel.PanelSwitchingActivity;
import com.obroria.jelly.user.User;
import com.obroria.jelly.user.UserPicture;
import com.obroria.jelly.util.fragments.AlertFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PhotoManagerTest {
    /** Hosts the manager's alerts the way the photo manager screen does. */
    public static class Host extends FragmentActivity implements PanelSwitchingActivity {
        private PanelFragmentSwitcher switcher;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout panels = new FrameLayout(this);
            // The content view is a bare FrameLayout that carries the panel_container id, with no
            // other layout.
            panels.setId(R.id.panel_container);
            setContentView(panels);
            Jelly.onCreate(this, savedInstanceState);
            switcher = new PanelFragmentSwitcher(this);
        }

        @Override
        public PanelFragmentSwitcher getPanelFragmentSwitcher() {
            return switcher;
        }

        @Override
        public void didHidePanel(PanelFragment panel) {
        }

        @Override
        public boolean isRunning() {
            return true;
        }

        @Override
        public Activity getActivity() {
            return this;
        }
    }

    /**
     * Runs each background task at once on its own thread, waited for a while: a task that keeps
     * waiting (the chat service's login backoff) is left behind instead of holding the test.
     */
    public static final Executor AT_ONCE = new Executor() {
        // Starts the command on a daemon thread and joins it for at most 5000 ms. A thread still
        // running after that is left alone, and being a daemon it does not keep the JVM alive. On
        // interrupt the flag is restored and execute returns.
        @Override
        public void execute(Runnable command) {
            Thread thread = new Thread(command);
            thread.setDaemon(true);
            thread.start();
            try {
                thread.join(5000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    };

    private Host activity;
    private User user;

    /**
     * Builds count objects whose ids are the prefix plus the index, so ("p", 3) gives p0, p1 and
     * p2, each with a uri built from the same id.
     */
    private static JSONArray pictures(String prefix, int count) throws Exception {
        JSONArray array = new JSONArray();
        for (int i = 0; i < count; i++) {
            array.put(new JSONObject().put("id", prefix + i).put("uri", "http://localhost/" + prefix + i + ".jpg"));
        }
        return array;
    }

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Host.class).setup().get();
        user = User.fromJSON(new JSONObject().put("id", "1")
                .put("profilePictures", pictures("p", 3)).put("normalPictures", pictures("n", 2)));
        User.setCurrentUser(user, activity);
    }

    /**
     * Collects the ids of the menu items the manager currently reports as valid.
     */
    private List<Integer> offered(PhotoManager manager) {
        List<Integer> ids = new ArrayList<>();
        for (PhotoActionItemMenuWrapper item : manager.getValidMenuItems()) {
            ids.add(item.getItemID());
        }
        return ids;
    }

    private static List<String> ids(List<UserPicture> pictures) {
        List<String> ids = new ArrayList<>();
        for (UserPicture picture : pictures) {
            ids.add(picture.id);
        }
        return ids;
    }

    @Test
    public void profileAlbumKeepsOnePhotoAndItsFirstPhotoStaysFirst() {
        PhotoManager manager = new PhotoManager(activity, null);
        // With nothing selected, adding from the camera is offered.
        assertTrue(offered(manager).contains(R.id.photo_manager_menu_item_add_from_camera));

        // Selecting the first profile photo offers delete, but neither set-as-profile nor add from
        // camera.
        manager.updateImageSelection(0, true);
        assertTrue(offered(manager).contains(R.id.photo_manager_menu_item_delete));
        assertFalse(offered(manager).contains(R.id.photo_manager_menu_item_set_as_profile));
        assertFalse(offered(manager).contains(R.id.photo_manager_menu_item_add_from_camera));

        // With all three profile photos selected, neither delete nor move is offered, so the album
        // cannot be emptied.
        manager.updateImageSelection(1, true);
        manager.updateImageSelection(2, true);
        assertFalse(offered(manager).contains(R.id.photo_manager_menu_item_delete));
        assertFalse(offered(manager).contains(R.id.photo_manager_menu_item_move_to));
    }

    @Test
    public void theSelectionIsKeptWhenTheScreenIsRecreated() {
        PhotoManager manager = new PhotoManager(activity, null);
        // Album 1, index 1 selects n1; the bundle written by onSaveInstanceState is handed to a
        // new manager, which must select the same picture.
        manager.updateAlbumSelection(1);
        manager.updateImageSelection(1, true);
        Bundle state = new Bundle();
        manager.onSaveInstanceState(state);

        PhotoManager restored = new PhotoManager(activity, state);
        assertEquals(Arrays.asList("n1"), ids(restored.getSelectedImages()));
    }

    @Test
    public void setAsProfilePutsThePhotoFirstAndReturnsItWhenTheServerRefuses() {
        // The server call runs at once, so its answer is in before the test ends.
        ShadowPausedAsyncTask.overrideExecutor(AT_ONCE);
        PhotoManager manager = new PhotoManager(activity, null);
        manager.updateAlbumSelection(1);
        manager.updateImageSelection(0, true);
        // With two photos selected, set-as-profile is not offered; after n0 is deselected, only n1
        // remains and the action becomes available.
        manager.updateImageSelection(1, true);
        assertEquals(Arrays.asList("n0", "n1"), ids(manager.getSelectedImages()));
        assertFalse(offered(manager).contains(R.id.photo_manager_menu_item_set_as_profile));
        manager.updateImageSelection(0, false);
        assertEquals(Arrays.asList("n1"), ids(manager.getSelectedImages()));

        for (PhotoActionItemMenuWrapper item : manager.getValidMenuItems()) {
            if (item.getItemID() == R.id.photo_manager_menu_item_set_as_profile) {
                item.doAction();
            }
        }
        // Before the server answers, n1 is put first in the profile album and removed from the
        // normal album.
        assertEquals(Arrays.asList("n1", "p0", "p1", "p2"), ids(manager.getImages(0)));
        assertEquals(Arrays.asList("n0"), ids(manager.getImages(1)));

        // No session here, so the move is refused: the photo goes back to the end of its album.
        ShadowLooper.idleMainLooper();
        // After the refusal, n1 returns to the end of album 1, leaving n0 then n1, and an
        // AlertFragment is the current panel.
        assertEquals(Arrays.asList("p0", "p1", "p2"), ids(manager.getImages(0)));
        assertEquals(Arrays.asList("n0", "n1"), ids(manager.getImages(1)));
        assertTrue(activity.getPanelFragmentSwitcher().getCurrentPanel() instanceof AlertFragment);
    }
}
