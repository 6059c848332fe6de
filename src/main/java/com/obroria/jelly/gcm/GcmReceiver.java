/*
 * Handler for one push message type: getType gives the string matched against messageType, and
 * onReceive gets the parsed message payload.
 */
package com.obroria.jelly.gcm;

import android.content.Context;

import org.json.JSONObject;

public interface GcmReceiver {
    void onReceive(Context context, JSONObject intent);
    String getType();
}
