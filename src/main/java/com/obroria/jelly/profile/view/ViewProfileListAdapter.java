/*
 * Backs a ListView with a list of profile items, each naming its own row layout and filling a row
 * view. Distinct layouts are mapped to view-type indices so that rows are recycled only into views
 * of the same layout. The adapter observes all store items and refreshes on any store change. It
 * also forwards header and list scroll positions to items that opt in through the nested listener
 * interface.
 */
package com.obroria.jelly.profile.view;

import android.app.Activity;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.profile.view.items.ViewProfileItem;
import com.obroria.jelly.store.item.StoreItem;

import java.util.List;

public class ViewProfileListAdapter extends BaseAdapter implements StoreItem.Observer {
    private Activity activity;
    private List<ViewProfileItem> items;
    private SparseIntArray viewTypesMap = new SparseIntArray();

    public ViewProfileListAdapter(Activity activity, List<ViewProfileItem> items) {
        this.activity = activity;
        // Registered on every store item at construction, so any of them can trigger a refresh.
        for (StoreItem item : Jelly.storeManager().getStoreItems()) {
            item.addObserver(this);
        }
        this.items = items;
        setupViewTypesMap();
    }

    /**
     * Gives each new layout id the next free type index in first-seen order; layouts A, B, A give
     * A→0 and B→1. Entries are never cleared, so indices stay stable across refreshes.
     */
    private void setupViewTypesMap() {
        for (ViewProfileItem item : this.items) {
            if (this.viewTypesMap.get(item.layoutID(), -1) == -1) {
                this.viewTypesMap.put(item.layoutID(), this.viewTypesMap.size());
            }
        }
    }

    /**
     * The map is extended after the base notification so that layouts of newly added items get
     * type indices.
     */
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        setupViewTypesMap();
    }

    public int getCount() {
        return this.items.size();
    }

    public Object getItem(int i) {
        return this.items.get(i);
    }

    public long getItemId(int i) {
        return (long) i;
    }

    /**
     * A non-null recycled view is reused as is, which works because getItemViewType makes the list
     * hand back only views of the same layout.
     */
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = this.activity.getLayoutInflater().inflate(this.items.get(i).layoutID(), viewGroup, false);
        }
        this.items.get(i).adaptView(view);
        return view;
    }

    public int getViewTypeCount() {
        // The type indices built above must stay below this count, so at most 20 distinct layouts
        // can appear.
        return 20;
    }

    public int getItemViewType(int i) {
        return this.viewTypesMap.get(this.items.get(i).layoutID());
    }

    @Override
    public void storeItemUpdated(StoreItem item) {
        // Any store item change redraws the whole list.
        notifyDataSetChanged();
    }

    public void onHeaderScroll(float location) {
        for (ViewProfileItem item : this.items) {
            // Only items implementing the listener get scroll updates; others are skipped.
            if (item instanceof listScrollListener) {
                ((listScrollListener) item).onHeaderScroll(location);
            }
        }
    }

    public void onListScroll(float scrollYTranslation) {
        for (ViewProfileItem item : this.items) {
            if (item instanceof listScrollListener) {
                ((listScrollListener) item).onListScroll(scrollYTranslation);
            }
        }
    }

    /**
     * Optional interface for items that react to the header scroll offset or to the list's
     * vertical translation.
     */
    public interface listScrollListener {
        void onHeaderScroll(float f);

        void onListScroll(float f);
    }
}
