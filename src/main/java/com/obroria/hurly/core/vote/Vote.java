/*
 * Vote strings stored on a Votable; VoteHelper uses an empty string for no vote.
 */
package com.obroria.hurly.core.vote;

public class Vote {
    public static final String UP = "up";
    public static final String DOWN = "down";
}
