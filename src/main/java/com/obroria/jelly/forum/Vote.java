package com.obroria.jelly.forum;

/**
 * Possible values for a vote: up (+1), none (0) or down (-1)
 */
public class Vote {
    /**
     * Plain ints, so a vote fits the int parameters of Votable.
     */
    public static final int UP = 1;
    public static final int NONE = 0;
    public static final int DOWN = -1;
}
