// Stand-in for the Vungle Publisher SDK's VunglePub. There is no ad network here: no ad is ever
// playable, and playing one tells the listeners it is unavailable (so nothing is shown and no
// reward is earned).
package com.vungle.publisher;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import android.content.Context;

public class VunglePub {

    private static final VunglePub INSTANCE = new VunglePub();

    private final List<EventListener> listeners = new ArrayList<EventListener>();

    public static VunglePub getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appId) {
    }

    public synchronized void setEventListeners(EventListener... eventListeners) {
        listeners.clear();
        listeners.addAll(Arrays.asList(eventListeners));
    }

    public synchronized void clearEventListeners() {
        listeners.clear();
    }

    public synchronized void playAd(AdConfig config) {
        for (EventListener listener : new ArrayList<EventListener>(listeners)) {
            listener.onAdUnavailable("No ad available");
        }
    }

    public void onPause() {
    }

    public void onResume() {
    }
}
