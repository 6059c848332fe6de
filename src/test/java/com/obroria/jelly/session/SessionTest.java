/*
 * Checks a session's lifecycle across Session instances on the same context. A session opened
 * through one instance must be seen as open, with its profile ID, by a new instance. close must
 * call the cleaner once and leave later instances closed.
 */
package com.obroria.jelly.session;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    @Test
    public void anOpenedSessionSurvivesARestartAndCloseRunsTheCleaner() {
        Context context = RuntimeEnvironment.getApplication();
        // A one-element array, so the anonymous cleaner can count its calls from inside.
        final int[] cleaned = {0};
        Session.Cleaner cleaner = new Session.Cleaner() {
            @Override
            public void cleanSession(Context c) {
                cleaned[0]++;
            }
        };
        assertFalse(new Session(context, cleaner).isOpen());

        // The second argument is the profile ID that is read back below.
        new Session(context, cleaner).open("id=abc", "42");
        Session restarted = new Session(context, cleaner);
        assertTrue(restarted.isOpen());
        assertEquals("42", restarted.getProfileID());

        restarted.close();
        assertEquals(1, cleaned[0]);
        // A new instance after close must find no open session left behind.
        assertFalse(new Session(context, cleaner).isOpen());
    }
}
