/*
 * ListView for the chat window that listens to its own scroll events and, while it rests idle at
 * the bottom, refreshes the adapter on each scroll callback. A 1 dp footer is added first so that
 * any adapter set later is wrapped in a HeaderViewListAdapter, which onScroll depends on.
 */
package com.obroria.wiire.core.chatroom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.obroria.wiire.core.util.DisplayUtil;

public class ChatWindowListView extends ListView implements AbsListView.OnScrollListener {

    private boolean wasInBottom = true;
    private int scrollState;

    public ChatWindowListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(this);

        //WARNING, HACK ALERT
        View dummyView = new View(context);
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(1.0F));
        dummyView.setLayoutParams(layoutParams);
        // Adding a footer before setAdapter makes ListView wrap the adapter in a
        // HeaderViewListAdapter; the cast in onScroll relies on that.
        addFooterView(dummyView);


    }

    public boolean isScrolledToBottom() {
        // The count includes the footer, so the footer must be the last visible row and its bottom
        // must lie within the view's height.
        return getAdapter() != null && getLastVisiblePosition() == getAdapter().getCount() - 1 &&
        getChildAt(getChildCount() - 1).getBottom() <= getHeight();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
        // Set only when scrolling ends at the bottom; any other state change clears it.
        wasInBottom = scrollState == SCROLL_STATE_IDLE && isScrolledToBottom();

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (scrollState == SCROLL_STATE_IDLE && wasInBottom && getAdapter() != null) {
            // The wrapped adapter must be a BaseAdapter for this cast to succeed.
            HeaderViewListAdapter headerViewListAdapter = (HeaderViewListAdapter) getAdapter();
            ((BaseAdapter) headerViewListAdapter.getWrappedAdapter()).notifyDataSetChanged();
        }
    }

}
