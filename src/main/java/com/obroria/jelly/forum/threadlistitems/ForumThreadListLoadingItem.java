/*
 * Placeholder row shown while content loads; it has no thread, uses view type 3, and has nothing
 * to bind.
 */
package com.obroria.jelly.forum.threadlistitems;

import android.view.View;

import com.obroria.jelly.R;
import com.obroria.jelly.forum.ForumThreadListItem;

/**
 * A ForumThreadListItem to be displayed while content is loading.
 */
public class ForumThreadListLoadingItem extends ForumThreadListItem {

    public ForumThreadListLoadingItem() {
        // No thread exists for a loading row, so null is passed up.
        super(null);
    }

    @Override
    public int getItemViewType() {
        return 3;
    }

    @Override
    public int getLayoutId() {
        return R.layout.forum_thread_loading;
    }

    @Override
    public void adaptView(View layout) {

    }
}
