package com.obroria.jelly.forum.sort;

import com.obroria.jelly.R;

/**
 * An implementation of ForumSortStrategy that sorts forum threads by controversy.
 */
public class ForumSortControversial implements ForumSortStrategy {

    @Override
    public int getName() {
        return R.string.forum_sort_controversial;
    }

    @Override
    public int getWSCode() {
        // Value sent to the web service for controversial order; must match the service.
        return 4;
    }
}
