/*
 * Checks that CreditsManager pays a fixed number of credits for each whole chunk of days since the
 * date stored under a key in the "google_play_credits" preferences, and moves that date on by the
 * chunks it paid. The test seeds the date by writing the preferences directly and reads the
 * balance around each call.
 */
package com.obroria.jelly.credits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.obroria.jelly.Jelly;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class CreditsManagerTest {

    /**
     * Formats the date that many days back as dd-MM-yyyy, the form the test writes to and expects
     * back from the "weekly" preference.
     */
    private static String daysAgo(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, -days);
        return new SimpleDateFormat("dd-MM-yyyy").format(calendar.getTime());
    }

    @Test
    public void creditsAreAwardedOncePerElapsedChunkOfDays() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Jelly.currentContext = activity;
        // The context is assigned before the manager is fetched from Jelly.
        CreditsManager credits = Jelly.creditsManager();
        // The balance before the test is the baseline, so credits already held don't matter.
        int start = credits.getAvailableCredts();

        // The first check awards at once; a second one on the same day does not.
        assertTrue(credits.awardCreditsIfDateDifference(activity, "weekly", 7, 10, true));
        assertFalse(credits.awardCreditsIfDateDifference(activity, "weekly", 7, 10, true));
        assertEquals(start + 10, credits.getAvailableCredts());

        // 16 days after the last award: two whole weeks are paid, the 2 days left carry over.
        activity.getSharedPreferences("google_play_credits", Context.MODE_PRIVATE).edit().putString("weekly", daysAgo(16)).commit();
        // 16 days at 7 days per chunk is 2 whole chunks, so 2 × 10 = 20 more credits, for start +
        // 30 in all.
        assertTrue(credits.awardCreditsIfDateDifference(activity, "weekly", 7, 10, true));
        assertEquals(start + 30, credits.getAvailableCredts());
        // The stored date moves forward by the 14 days paid, from 16 days ago to 2 days ago.
        assertEquals(daysAgo(2), activity.getSharedPreferences("google_play_credits", Context.MODE_PRIVATE).getString("weekly", null));
    }
}
