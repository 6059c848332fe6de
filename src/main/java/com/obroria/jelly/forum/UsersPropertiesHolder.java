/*
 * Keeps a process-wide static map from each user id to that user's property map, such as name and
 * profilePictureUrl. New properties merge into it key by key, with later values overwriting
 * earlier ones. Lookups of unknown users or properties return null.
 */
package com.obroria.jelly.forum;

import java.util.HashMap;
import java.util.Map;

/**
 * Static holder for users' properties.
 */
public class UsersPropertiesHolder {

    private static Map<String, HashMap<String, String>> usersProperties;

    static {
        usersProperties = new HashMap<>();
    }

    /**
     * A user not yet held gets the caller's inner map itself, cast to HashMap, so later changes to
     * that map show here. A known user's map is updated by merging instead.
     */
    public static void holdNewUsersProperties(Map<String, ? extends Map<String, String>> newUsersProperties) {
        for (String userId : newUsersProperties.keySet()) {
            if (usersProperties.containsKey(userId)) {
                mergeProperties(usersProperties.get(userId), newUsersProperties.get(userId));
            }
            else {
                usersProperties.put(userId, (HashMap<String, String>) newUsersProperties.get(userId));
            }
        }
    }

    private static void mergeProperties(Map<String, String> existing, Map<String, String> anotherOne) {
        for (String key : anotherOne.keySet()) {
            existing.put(key, anotherOne.get(key));
        }
    }

    public static String getUserProperty(String userId, String propertyName) {
        try {
            // For an unknown user, get returns null and the chained call throws; the catch turns
            // that into null.
            return usersProperties.get(userId).get(propertyName);
        }
        catch (Exception e) {
            return null;
        }
    }

    public static Map<String, HashMap<String, String>> getMap() {
        // Returns the live map, not a copy.
        return usersProperties;
    }
}
