package com.obroria.jelly.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Keeps the extras of the latest broadcast in a static field.
 */
public class GcmBroadcastReceiver extends BroadcastReceiver {

    private static GcmReceiver[] receivers = new GcmReceiver[]{
            new NewPendingUsersReceiver(),
            new GeneralNotificationReceiver(),
            new ForumNotificationsReceiver(),
            new EmailNotificationReceiver()
    };

    private static Bundle lastReceivedExtras;

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle newExtras = intent.getExtras();
        lastReceivedExtras = newExtras;
    }

    /**
     * Equal when the sizes match and each key of bundle1 maps to two nulls, to two bundles that
     * are equal by this method, or to values where value1.equals(value2). Neither argument may
     * be null.
     */
    public static boolean areBundlesEqual(Bundle bundle1, Bundle bundle2) {
        if (bundle1.size() != bundle2.size()) return false;

        for (String key : bundle1.keySet()) {
            Object value1 = bundle1.get(key);
            Object value2 = bundle2.get(key);
            if (value1 instanceof Bundle && value2 instanceof Bundle) {
                if (!areBundlesEqual((Bundle) value1, (Bundle) value2)) {
                    return false;
                }
                continue;
            }

            if (value1 == null && value2 != null ||
                    value1 != null && value2 == null) {
                return false;
            }

            if (value1 != null && !value1.equals(value2))
                return false;
        }

        return true;
    }

}
