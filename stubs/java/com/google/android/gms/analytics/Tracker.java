// Stand-in for Google Analytics' Tracker: records hits (with the current screen name) in the log
// only; nothing is sent.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class Tracker {

    private final String trackingId;
    private String screenName;
    private boolean advertisingIdCollection;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
        advertisingIdCollection = enabled;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new LinkedHashMap<String, String>(params);
        hit.put("tid", trackingId);
        if (screenName != null) hit.put("cd", screenName);
        if (advertisingIdCollection) hit.put("ate", "1");
        Log.i("GoogleAnalytics", hit.toString());
    }
}
