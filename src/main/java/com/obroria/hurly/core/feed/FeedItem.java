package com.obroria.hurly.core.feed;

import android.view.View;

/**
 * One row of a feed list. layoutId names the row layout, and adaptView binds that layout to the
 * row's data.
 */
public abstract class FeedItem {

    public abstract int layoutId();

    public abstract void adaptView(View view);
}
