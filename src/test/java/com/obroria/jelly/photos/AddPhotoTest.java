/*
 * Drives the photo manager screen against a stub backend to check that a gallery picture is
 * uploaded to the signed-up user's profile. The upload is tested through the "+" cell, its source
 * panel and the editor, and through the menu's gallery item. pickThroughThePlusCell does the
 * shared setup: it grants storage permissions, registers an activity that answers image picks,
 * writes a PNG to the cache directory, signs up and opens a session, and clicks through until the
 * editor intent is started. The tests then feed activity results back with receiveResult, and
 * uploaded polls the backend profile until the picture count reaches the number wanted. The
 * backend is started once for the class, and endTheApp runs after each test.
 */
package com.obroria.jelly.photos;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.MainJellyActivity;
import com.obroria.jelly.R;
import com.obroria.jelly.email.EmailActivityTest;
import com.obroria.jelly.photos.add.AddPhotoItem;
import com.obroria.jelly.request.RequestSender;
import com.obroria.jelly.user.User;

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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import stubs.server.Backend;
import stubs.start.AppServices;

import static com.obroria.jelly.menu.MenuDrawerTest.endTheApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddPhotoTest {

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
     * Set only in pickThroughThePlusCell, so nextForResult and uploaded depend on that method
     * having run first.
     */
    private AppServices services;

    /**
     * Each poll takes the next started-for-result intent off the shadow's list, so permission
     * requests are dropped along the way, and the first other intent ends the wait.
     */
    private ShadowActivity.IntentForResult nextForResult(Activity activity) throws Exception {
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        // The screen's own permission requests (location) are not what the test waits for.
        services.runUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivityForResult()) != null
                && !PackageManager.ACTION_REQUEST_PERMISSIONS.equals(started[0].intent.getAction()), 25000);
        // A null slot means the wait ended with nothing started at all.
        if (started[0] == null) throw new AssertionError("no activity was started for a result");
        return started[0];
    }

    /**
     * GETs "profile/<id>" through RequestSender and counts the entries of the profilePictures
     * array in the JSON body.
     */
    private static int pictures(String profileId) throws Exception {
        return new JSONObject(EntityUtils.toString(new RequestSender().get("profile/" + profileId, null).getEntity()))
                .getJSONArray("profilePictures").length();
    }

    /** The profile's pictures once the upload under way has reached the backend. */
    private int uploaded(String profileId, int expected) throws Exception {
        // The request's checked exceptions are rethrown as AssertionError, because the polled
        // condition cannot throw them.
        services.runUntil(() -> {
            try {
                return pictures(profileId) >= expected;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }, 25000);
        // The count is fetched again after the wait, so a count above expected reaches the
        // caller's equality check instead of passing silently.
        return pictures(profileId);
    }

    /**
     * Searches the view tree depth first for the add cell that is shown and has part of itself
     * visible on screen, since getGlobalVisibleRect returns false when none of it is.
     */
    private static View shownAddCell(View view) {
        // The pager keeps the next album's page beside the shown one, out of sight.
        if (view.getId() == R.id.selectable_photo_add_new && view.isShown() && view.getGlobalVisibleRect(new Rect())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = shownAddCell(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /**
     * The signed-up user's JSON, from which the cookie and id are read.
     */
    private JSONObject me;
    private PhotoManagerActivity activity;
    /**
     * The result returned as the gallery's answer; it carries only the file URI of the PNG written
     * in the cache directory.
     */
    private Intent picked;

    /** Ann's photo screen: the "+" cell's panel, "From gallery" and a picked picture, up to the editor that opens. */
    private Intent pickThroughThePlusCell() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // With both storage permissions granted up front, the pick flow does not stop at a
        // permission request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ComponentName gallery = new ComponentName("com.example.gallery", "com.example.gallery.Pick");
        // An activity registered for ACTION_PICK with an image data type gives the app's pick
        // intent something to resolve to in Robolectric's package manager.
        IntentFilter pick = new IntentFilter(Intent.ACTION_PICK);
        pick.addCategory(Intent.CATEGORY_DEFAULT);
        pick.addDataType("image/*");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(gallery);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(gallery, pick);
        File picture = new File(app.getCacheDir(), "picked.png");
        // A 480 by 640 bitmap filled with one colour and saved as PNG gives the editor a real,
        // decodable file to load.
        Bitmap bitmap = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(90, 140, 200));
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        picked = new Intent().setData(Uri.fromFile(picture));

        services = new AppServices(app);
        MainJellyActivity main = Robolectric.buildActivity(MainJellyActivity.class).setup().get();
        // The user is signed up on the stub backend, the session is opened with its cookie and id,
        // and the user is made current before the photo screen is built.
        me = EmailActivityTest.signUp("Ann");
        Jelly.session().open(me.getString("cookie"), me.getString("id"));
        User.setCurrentUser(User.fromJSON(me), main);
        activity = Robolectric.buildActivity(PhotoManagerActivity.class).setup().get();

        // The "+" cell's panel, "From gallery", then the editor. Robolectric finds no face, and a
        // third try goes without the face check.
        AddPhotoItem.tries = 2;
        // The add cell exists only after the screen has laid out its pages, so the click waits for
        // it.
        services.runUntil(() -> shownAddCell(activity.getWindow().getDecorView()) != null, 25000);
        shownAddCell(activity.getWindow().getDecorView()).performClick();
        // The panel and its view can appear at different times, so the wait covers both.
        services.runUntil(() -> activity.getPanelFragmentSwitcher().getCurrentPanel() != null
                && activity.getPanelFragmentSwitcher().getCurrentPanel().getView() != null, 25000);
        View panel = activity.getPanelFragmentSwitcher().getCurrentPanel().getView();
        panel.findViewById(R.id.choose_photo_source_gallery).findViewById(R.id.choose_photo_source_button).performClick();
        // The first intent started for a result is the gallery pick; answering it with RESULT_OK
        // and picked makes the screen start the editor, which the next intent must target.
        shadowOf(activity).receiveResult(nextForResult(activity).intent, Activity.RESULT_OK, picked);
        Intent toEditor = nextForResult(activity).intent;
        assertEquals(PhotoEditorActivity.class.getName(), toEditor.getComponent().getClassName());
        return toEditor;
    }

    @Test
    public void aGalleryPhotoIsUploadedOnceFromTheMenuAndFromThePlusCellThroughTheEditor() throws Exception {
        Intent toEditor = pickThroughThePlusCell();
        // FileProvider keeps each authority's roots in a static cache, where an earlier test of
        // this JVM left its own (since deleted) storage directories.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        // The editor is built from the very intent the screen sent, so it receives the same
        // extras.
        PhotoEditorActivity editor = Robolectric.buildActivity(PhotoEditorActivity.class, toEditor).setup().get();
        // The fab is clicked only after the picture has loaded into the image view, and the click
        // must leave a result intent behind.
        services.runUntil(() -> ((ImageView) editor.findViewById(R.id.image)).getDrawable() != null, 25000);
        editor.findViewById(R.id.fab).performClick();
        assertNotNull(shadowOf(editor).getResultIntent());
        // Handing the editor's result code and intent back to the screen as the answer to toEditor
        // starts the upload, which should bring the profile to one picture.
        shadowOf(activity).receiveResult(toEditor, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        assertEquals(1, uploaded(me.getString("id"), 1));

        // The menu's "From gallery": the pick comes back to the screen, which uploads it.
        for (PhotoActionItemMenuWrapper item : activity.getPhotoManager().getValidMenuItems()) {
            // The gallery item's action starts a second pick, which is answered with the same
            // file; the upload that follows raises the count from 1 to 2.
            if (item.getItemID() == R.id.photo_manager_menu_item_add_from_gallery) item.doAction();
        }
        shadowOf(activity).receiveResult(nextForResult(activity).intent, Activity.RESULT_OK, picked);
        assertEquals(2, uploaded(me.getString("id"), 2));
    }

    @Test
    public void leavingTheEditorWithoutAPhotoEndsTheLoading() throws Exception {
        Intent toEditor = pickThroughThePlusCell();
        // While the editor is open, the screen keeps a fragment tagged "loading".
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("loading"));

        // A cancelled result with null data must still remove that fragment, which the next line
        // waits for.
        shadowOf(activity).receiveResult(toEditor, Activity.RESULT_CANCELED, null);
        services.runUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("loading") == null, 25000);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("loading"));
    }
}
