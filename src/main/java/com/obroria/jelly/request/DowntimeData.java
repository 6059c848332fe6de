/*
 * Models a server downtime notice and tracks failed-server attempts in the "downtime"
 * SharedPreferences file. fromJSON builds an instance from a response, and the Parcelable members
 * carry it between components in a fixed field order. The static helpers share two keys in that
 * file: an attempt counter, raised by AlertIncrementDowntimeCounter and zeroed by
 * ResetDowntimeCounter, and a timestamp in epoch milliseconds, started or cleared by
 * setLastDowntimeCounter and turned into minutes left by getLastDowntimeMinutes.
 */
package com.obroria.jelly.request;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;

import com.obroria.campaigntracking.EventsTracker;
import com.obroria.jelly.Jelly;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class DowntimeData implements Parcelable {

    public static final Creator<DowntimeData> CREATOR = new Creator<DowntimeData>() {
        @Override
        public DowntimeData createFromParcel(Parcel in) {
            return new DowntimeData(in);
        }

        @Override
        public DowntimeData[] newArray(int size) {
            return new DowntimeData[size];
        }
    };

    public static final String DEFAULT_LANGUAGE = "en";
    public static final String NO_SERVER_COUNT = "non_responsive_server_attemps";
    public static final String NO_SERVER_TIME = "non_responsive_server_time";
    public boolean isDowntime;
    /**
     * fromJSON never sets this, so it stays true unless changed after parsing or restored from a
     * parcel.
     */
    public boolean isRetryActionAllowed = true;
    public int secondsForRetry;
    public String title;
    public String details;

    public DowntimeData() {
    }

    public DowntimeData(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Throws JSONException if is_jelly_down, seconds_for_retry, message, the chosen language
     * object, title or details is missing.
     */
    public static DowntimeData fromJSON(String language,
                                        JSONObject response) throws JSONException {
        DowntimeData downtimeData = new DowntimeData();

        downtimeData.isDowntime = response.getBoolean("is_jelly_down");
        downtimeData.secondsForRetry = response.getInt("seconds_for_retry");

        JSONObject messages = response.getJSONObject("message");
        // isNull is true for a missing key or a JSON null, so a device language such as "fr" that
        // is absent from message falls back to "en"; if "en" is absent too, the next line throws.
        String currentLanguage = messages.isNull(language) ? DEFAULT_LANGUAGE
                : language;
        JSONObject message = messages.getJSONObject(currentLanguage);

        downtimeData.title = message.getString("title");
        downtimeData.details = message.getString("details");

        return downtimeData;
    }

    public static void AlertIncrementDowntimeCounter(Context context) {
        SharedPreferences downtimePrefs = context.getSharedPreferences("downtime", context.MODE_PRIVATE);
        // Starts from 0 when nothing is stored, so the first call saves 1.
        int cantIntent = downtimePrefs.getInt(NO_SERVER_COUNT, 0);
        cantIntent++;
        downtimePrefs.edit().putInt(NO_SERVER_COUNT, cantIntent).apply();
        Jelly.analyticsTracker().trackEvent("downtime", "server", "no_responding", cantIntent, null);
        EventsTracker tracker = new EventsTracker(context);
        // The count goes into the JSON text as a quoted string, e.g. "attemps":"3".
        tracker.trackEvent("downtime", "{\"server\":\"no_responding\", \"attemps\":\"" + cantIntent + "\"}");
        // Starts the timestamp only when none is running; see setLastDowntimeCounter.
        setLastDowntimeCounter(context, false);
    }

    public static void ResetDowntimeCounter(Context context) {
        SharedPreferences downtimePrefs = context.getSharedPreferences("downtime", context.MODE_PRIVATE);
        downtimePrefs.edit().putInt(NO_SERVER_COUNT, 0).apply();
    }

    public static void setLastDowntimeCounter(Context context, Boolean reset){
        if(context == null)
            return;

        SharedPreferences downtimePrefs = context.getSharedPreferences("downtime", context.MODE_PRIVATE);
        // reset must be non-null, since it is unboxed here; writing 0 makes getLastDowntimeMinutes
        // report -1.
        if(reset){
            downtimePrefs.edit().putLong(NO_SERVER_TIME, 0l).apply();
        }else if(getLastDowntimeMinutes(context) < 0){
            Date date = new Date();
            downtimePrefs.edit().putLong(NO_SERVER_TIME, date.getTime()).apply();
        }

    }

    public static Long getLastDowntimeCounter(Context context){
        SharedPreferences downtimePrefs = context.getSharedPreferences("downtime", context.MODE_PRIVATE);
        // Returns 0 when no timestamp is stored.
        return downtimePrefs.getLong(NO_SERVER_TIME, 0l);
    }

    // Minutes left of a 5-minute window since the stored downtime time; -1 if none is stored.
    public static int getLastDowntimeMinutes(Context context){
        if(context == null)
            return -1;

        SharedPreferences downtimePrefs = context.getSharedPreferences("downtime", context.MODE_PRIVATE);
        Long pingTime = downtimePrefs.getLong(NO_SERVER_TIME, 0l);

        if(pingTime == 0)
            return -1;
        else{
            Date now = new Date();
            // Both times are cut to whole minutes before subtracting: stored minute 100 and
            // current minute 102 give diff 2 and a result of 3; after 7 minutes the result is -2.
            Long diff = now.getTime()/60000 - pingTime/60000;
            return (int)(5 - diff);
        }

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (isDowntime ? 1 : 0));
        dest.writeByte((byte) (isRetryActionAllowed ? 1 : 0));
        dest.writeInt(secondsForRetry);
        dest.writeString(title);
        dest.writeString(details);
    }

    private void readFromParcel(Parcel in) {
        // Fields are read in the exact order writeToParcel wrote them, with booleans as bytes 1 or
        // 0; changing one order without the other shifts every later value.
        isDowntime = in.readByte() == 1;
        isRetryActionAllowed = in.readByte() == 1;
        secondsForRetry = in.readInt();
        title = in.readString();
        details = in.readString();
    }
}
