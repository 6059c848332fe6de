/*
 * Checks MemeTemplatesLoader against the stub Backend. With nothing cached, a load answers at once
 * with the bundled list of 3. A fetch then stores its result in the "memes" preferences under
 * "file_string", and a second loader reads the fetched list from that cache.
 */
package com.obroria.hurly.core.post.meme;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import stubs.server.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class MemeTemplatesLoaderTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Test
    public void theBundledTemplatesListAnswersFirstThenTheFetchedOneFromTheCache() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Nothing cached yet: the first load answers at once with the bundled list.
        assertEquals(3, new MemeTemplatesLoader(context).loadInBackground().size());
        SharedPreferences prefs = context.getSharedPreferences("memes", Context.MODE_PRIVATE);
        long end = System.currentTimeMillis() + 10000;
        // Polls for up to 10 seconds, idling the main looper, until "file_string" holds something.
        // The empty default means nothing is stored yet.
        while (prefs.getString("file_string", "").isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }

        // A new loader, so that it reads what the first one cached.
        List<Meme> memes = new MemeTemplatesLoader(context).loadInBackground();
        assertEquals(3, memes.size());
        assertEquals("https://files.media-host.example/memes/success.png", memes.get(0).url);
        assertEquals("Got a match", memes.get(0).topText);
        // A template without bottom text has bottomText as null.
        assertNull(memes.get(1).bottomText);
    }
}
