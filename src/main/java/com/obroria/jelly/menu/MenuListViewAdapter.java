/*
 * Feeds a MenuListViewItem array to a ListView, letting each item choose its row layout and bind
 * its own data. Distinct layout IDs are numbered as view types, so a recycled row always matches
 * the layout it is reused for.
 */
package com.obroria.jelly.menu;

import android.app.Activity;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public class MenuListViewAdapter extends BaseAdapter {
	
	private Activity activity;
	private MenuListViewItem[] items;
	/**
	 * Maps a layout resource ID to a view-type index, assigned in first-seen order.
	 */
	private SparseIntArray viewTypesMap = new SparseIntArray();
	
	public  MenuListViewAdapter(Activity activity, MenuListViewItem[] items) {
		this.activity = activity;
		this.items = items;
		setupViewTypesMap();
	}
	
	private void setupViewTypesMap(){
		for (MenuListViewItem item : items) {
			// A new layout gets the next index, so layouts A, A, B become types 0, 0, 1. Entries
			// are never removed, so indices stay stable across rebuilds.
			if(viewTypesMap.get(item.layoutID(), -1) == -1)
				viewTypesMap.put(item.layoutID(), viewTypesMap.size());
		}
	}

	@Override
	public int getCount() {
		return items.length;
	}

	@Override
	public Object getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view comes from the same view type, so only a missing view needs inflating;
		// every view is still rebound below.
		if(convertView == null)
			convertView = activity.getLayoutInflater().inflate(items[position].layoutID(), parent, false);
		items[position].adaptView(convertView);
		return convertView;
	}
	
	@Override
	public void notifyDataSetChanged() {
		setupViewTypesMap();
		super.notifyDataSetChanged();
	}
	
	@Override
	public int getItemViewType(int position) {
		return viewTypesMap.get(items[position].layoutID());
	}
	
	@Override
	public int getViewTypeCount() {
		// A fixed cap: view-type indices must stay below 20, so at most 20 distinct layouts are
		// supported.
		return 20;
	}

}
