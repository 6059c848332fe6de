/*
 * Feeds comment items to a list, letting each item pick its layout and fill its view. The view
 * type splits rows into those using the reply layout and all others, so the list recycles a view
 * only into a row of the same type.
 */
package com.obroria.hurly.core.post.comment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obroria.hurly.core.Hurly;

import java.util.List;

/**
 * Binds the comment rows: each item supplies its own layout (comment or reply) and binding.
 */
public class CommentAdapter extends BaseAdapter {

    private List<CommentActivityItem> items;

    public CommentAdapter(List<CommentActivityItem> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // 1 for items whose layout equals the reply layout from the preferences, 0 for every other
        // item.
        return items.get(position).layoutId() == Hurly.preferences.getCommentReplyLayout() ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommentActivityItem item = items.get(position);
        if (convertView == null) {
            // Inflated only when there is no view to recycle. A recycled view comes from a row of
            // the same view type, and adaptView below rebinds it either way.
            convertView = LayoutInflater.from(parent.getContext()).inflate(item.layoutId(), parent, false);
        }
        item.adaptView(convertView);
        return convertView;
    }
}
