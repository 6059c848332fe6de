/*
 * Checks the downtime bookkeeping kept for the app context, and the parsing of a server downtime
 * notice. The first test relies on no failure having been recorded before it runs. The second
 * builds the notice from a lenient JSON literal whose only message is English, while asking for
 * German.
 */
package com.obroria.jelly.request;

import android.content.Context;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DowntimeDataTest {

    @Test
    public void aFailureOpensAFiveMinuteWindowThatAResetCloses() {
        Context context = RuntimeEnvironment.getApplication();
        // -1 means that no failure is on record.
        assertEquals(-1, DowntimeData.getLastDowntimeMinutes(context));

        // false records a failed request, and true (two steps on) clears it again.
        DowntimeData.setLastDowntimeCounter(context, false);
        assertEquals(5, DowntimeData.getLastDowntimeMinutes(context));

        DowntimeData.setLastDowntimeCounter(context, true);
        assertEquals(-1, DowntimeData.getLastDowntimeMinutes(context));
    }

    @Test
    public void theNoticeFallsBackToEnglish() throws Exception {
        // Unquoted keys and single-quoted strings are accepted by org.json's lenient parser.
        DowntimeData data = DowntimeData.fromJSON("de", new JSONObject(
                "{is_jelly_down:true, seconds_for_retry:30, message:{en:{title:'Down', details:'Back soon'}}}"));
        assertTrue(data.isDowntime);
        assertEquals("Down", data.title);
    }
}
