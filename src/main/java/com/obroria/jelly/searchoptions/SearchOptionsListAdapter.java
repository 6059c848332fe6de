package com.obroria.jelly.searchoptions;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obroria.jelly.searchoptions.items.SearchOptionsItem;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Adapter for the search options list. Each item keeps the one row built for it, so views an item
 * adds in adaptNewView (e.g. the age seek bar) are added once; adaptView rebinds on every call.
 */
public class SearchOptionsListAdapter extends BaseAdapter {
    private ArrayList<SearchOptionsItem> items = new ArrayList<SearchOptionsItem>();
    private HashMap<SearchOptionsItem, View> views = new HashMap<SearchOptionsItem, View>();

    private Activity activity;

    public SearchOptionsListAdapter(Activity activity) {
        this.activity = activity;
    }

    public void addItem(SearchOptionsItem item) {
        items.add(item);
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Rows are never handed to another position, since each belongs to its item.
     */
    @Override
    public int getItemViewType(int position) {
        return IGNORE_ITEM_VIEW_TYPE;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        SearchOptionsItem item = items.get(position);
        View view = views.get(item);
        if (view == null) {
            view = activity.getLayoutInflater().inflate(item.layoutID(), parent, false);
            item.adaptNewView(activity, view);
            views.put(item, view);
        }

        item.adaptView(activity, view);

        return view;
    }
}
