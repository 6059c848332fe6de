/*
 * Adapts the fragment's ChatItem list to a ListView, letting each item's widget supply the row
 * layout and fill the row view. The list is held by reference, so the owner changes it and then
 * calls notifyDataSetChanged. View types are assigned to layout ids in the order they are first
 * seen, and an optional decorator styles both new and reused rows.
 */
package com.obroria.wiire.core.chatroom;

import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obroria.wiire.core.chatitem.ChatItem;
import com.obroria.wiire.core.chatitem.ChatItemWidgetDecorator;
import com.obroria.wiire.core.chatitem.ChatItemWidgetHelper;

import java.util.ArrayList;

public class ChatWindowListAdapter extends BaseAdapter {

    /**
     * Declared view type count; only up to this many distinct widget layouts get type ids inside
     * that range.
     */
    private static final int MAX_LAYOUT_TYPES = 20;
    private ArrayList<ChatItem> items;
    private ChatItemWidgetDecorator decorator;
    private SparseIntArray layoutTypeMap = new SparseIntArray();
    private ChatItemWidgetHelper chatItemWidgetHelper;
    private ChatItem.SelectionListener chatItemSelectionListener;

    public ChatWindowListAdapter(ArrayList<ChatItem> items, ChatItemWidgetDecorator decorator, ChatItemWidgetHelper chatItemWidgetHelper, ChatItem.SelectionListener chatItemSelectionListener) {
        this.items = items;
        this.decorator = decorator;
        this.chatItemWidgetHelper = chatItemWidgetHelper;
        this.chatItemSelectionListener = chatItemSelectionListener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    /**
     * Returns the index boxed as an Integer, or -1 when the item is absent.
     */
    public Object getItemPosition(Object item) {
        return items.indexOf(item);
    }

    /**
     * Null for the first item and for an item not in the list: indexOf gives -1, get(-2) throws,
     * and the catch returns null.
     */
    public Object getPreviousItem(Object item) {
        int index = items.indexOf(item);
        if (index == 0) {
            return null;
        }
        try {
            return items.get(index -  1);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an item's id changes when rows are inserted above it.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return MAX_LAYOUT_TYPES;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChatItem item = (ChatItem) getItem(position);
        // Helper and selection listener are set on every bind, so items added after the adapter
        // was created are wired too.
        item.getWidget().setChatItemWidgetHelper(chatItemWidgetHelper);
        item.setSelectionListener(chatItemSelectionListener);
        if (convertView == null) {
            // Recycled views come from rows of the same view type, so they already use this item's
            // layout.
            convertView = LayoutInflater.from(parent.getContext()).inflate(item.getWidget().getLayout(), parent, false);
            if (decorator != null) {
                decorator.decorateNewView(convertView);
            }
        }
        if (decorator != null) {
            decorator.decorateView(item, convertView);
        }
        // Identity check: adaptView is skipped when the row's tag is already this item's widget
        // object.
        if (convertView.getTag() != item.getWidget()) {
            item.getWidget().adaptView(convertView);
        }
        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        ChatItem item = (ChatItem) getItem(position);
        int layoutId = item.getWidget().getLayout();
        // First use of a layout id gets the next free index; e.g. layouts A, B, A yield types 0,
        // 1, 0.
        if (layoutTypeMap.get(layoutId, -1) == -1) {
            layoutTypeMap.put(layoutId, layoutTypeMap.size());
        }
        return layoutTypeMap.get(layoutId);
    }
}
