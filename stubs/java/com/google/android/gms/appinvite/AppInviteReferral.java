// Stand-in for Google Play services' AppInviteReferral: reads an invitation's id and deep link
// from the referral bundle an intent carries.
package com.google.android.gms.appinvite;

import android.content.Intent;
import android.os.Bundle;

public class AppInviteReferral {

    static final String EXTRA_REFERRAL = "com.google.android.gms.appinvite.REFERRAL_BUNDLE";

    public static boolean hasReferral(Intent intent) {
        return intent != null && intent.getBundleExtra(EXTRA_REFERRAL) != null;
    }

    public static String getInvitationId(Intent intent) {
        return hasReferral(intent) ? intent.getBundleExtra(EXTRA_REFERRAL).getString("com.google.android.gms.appinvite.INVITATION_ID") : null;
    }

    public static String getDeepLink(Intent intent) {
        return hasReferral(intent) ? intent.getBundleExtra(EXTRA_REFERRAL).getString("com.google.android.gms.appinvite.DEEP_LINK") : null;
    }
}
