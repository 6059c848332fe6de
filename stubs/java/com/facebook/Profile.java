// Stand-in for the Facebook Android SDK's Profile: the public profile of the signed-in stand-in
// account, current from login until logout.
package com.facebook;

import android.net.Uri;

public class Profile {

    private static Profile current;

    private final String id;
    private final String firstName;
    private final String lastName;
    private final Uri linkUri;

    public Profile(String id, String firstName, String lastName, Uri linkUri) {
        this.id = id;
        this.firstName = firstName;
        this.lastName = lastName;
        this.linkUri = linkUri;
    }

    public static Profile getCurrentProfile() {
        return current;
    }

    public static void setCurrentProfile(Profile profile) {
        current = profile;
    }

    public String getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getName() {
        return firstName + " " + lastName;
    }

    public Uri getLinkUri() {
        return linkUri;
    }
}
