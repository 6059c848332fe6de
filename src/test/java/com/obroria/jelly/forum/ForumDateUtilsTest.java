/*
 * Checks ForumDateUtils. makePretty turns a post's date into relative text for recent times and a
 * formatted date for older ones, and dateFromWS reads the server's date strings. The relative
 * cases are built back from the current time, so they hold whatever day the test runs.
 */
package com.obroria.jelly.forum;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class ForumDateUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private String secondsAgo(long seconds) {
        // The offset is in seconds, while Date takes milliseconds.
        return ForumDateUtils.makePretty(context, new Date(System.currentTimeMillis() - seconds * 1000));
    }

    @Test
    public void aPostDateReadsInTheCoarsestUnitThatFits() {
        assertEquals("now", secondsAgo(0));
        assertEquals("30 seconds ago", secondsAgo(30));
        // 90 seconds is one whole minute, so it reads "a minute ago"; 100 minutes likewise reads
        // "an hour ago".
        assertEquals("a minute ago", secondsAgo(90));
        assertEquals("5 minutes ago", secondsAgo(5 * 60));
        assertEquals("an hour ago", secondsAgo(100 * 60));
        assertEquals("3 hours ago", secondsAgo(3 * 3600));
        // A null date gives an empty string.
        assertEquals("", ForumDateUtils.makePretty(context, null));
    }

    @Test
    public void anOlderPostShowsItsDateWithTheYearOnlyWhenItIsNotThisYears() {
        // The US locale fixes English month names; note that this changes the JVM-wide default.
        Locale.setDefault(Locale.US);
        Calendar calendar = Calendar.getInstance();
        // The seconds are left as they are now, since the expected text shows minutes only.
        calendar.set(2015, Calendar.MARCH, 4, 9, 5);
        // A date from a past year includes the year.
        assertEquals("Mar 4, 2015, 09:05", ForumDateUtils.makePretty(context, calendar.getTime()));

        Date twoDaysAgo = new Date(System.currentTimeMillis() - 2 * 24 * 3600 * 1000L);
        // Two days ago is this year except on the first two days of January.
        String expected = ForumDateUtils.isSameYear(new Date(), twoDaysAgo)
                ? new java.text.SimpleDateFormat("MMM d, HH:mm", Locale.US).format(twoDaysAgo)
                : new java.text.SimpleDateFormat("MMM d, yyyy, HH:mm", Locale.US).format(twoDaysAgo);
        assertEquals(expected, ForumDateUtils.makePretty(context, twoDaysAgo));
    }

    @Test
    public void theServersDatesAreReadAndAnUnreadableOneGivesNoDate() {
        Date date = ForumDateUtils.dateFromWS("2016-07-01 10:20:30+0000");
        // 1467368430000 ms is 2016-07-01 10:20:30 UTC, so the "+0000" offset is applied.
        assertEquals(1467368430000L, date.getTime());
        // An unparseable string gives null rather than an exception.
        assertNull(ForumDateUtils.dateFromWS("yesterday"));
    }
}
