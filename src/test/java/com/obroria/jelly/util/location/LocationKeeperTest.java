/*
 * Checks that LocationKeeper persists a fix and falls back to a default. A fix passed to
 * keepLocation on one keeper is found by a new keeper after its onCreate. With nothing kept,
 * hasLocation is false while getLocation still returns a default position.
 */
package com.obroria.jelly.util.location;

import android.content.Context;
import android.location.Location;

import com.obroria.jelly.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LocationKeeperTest {

    @Test
    public void aKeptFixIsRestoredByTheNextKeeper() {
        Context context = RuntimeEnvironment.getApplication();
        // The app's resource APK is the one Robolectric loaded.
        assertEquals("Jelly", context.getString(R.string.app_name));

        LocationKeeper first = new LocationKeeper();
        first.onCreate(context);
        assertFalse(first.hasLocation());
        Location fix = new Location("gps");
        fix.setLatitude(19.5);
        fix.setLongitude(-99.25);
        first.keepLocation(fix);
        // Idling the main looper lets any save posted there finish before the second keeper reads
        // it.
        ShadowLooper.idleMainLooper();

        LocationKeeper next = new LocationKeeper();
        next.onCreate(context);
        assertTrue(next.hasLocation());
        // Coordinates are compared within 1e-6 degrees, so small floating-point drift from storing
        // and reading the values back still passes.
        assertEquals(19.5, next.getLocation().getLatitude(), 1e-6);
        assertEquals(-99.25, next.getLocation().getLongitude(), 1e-6);
    }

    @Test
    public void withNoFixMexicoCityStandsIn() {
        LocationKeeper keeper = new LocationKeeper();
        keeper.onCreate(RuntimeEnvironment.getApplication());
        // hasLocation is false even though getLocation returns a usable default, so callers must
        // check hasLocation to tell a real fix from the fallback.
        assertFalse(keeper.hasLocation());
        assertEquals(19.433347, keeper.getLocation().getLatitude(), 1e-6);
        assertEquals(-99.132938, keeper.getLocation().getLongitude(), 1e-6);
    }
}
