/*
 * Formats a millisecond count as zero-padded minutes and seconds. For example, 125000 gives 2
 * minutes and 5 seconds, so the result is "02:05".
 */
package com.obroria.wiire.core.util;

public class AudioUtils {

    public static String getFormattedTimeElapsed(int millis) {
        int minutes = millis / 60000;
        int seconds = (millis / 1000) - (minutes * 60);

        String minutesString = String.format("%02d", minutes);
        String secondsString = String.format("%02d", seconds);

        return minutesString + ":" + secondsString;
    }

}
