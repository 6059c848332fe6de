/*
 * Process-wide map from Facebook photo id to its FacebookPhoto, filled by both fetchers.
 */
package com.obroria.jelly.user.facebook;

import java.util.HashMap;

public class FacebookPhotoCache {
    public static HashMap<String, FacebookPhoto> photoHashMap = new HashMap<>();
}
