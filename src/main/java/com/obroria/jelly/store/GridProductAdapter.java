/*
 * Supplies grid rows for a list of StoreItem. Each row shows the item's quantity, units and price
 * label. Row views are inflated once and then recycled, with their child views cached in a
 * ViewHolder kept in the row's tag.
 */
package com.obroria.jelly.store;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.obroria.jelly.R;
import com.obroria.jelly.store.item.StoreItem;

import java.util.ArrayList;

public class GridProductAdapter extends ArrayAdapter<StoreItem> {

    /**
     * Layout inflated for each new row; a constructor argument of 0 falls back to
     * product_list_row_base.
     */
    private int resource = 0;

    private Boolean showUnread = true;
    private Boolean justReceiver = true;

    public GridProductAdapter(Context context, int resource, ArrayList<StoreItem> items) {
        // super keeps the raw argument, but getView is overridden and inflates this.resource, so
        // the fallback is what appears.
        super(context, resource, items);
        if (resource == 0) {
            this.resource = R.layout.product_list_row_base;
        } else {
            this.resource = resource;
        }
    }

    public void setShowUnread(Boolean show) {
        showUnread = show;
    }

    public void setJustReceiver(Boolean show) {
        justReceiver = show;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows come from the backing list passed to the constructor; position must be inside its
        // range.
        final StoreItem product = getItem(position);

        final ViewHolder viewHolder;
        View row = convertView;
        // findViewById runs only for a newly inflated row. Every convertView must come from this
        // adapter so its tag is a ViewHolder.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(this.getContext());
            row = inflater.inflate(this.resource, parent, false);

            viewHolder.nameTextView = (TextView)row.findViewById(R.id.name);
            viewHolder.unitTextView = (TextView)row.findViewById(R.id.units);
            viewHolder.priceTextView = (TextView)row.findViewById(R.id.price);
            viewHolder.placeholder = row.findViewById(R.id.placeholder);

            row.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        String quantity = product.getQuantity();

        // The quantity string, not the product name, fills the name view.
        viewHolder.nameTextView.setText(quantity);
        viewHolder.unitTextView.setText(product.getUnits());
        viewHolder.priceTextView.setText(product.getPriceLabel());

        viewHolder.placeholder.setVisibility(View.VISIBLE);

        viewHolder.placeholder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        return row;
    }


    /**
     * Holds the row's child views so that rebinding a recycled row needs no view lookups.
     */
    private static class ViewHolder {
        TextView nameTextView;
        TextView unitTextView;
        TextView priceTextView;
        View placeholder;
    }
}
