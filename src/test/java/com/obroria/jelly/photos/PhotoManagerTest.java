package com.obroria.jelly.photos;

import android.app.Activity;

import com.obroria.jelly.R;
import com.obroria.jelly.user.User;
import com.obroria.jelly.user.UserPicture;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PhotoManagerTest {
    private Activity activity;
    private User user;

    private static JSONArray pictures(String prefix, int count) throws Exception {
        JSONArray array = new JSONArray();
        for (int i = 0; i < count; i++) {
            array.put(new JSONObject().put("id", prefix + i).put("uri", "http://localhost/" + prefix + i + ".jpg"));
        }
        return array;
    }

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        user = User.fromJSON(new JSONObject().put("id", "1")
                .put("profilePictures", pictures("p", 3)).put("normalPictures", pictures("n", 2)));
        User.setCurrentUser(user, activity);
    }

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
        assertTrue(offered(manager).contains(R.id.photo_manager_menu_item_add_from_camera));

        manager.updateImageSelection(0, true);
        assertTrue(offered(manager).contains(R.id.photo_manager_menu_item_delete));
        assertFalse(offered(manager).contains(R.id.photo_manager_menu_item_set_as_profile));
        assertFalse(offered(manager).contains(R.id.photo_manager_menu_item_add_from_camera));

        manager.updateImageSelection(1, true);
        manager.updateImageSelection(2, true);
        assertFalse(offered(manager).contains(R.id.photo_manager_menu_item_delete));
        assertFalse(offered(manager).contains(R.id.photo_manager_menu_item_move_to));
    }

    @Test
    public void selectedPhotosComeInAlbumOrderAndSetAsProfilePutsOneFirst() {
        PhotoManager manager = new PhotoManager(activity, null);
        manager.updateAlbumSelection(1);
        manager.updateImageSelection(1, true);
        assertEquals(Arrays.asList("n1"), ids(manager.getSelectedImages()));
        assertTrue(offered(manager).contains(R.id.photo_manager_menu_item_set_as_profile));

        for (PhotoActionItemMenuWrapper item : manager.getValidMenuItems()) {
            if (item.getItemID() == R.id.photo_manager_menu_item_set_as_profile) {
                item.doAction();
            }
        }
        assertEquals(Arrays.asList("n1", "p0", "p1", "p2"), ids(manager.getImages(0)));
        assertEquals(Arrays.asList("n0"), ids(manager.getImages(1)));
    }
}
