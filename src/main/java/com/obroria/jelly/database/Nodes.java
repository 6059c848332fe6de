/*
 * Public static string constants name paths, and a slash separator joins those names into paths.
 */
package com.obroria.jelly.database;

public class Nodes {
    public static String USER="users";
    public static String CARRIER="carriers";
    public static String IS_TYPING="typing";
    public static String Sep="/";
}
