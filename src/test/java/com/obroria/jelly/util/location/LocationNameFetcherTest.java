/*
 * Checks LocationNameFetcher against the stub backend. One test turns coordinates into a locality
 * and region name, the other into a country name and code. Each passes a listener that writes into
 * an array, then polls that array with waitFor while idling the main looper so callbacks posted
 * there run.
 */
package com.obroria.jelly.util.location;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.Backend;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LocationNameFetcherTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    /**
     * Polls every 20 ms for up to 10 seconds until slot 0 is set. On timeout it returns quietly,
     * and the following assertEquals then fails on null.
     */
    private static void waitFor(String[] result) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (result[0] == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void coordinatesAreNamedAfterTheNearestLocalityAndItsRegion() throws Exception {
        final String[] name = new String[1];
        new LocationNameFetcher().fetchLocationName(20.7f, -103.4f, false, new LocationNameFetcher.Listener() {
            @Override
            public void didFetchLocationName(String locationName) {
                name[0] = locationName;
            }
        });
        waitFor(name);
        assertEquals("Guadalajara, JAL", name[0]);
    }

    @Test
    public void coordinatesGiveTheirCountry() throws Exception {
        // There are two slots, but waitFor watches only slot 0, so the test relies on one callback
        // setting both.
        final String[] country = new String[2];
        new LocationNameFetcher().fetchCountryCode(38.7, -9.1, new LocationNameFetcher.CountryListener() {
            @Override
            public void didFetchLocationNameCode(String name, String code) {
                country[0] = name;
                country[1] = code;
            }
        });
        waitFor(country);
        assertEquals("Portugal", country[0]);
        assertEquals("PT", country[1]);
    }
}
