package com.obroria.hurly.core.post;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.obroria.hurly.core.Hurly;
import com.obroria.hurly.core.R;
import com.obroria.jelly.analytics.AnalyticsTracker;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import stubs.server.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class NewPostImageActivityTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    /** Opens the editor as NewPostUtil.uriSelected does and waits for the check's answer. */
    private static NewPostImageActivity openWithSkinColouredPicture(File picture, Uri uri) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(224, 172, 140));
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // As Jelly.onCreate hands the feed its analytics before the feed opens.
        Hurly.analyticsTracker = new AnalyticsTracker();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewPostImageActivity.class)
                .putExtra("image_uri", uri);
        NewPostImageActivity activity = Robolectric.buildActivity(NewPostImageActivity.class, intent).setup().get();

        long end = System.currentTimeMillis() + 10000;
        while (ShadowAlertDialog.getLatestAlertDialog() == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        return activity;
    }

    @Test
    public void aPictureTheNudityCheckFlagsIsRefused() throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "skin.png");
        NewPostImageActivity activity = openWithSkinColouredPicture(picture, Uri.fromFile(picture));

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals(activity.getString(R.string.h_inappropriate_content),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.h_new_post_image_loading).getVisibility());
    }

    @Test
    public void theCamerasPictureIsTheOneChecked() throws Exception {
        // Where NewPostUtil has the camera write, and the FileProvider Uri it hands the editor.
        Application app = RuntimeEnvironment.getApplication();
        File picture = new File(app.getExternalFilesDir(null), "j_1.jpg");
        openWithSkinColouredPicture(picture, Uri.parse("content://" + app.getPackageName() + ".provider/files/j_1.jpg"));

        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
