// Stand-in for Google Play services' AppInvite: only the service name the app builds its client
// with.
package com.google.android.gms.appinvite;

import com.google.android.gms.common.api.Api;

public final class AppInvite {
    public static final Api<Void> API = new Api<Void>("AppInvite.API");
}
