package com.obroria.jelly.forum.sort;

/**
 * An abstraction of a spot where the user may choose how to sort content.
 *
 * @see ForumSortChronological
 * @see ForumSortControversial
 * @see ForumSortPopular
 */
public interface ForumSortStrategy {

    /**
     * Get the resource ID for the name of the sort strategy.
     * @return An R.string id.
     */
    int getName();

    /**
     * Get the web service code for this sort strategy
     * @return The code sent to the web service.
     */
    int getWSCode();

}
