// Stand-in for Google Play services' GooglePlayServicesUtil. The services the app uses are the
// stand-ins in this folder, which are always there.
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
