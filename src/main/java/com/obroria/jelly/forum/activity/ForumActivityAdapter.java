/*
 * Feeds a ListView with forum activity rows: for the current user, the publisher's notification
 * items come first, followed by the history items. The adapter observes the notifications
 * publisher, and each update or newly set history rebuilds the row list from both sources. Each
 * distinct item layout gets its own view type, so recycled rows match their layout. While no
 * history is set or there are no items, a single empty-state row is shown.
 */
package com.obroria.jelly.forum.activity;

import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.R;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * Adapter for recent activity.
 */
public class ForumActivityAdapter extends BaseAdapter implements Observer {

    /**
     * Maps a layout resource id to a view type, numbered from 1 in the order layouts are first
     * seen; 0 is kept for the empty-state row.
     */
    private SparseIntArray viewTypesMap;
    /**
     * A single instance is shared by all rows and is changed before each adaptView call.
     */
    private ForumActivityItem.LayoutOptions layoutOptions;
    private ArrayList<ForumActivityItem> items;
    protected ForumActivityHistory forumActivityHistory;
    private boolean isCurrentUser;

    public ForumActivityAdapter(ForumActivityHistory forumActivityHistory, boolean isCurrentUser) {
        viewTypesMap = new SparseIntArray();
        layoutOptions = new ForumActivityItem.LayoutOptions();
        items = new ArrayList<>();

        this.forumActivityHistory = forumActivityHistory;
        this.isCurrentUser = isCurrentUser;

        // The publisher holds observers through weak references and ignores a second add of the
        // same one, so it does not keep the adapter alive.
        Jelly.forumNotificationsPublisher().addObserver(this);

        if (isCurrentUser) {
            Jelly.forumNotificationsPublisher().addObserver(this);
            items.addAll(Jelly.forumNotificationsPublisher().getItems());
        }
        if (forumActivityHistory != null) {
            items.addAll(forumActivityHistory.getItems());
        }

        setupViewTypesMap();
    }

    private void setupViewTypesMap() {
        for(ForumActivityItem item : items) {
            if (viewTypesMap.get(item.layoutID(), -1) == -1) {
                // Example: items with layouts A, B, A give A type 1 and B type 2. The map is never
                // cleared, so a layout keeps its type across rebuilds.
                viewTypesMap.put(item.layoutID(), viewTypesMap.size()+1);
            }
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // The list is rebuilt from its sources each time rather than edited, so notifications
        // always stay ahead of history items.
        items.clear();
        if (isCurrentUser) {
            items.addAll(Jelly.forumNotificationsPublisher().getItems());
        }
        if (forumActivityHistory != null) {
            items.addAll(forumActivityHistory.getItems());
        }

        setupViewTypesMap();
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return hasActivity() ? items.size() : 1;
    }

    @Override
    public Object getItem(int position) {
        return hasActivity() ? items.get(position) : position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        if (hasActivity()) {
            ForumActivityItem item = items.get(position);
            if (view == null) {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(item.layoutID(), viewGroup, false);
                // Margins are read only when a row is inflated; recycled views reuse the values
                // already in layoutOptions.
                layoutOptions.contentLeftMargin = view.getContext().getResources().getDimensionPixelSize(R.dimen.forum_activity_left_margin);
                layoutOptions.contentRightMargin = view.getContext().getResources().getDimensionPixelSize(R.dimen.forum_activity_right_margin);
            }
            // Every row except the last gets a divider.
            item.adaptView(view, layoutOptions.withDivider(position < getCount() - 1));
        }
        else {
            if (view == null) {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.forum_activity_history_no_items, viewGroup, false);
            }
        }
        return view;
    }

    @Override
    public int getItemViewType(int position) {
        // Types come from viewTypesMap, which setupViewTypesMap has filled for every current item.
        return hasActivity() ? viewTypesMap.get(items.get(position).layoutID()) : 0;
    }

    @Override
    public int getViewTypeCount() {
        // ListView requires each view type to be below this count, so at most 19 distinct layouts
        // fit besides the empty-state row.
        return 20;
    }

    @Override
    public void update(Observable o, Object arg) {
        notifyDataSetChanged();
    }

    private boolean hasActivity() {
        // Notifications alone don't count: without a history, the empty-state row is shown.
        return forumActivityHistory != null && items.size() > 0;
    }

    public void setForumActivityHistory(ForumActivityHistory forumActivityHistory) {
        this.forumActivityHistory = forumActivityHistory;
        notifyDataSetChanged();
    }
}
