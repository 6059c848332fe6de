/*
 * Runs NewPostImageActivity under Robolectric against a stub Backend that is started once per
 * class, feeding it solid-colour PNG pictures written on the fly. A skin-toned picture must make
 * the content check refuse with an alert dialog. This is checked whether the picture comes through
 * the "image_uri" extra, a camera FileProvider Uri or an ACTION_SEND stream. A blue picture passes
 * and is posted, either through the full chain (feed, camera, editor, back to the feed) or by
 * opening the editor directly. endTheApp resets the app's statics after each test, and
 * FileProvider's static root cache is cleared before each camera Uri is resolved.
 */
package com.obroria.hurly.core.post;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.TextView;

import com.obroria.hurly.core.Hurly;
import com.obroria.hurly.core.R;
import com.obroria.hurly.core.feed.FeedActivity;
import com.obroria.hurly.core.feed.FeedItemPost;
import com.obroria.jelly.Jelly;
import com.obroria.jelly.analytics.AnalyticsTracker;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import stubs.server.Backend;

import static com.obroria.jelly.menu.MenuDrawerTest.endTheApp;
import static com.obroria.jelly.menu.MenuDrawerTest.openMoments;
import static com.obroria.jelly.menu.MenuDrawerTest.services;
import static com.obroria.jelly.menu.MenuDrawerTest.startLoggedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewPostImageActivityTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        // One backend serves every test in the class, so any state it keeps is shared across
        // tests.
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @After
    public void clearStatics() {
        // Clears the app statics, so the next test starts without a session or activities left
        // over from this one.
        endTheApp();
    }

    private static void writePicture(File picture, int colour) throws Exception {
        // The default width of 40 makes a 40 by 40 square.
        writePicture(picture, colour, 40);
    }

    private static void writePicture(File picture, int colour, int width) throws Exception {
        // The height is always 40 and only the width varies, so width 2000 gives a picture 50
        // times wider than it is tall.
        Bitmap bitmap = Bitmap.createBitmap(width, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // The content is always lossless PNG, whatever extension the file name has.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Opens the editor as NewPostUtil.uriSelected does and waits for the check's answer. */
    private static NewPostImageActivity openWithSkinColouredPicture(File picture, Uri uri) throws Exception {
        return openWithSkinColouredPicture(picture, new Intent(RuntimeEnvironment.getApplication(), NewPostImageActivity.class)
                .putExtra("image_uri", uri));
    }

    private static NewPostImageActivity openWithSkinColouredPicture(File picture, Intent intent) throws Exception {
        writePicture(picture, Color.rgb(224, 172, 140));
        // As Jelly.onCreate hands the feed its analytics before the feed opens.
        Hurly.analyticsTracker = new AnalyticsTracker();
        // setup() runs the activity through create, start and resume, so the check starts here.
        NewPostImageActivity activity = Robolectric.buildActivity(NewPostImageActivity.class, intent).setup().get();

        // Polls for up to 10 seconds, idling the main looper every 20 ms so that posted callbacks
        // run. It returns even if no dialog appeared and leaves the assertion to the caller.
        long end = System.currentTimeMillis() + 10000;
        while (ShadowAlertDialog.getLatestAlertDialog() == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        return activity;
    }

    /** A title and a category, then Done; waits for the editor to close. */
    private static void postWithTitle(NewPostImageActivity editor, String title) throws Exception {
        ((TextView) editor.findViewById(R.id.h_new_post_title)).setText(title);
        ((TextView) editor.findViewById(R.id.h_new_post_activity_tags_edittext)).setText("nature, ");
        editor.findViewById(R.id.h_new_post_action_bar_done).performClick();
        // Runs services until the editor finishes, giving up after 25000 ms.
        services.runUntil(editor::isFinishing, 25000);
    }

    @Test
    public void aPictureTheNudityCheckFlagsIsRefused() throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "skin.png");
        NewPostImageActivity activity = openWithSkinColouredPicture(picture, Uri.fromFile(picture));

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals(activity.getString(R.string.h_inappropriate_content),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The loading indicator must be hidden once the refusal is shown.
        assertEquals(View.GONE, activity.findViewById(R.id.h_new_post_image_loading).getVisibility());
    }

    @Test
    public void theCamerasPictureIsTheOneChecked() throws Exception {
        // Where NewPostUtil has the camera write, and the FileProvider Uri it hands the editor.
        Application app = RuntimeEnvironment.getApplication();
        // The picture goes into the external files dir under the same name as the Uri's last path
        // segment, so the provider Uri resolves to this file.
        File picture = new File(app.getExternalFilesDir(null), "j_1.jpg");
        // The authority is the package name plus ".provider", and the path under "files/" names
        // j_1.jpg.
        openWithSkinColouredPicture(picture, Uri.parse("content://" + app.getPackageName() + ".provider/files/j_1.jpg"));

        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void aPictureSharedFromAnotherAppIsTheOneChecked() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File picture = new File(app.getCacheDir(), "shared.png");
        // Setting the class explicitly lets Robolectric build this activity from an ACTION_SEND
        // intent. The picture travels in EXTRA_STREAM, not in "image_uri".
        openWithSkinColouredPicture(picture, new Intent(Intent.ACTION_SEND).setClass(app, NewPostImageActivity.class)
                .setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(picture)));

        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void aCameraPictureWithoutSkinIsPostedAndShowsInTheFeed() throws Exception {
        // A new process has no categories yet; one an earlier test made without the app's config has none.
        Hurly.categoryTagsProvider = null;
        // Opens the app logged in, then the moments feed.
        FeedActivity feed = openMoments(startLoggedIn(new Intent(Intent.ACTION_MAIN)).get());

        // The new-post button's camera; the camera writes its picture where the Uri it got says.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "Camera";
        // Registers a handler for ACTION_IMAGE_CAPTURE, so that the feed's camera intent resolves
        // to an activity.
        shadowOf(feed.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // FileProvider keeps the roots it first met, and each test has its own files dirs.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        feed.findViewById(com.getbase.floatingactionbutton.R.id.fab_expand_menu_button).performClick();
        feed.findViewById(R.id.h_new_post_fab_camera).performClick();
        // A one-element array lets the lambda hand the matching intent back out.
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        // Takes started intents one at a time until one is an image capture, so any intent started
        // before it is dropped.
        services.runUntil(() -> (started[0] = shadowOf(feed).getNextStartedActivityForResult()) != null
                && MediaStore.ACTION_IMAGE_CAPTURE.equals(started[0].intent.getAction()), 25000);
        Uri output = started[0].intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Acts as the camera by writing a blue picture to the external-files file named by the
        // EXTRA_OUTPUT Uri.
        writePicture(new File(feed.getExternalFilesDir(null), output.getLastPathSegment()), Color.rgb(60, 120, 200));
        // Delivers RESULT_OK with no data, because the picture already sits where the output Uri
        // points.
        shadowOf(feed).receiveResult(started[0].intent, Activity.RESULT_OK, null);

        // The editor shows the picture once the check passed; a title and a category, then Done.
        Intent toEditor = shadowOf(feed).getNextStartedActivityForResult().intent;
        // This is the editor intent that the feed started after receiving the camera result.
        NewPostImageActivity editor = Robolectric.buildActivity(NewPostImageActivity.class, toEditor).setup().get();
        // The loading view turning GONE means the check passed and the picture is shown.
        services.runUntil(() -> editor.findViewById(R.id.h_new_post_image_loading).getVisibility() == View.GONE, 25000);
        postWithTitle(editor, "Blue sky");
        // Passes the editor's result code and intent back to the feed, as onActivityResult would.
        shadowOf(feed).receiveResult(toEditor, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());

        // The feed starts with the post and its uploaded picture.
        Post post = ((FeedItemPost) feed.getFeedItemsProvider(null).getFeedItems().get(0)).getPost();
        assertEquals("Blue sky", post.getTitle());
        // The image URL is the failure message. The prefix is the stub backend's files address, so
        // the picture was uploaded there.
        assertTrue(post.getImageUrl(), post.getImageUrl().startsWith("http://localhost:8090/files/"));
    }

    @Test
    public void aWideCameraPictureIsPostedScaledDown() throws Exception {
        // Sets the categories provider to null, as in the camera test above, before the app
        // starts.
        Hurly.categoryTagsProvider = null;
        openMoments(startLoggedIn(new Intent(Intent.ACTION_MAIN)).get());
        Application app = RuntimeEnvironment.getApplication();
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        // Writes a 2000 by 40 picture where the provider Uri below resolves.
        writePicture(new File(app.getExternalFilesDir(null), "j_2.jpg"), Color.rgb(60, 120, 200), 2000);
        Intent intent = new Intent(app, NewPostImageActivity.class)
                .putExtra("image_uri", Uri.parse("content://" + app.getPackageName() + ".provider/files/j_2.jpg"));
        // Opens the editor directly, without going through the feed's camera.
        NewPostImageActivity editor = Robolectric.buildActivity(NewPostImageActivity.class, intent).setup().get();
        services.runUntil(() -> editor.findViewById(R.id.h_new_post_image_loading).getVisibility() == View.GONE, 25000);

        postWithTitle(editor, "Wide sky");

        Post post = (Post) shadowOf(editor).getResultIntent().getParcelableExtra("new_post");
        assertEquals("Wide sky", post.getTitle());
        // The width must be above 0 and below 2000, meaning the picture was scaled down, and the
        // actual width is shown on failure.
        assertTrue(String.valueOf(post.getImageWidth()), post.getImageWidth() > 0 && post.getImageWidth() < 2000);
    }
}
