package com.obroria.jelly.util.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView whose vertical scroll offset can be read from outside, so a scroll listener can tell
 * how far the list moved between two calls.
 */
public class ScrollOffsetListView extends ListView {

    public ScrollOffsetListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int computeVerticalScrollOffset() {
        return super.computeVerticalScrollOffset();
    }
}
