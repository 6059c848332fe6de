/*
 * Checks that the read and write storage requests in JellyPermissions call the activity's matching
 * PermissionRequestActivity callback while the permission is missing, and run the action directly
 * once it is granted. QueueActivity records each callback by name instead of prompting, so the
 * test can read the order of requests from a list.
 */
package com.obroria.jelly.permissions;

import android.Manifest;
import android.app.Activity;

import com.obroria.jelly.util.location.LocationProviderWithSingleUpdate.OnPermisionGranted;
import com.obroria.jelly.util.location.LocationProviderWithSingleUpdate.PermissionRequestActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class JellyPermissionsTest {

    /**
     * Each callback only appends its tag and never calls the given OnPermisionGranted, so an
     * action handed to a queued request cannot run through this activity.
     */
    public static class QueueActivity extends Activity implements PermissionRequestActivity {
        final List<String> queued = new ArrayList<>();

        @Override public void setRequestReadStoragePermission(OnPermisionGranted g) { queued.add("read"); }
        @Override public void setRequestWriteStoragePermission(OnPermisionGranted g) { queued.add("write"); }
        @Override public void setRequestAudioPermission(OnPermisionGranted g) { queued.add("audio"); }
        @Override public void setRequestCameraPermission(OnPermisionGranted g) { queued.add("camera"); }
        @Override public void setRequestLocationPermission(OnPermisionGranted g) { queued.add("location"); }
    }

    @Test
    public void eachStorageRequestWaitsInItsOwnQueueAndRunsAtOnceWhenGranted() {
        QueueActivity activity = Robolectric.buildActivity(QueueActivity.class).setup().get();
        // A one-element array lets the anonymous Runnable change a counter, because captured
        // locals must be effectively final.
        final int[] ran = {0};
        Runnable action = new Runnable() {
            @Override
            public void run() {
                ran[0]++;
            }
        };

        JellyPermissions.readStoragePermisions(activity, action);
        JellyPermissions.writeStoragePermisions(activity, action);
        // Both requests are recorded in call order, read first, and neither action has run yet.
        assertEquals("[read, write]", activity.queued.toString());
        assertEquals(0, ran[0]);

        // Only WRITE_EXTERNAL_STORAGE is granted, through the Robolectric application shadow, so
        // the next write request runs the action at once and the count goes from 0 to 1.
        Shadows.shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        JellyPermissions.writeStoragePermisions(activity, action);
        assertEquals(1, ran[0]);
    }
}
