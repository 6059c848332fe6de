package com.obroria.jelly.forum.sort;

import com.obroria.jelly.R;

/**
 * An implementation of ForumSortStrategy that sorts forum threads by popularity.
 */
public class ForumSortPopular implements ForumSortStrategy {

    @Override
    public int getName() {
        return R.string.forum_sort_popular;
    }

    @Override
    public int getWSCode() {
        // Value sent to the web service for popular order; must match the service.
        return 3;
    }
}
