/*
 * Checks that RequestSender reads its three base URLs from the bundled config. The config is first
 * updated from the bundled config URL, using a fresh "config" preferences file.
 */
package com.obroria.jelly.request;

import android.content.Context;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RequestSenderTest {

    @Test
    public void withNoSavedConfigTheBaseUrlsComeFromTheBundledConfig() {
        Context context = RuntimeEnvironment.getApplication();
        // The update runs first so that the static getters, which take no context, see the bundled
        // values.
        Jelly.config().update(context, context.getString(R.string.config_url),
                context.getSharedPreferences("config", Context.MODE_PRIVATE));

        // All three URLs share one local host and port and differ only in their path.
        assertEquals("http://localhost:8090/jelly/", RequestSender.getServletsBaseUrl());
        assertEquals("http://localhost:8090/uploads/", RequestSender.getUploadsBaseUrl());
        assertEquals("http://localhost:8090/analytics/", RequestSender.getAnalyticsBaseUrl());
    }
}
