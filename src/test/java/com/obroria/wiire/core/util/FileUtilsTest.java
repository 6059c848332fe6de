/*
 * Checks that FileUtils.getRealPathFromURI maps a content URI under the app's "<package>.provider"
 * authority and "files/" path to the file of the same name in getExternalFilesDir(null).
 */
package com.obroria.wiire.core.util;

import android.app.Application;
import android.content.Context;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {

    @Test
    public void aCameraFileSharedThroughTheAppsFileProviderResolvesToItsRealPath() {
        Context context = RuntimeEnvironment.getApplication();
        Uri shared = Uri.parse("content://" + context.getPackageName() + ".provider/files/w_v_20240101_120000.mp4");

        // The expected path is built from the app's external files directory and the file name
        // taken from the URI.
        assertEquals(new File(context.getExternalFilesDir(null), "w_v_20240101_120000.mp4").getPath(),
                FileUtils.getRealPathFromURI(context, shared));
    }
}
