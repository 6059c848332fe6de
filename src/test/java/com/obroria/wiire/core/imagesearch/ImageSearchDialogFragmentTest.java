/*
 * Tests the image search dialog against a local stub backend that is started once for the class
 * and stopped after it. Each test shows the dialog in a Robolectric FragmentActivity after
 * Wiire.onCreate, then polls until the grid has an adapter. Only then does it check the number of
 * results. One test runs the recent-photos list and a text search, and the other checks that the
 * results survive the activity being recreated.
 */
package com.obroria.wiire.core.imagesearch;

import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.obroria.wiire.core.R;
import com.obroria.wiire.core.Wiire;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class ImageSearchDialogFragmentTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        // The dialog starts fetching as soon as it is shown, so the server must already be up
        // before the first test runs.
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    /**
     * Polls for up to ten seconds. Every 20 ms it runs the pending main-looper tasks, so results
     * that background work posts to the main thread get applied to the grid. It waits only while
     * the adapter is null, and after a timeout it returns without failing.
     */
    private static void waitForResults(GridView grid) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (grid.getAdapter() == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void recentPhotosThenATextSearchFillTheGrid() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // As the chat screen that offers the dialog sets Wiire up.
        activity.setContentView(new FrameLayout(activity));
        // Wiire is set up after the content view, in the same order the chat screen uses.
        Wiire.onCreate(activity, null);
        ImageSearchDialogFragment fragment = new ImageSearchDialogFragment();
        fragment.show(activity.getSupportFragmentManager(), "image_search");
        // Runs the show transaction now so that getDialog returns the dialog and its views on the
        // next line.
        activity.getSupportFragmentManager().executePendingTransactions();
        Dialog dialog = fragment.getDialog();
        GridView grid = (GridView) dialog.findViewById(R.id.w_chat_addon_dialog_image_search_gridview);

        waitForResults(grid);
        // The catalogue's eight photos (nothing was uploaded yet).
        assertEquals(8, grid.getAdapter().getCount());

        EditText search = (EditText) dialog.findViewById(R.id.w_chat_addon_dialog_image_search_edittext);
        search.setText("sunset");
        // Sends the keyboard's done action, which is what starts a search for the typed text.
        search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitForResults(grid);
        // The stub returns two results for "sunset", against eight for the recent photos.
        assertEquals(2, grid.getAdapter().getCount());
    }

    @Test
    public void theResultsShownBeforeARotationAreShownAfterIt() throws Exception {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity activity = controller.get();
        activity.setContentView(new FrameLayout(activity));
        Wiire.onCreate(activity, null);
        new ImageSearchDialogFragment().show(activity.getSupportFragmentManager(), "image_search");
        activity.getSupportFragmentManager().executePendingTransactions();
        waitForResults((GridView) ((ImageSearchDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("image_search")).getDialog().findViewById(R.id.w_chat_addon_dialog_image_search_gridview));

        // recreate tears the activity down and builds a new one, and the fragment manager restores
        // the dialog under the same "image_search" tag.
        controller.recreate();
        ImageSearchDialogFragment restored = (ImageSearchDialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag("image_search");
        GridView grid = (GridView) restored.getDialog().findViewById(R.id.w_chat_addon_dialog_image_search_gridview);
        // Nothing waits after the recreation, so the restored grid must already have the eight
        // results when it is first looked at.
        assertNotNull(grid.getAdapter());
        assertEquals(8, grid.getAdapter().getCount());
    }
}
