// Stand-in for Google Play services' IdentityProviders: the account types of Smart Lock
// credentials.
package com.google.android.gms.auth.api.credentials;

public final class IdentityProviders {
    public static final String GOOGLE = "https://accounts.google.com";
    public static final String FACEBOOK = "https://www.facebook.com";
}
