// Stand-in for Google Analytics' CampaignTrackingReceiver: records the install referrer it is
// handed in the log only.
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class CampaignTrackingReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("GoogleAnalytics", "campaign referrer " + intent.getStringExtra("referrer"));
    }
}
