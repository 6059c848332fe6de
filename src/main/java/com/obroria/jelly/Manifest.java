/*
 * Holds the names of two custom permissions in this app's package.
 */
package com.obroria.jelly;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.obroria.jelly.permission.C2D_MESSAGE";
        public static final String OPEN_CHAT_ROOM="com.obroria.jelly.OPEN_CHAT_ROOM";
    }
}
