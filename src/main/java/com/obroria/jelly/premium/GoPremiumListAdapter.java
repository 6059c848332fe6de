/*
 * Feeds a list view from a fixed table of four premium feature entries, each holding string
 * resource IDs for a name and a description plus a drawable ID for an icon. getView reuses the
 * recycled row when the list supplies one, otherwise inflates the item layout, and then binds all
 * three resources from the entry at that position.
 */
package com.obroria.jelly.premium;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obroria.jelly.R;

public class GoPremiumListAdapter extends BaseAdapter {
    /**
     * Static and shared by every adapter instance. Its order is the display order, and getCount,
     * getItem and getItemId all index straight into it.
     */
    private static final Item data[] = new Item[] {
            new Item(R.string.go_premium_triple_exposure_name, R.string.go_premium_triple_exposure_description, R.drawable.tripleexposure_ico),
            new Item(R.string.go_premium_anonymous_browsing_name, R.string.go_premium_anonymous_browsing_description, R.drawable.anonymous_ico),
            new Item(R.string.go_premium_monthly_credits_name, R.string.go_premium_monthly_credits_description, R.drawable.credit_ico),
            new Item(R.string.go_premium_no_ads_name, R.string.go_premium_no_ads_description, R.drawable.noads_ico),
    };

    @Override
    public int getCount() {
        return data.length;
    }

    @Override
    public Object getItem(int position) {
        return data[position];
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the stable ID, which holds because the table never changes at
        // runtime.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View newView;
        // A recycled row still shows the previous entry's icon and text, so all three views are
        // rebound below whichever way the row was obtained.
        if (convertView != null)
            newView = convertView;
        else
            newView = LayoutInflater.from(parent.getContext()).inflate(R.layout.go_premium_item, parent, false);
        ((ImageView)newView.findViewById(R.id.go_premium_item_icon)).setImageResource(data[position].icon);
        ((TextView)newView.findViewById(R.id.go_premium_item_name)).setText(data[position].name);
        ((TextView)newView.findViewById(R.id.go_premium_item_description)).setText(data[position].description);
        return newView;
    }

    /**
     * Holds resource IDs, not text, so strings and icons are resolved against the current
     * resources at bind time.
     */
    public static class Item {
        private int name;
        private int description;
        private int icon;

        public Item(int name, int description, int icon) {
            this.name = name;
            this.description = description;
            this.icon = icon;
        }
    }
}
