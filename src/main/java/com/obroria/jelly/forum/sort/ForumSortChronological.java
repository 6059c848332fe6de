package com.obroria.jelly.forum.sort;

import com.obroria.jelly.R;

/**
 * An implementation of ForumSortStrategy that sorts forum threads chronologically.
 */
public class ForumSortChronological implements ForumSortStrategy {

    @Override
    public int getName() {
        return R.string.forum_sort_chronological;
    }

    @Override
    public int getWSCode() {
        // Value sent to the web service for chronological order; must match the service.
        return 1;
    }
}
