/*
 * Uses Robolectric to check how BuildUpdateChecker.checkForUpdate reacts to two build numbers
 * relative to the app's current build. The dismissed field counts calls of the dismiss listener.
 * The first test covers three cases: builds that need no dialog, an update put off with the
 * negative button, and a repeat check after that. The second test covers an update whose dialog
 * hides that button and finishes the activity when dismissed.
 */
package com.obroria.buildupdatechecker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BuildUpdateCheckerTest {

    /**
     * JUnit creates a new test instance for each test, so each test's count starts at 0.
     */
    private int dismissed;
    private final DialogInterface.OnDismissListener listener = d -> dismissed++;

    @Test
    public void aRecommendedUpdateIsOfferedUntilPutOffForLater() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        int build = BuildUpdateChecker.getCurrentBuildNum(activity);

        // With both numbers below the current build, the listener runs at once and no dialog
        // appears.
        BuildUpdateChecker.checkForUpdate(activity, build - 1, build - 1, listener);
        assertEquals(1, dismissed);
        assertNull(ShadowDialog.getLatestDialog());

        BuildUpdateChecker.checkForUpdate(activity, build, build - 1, listener);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Runs the dismissal posted by the click so the listener has fired before the count is
        // read.
        ShadowLooper.idleMainLooper();
        assertEquals(2, dismissed);

        BuildUpdateChecker.checkForUpdate(activity, build, build - 1, listener);
        assertEquals(3, dismissed);
        // After the update is put off, the same check opens no new dialog (the latest is still the
        // first one) and only calls the listener.
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void aRequiredUpdateCannotBePutOffAndClosesTheScreen() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BuildUpdateChecker.checkForUpdate(activity, 0, BuildUpdateChecker.getCurrentBuildNum(activity), listener);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        dialog.dismiss();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
        // Closing this dialog does not call the listener.
        assertEquals(0, dismissed);
    }
}
