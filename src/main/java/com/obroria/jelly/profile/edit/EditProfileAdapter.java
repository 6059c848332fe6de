/*
 * Backs the profile editor list with a sequence of EditProfileItem rows. Each row inflates its own
 * layout and binds itself to the user given to setUser.
 */
package com.obroria.jelly.profile.edit;

import android.app.Activity;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obroria.jelly.profile.edit.items.EditProfileItem;
import com.obroria.jelly.user.User;

import java.util.ArrayList;

public class EditProfileAdapter extends BaseAdapter {
    private ArrayList<EditProfileItem> items = new ArrayList<EditProfileItem>();
    private SparseIntArray groupTypesMap = new SparseIntArray();

    private int numTypes = 0;

    private Activity activity;

    public EditProfileAdapter(Activity parent) {
        this.activity = parent;
    }

    /**
     * Records a type number for the new position. It reuses the number of an earlier item with the
     * same layout, or else takes the next fresh one. Example: layouts A, B, A get types 0, 1, 0.
     */
    public void addItem(EditProfileItem item) {
        boolean didAdd = false;
        for(int i = 0; i < items.size(); i++) {
            if(items.get(i).layoutID() == item.layoutID()) {
                didAdd = true;
                int type = groupTypesMap.get(i);
                groupTypesMap.put(items.size(), type);
            }
        }
        if(!didAdd) {
            groupTypesMap.put(items.size(), numTypes++);
        }
        this.items.add(item);
    }

    public void setUser(User user) {
        for(EditProfileItem item : items) {
            item.setUser(user);
        }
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
     * Every position is its own view type, so a convertView handed to getView was inflated earlier
     * for this same position and item layout.
     */
    public int getViewTypeCount() {
        return items.size();
    }

    public int getItemViewType(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(items.get(position).layoutID(), parent, false);
            }

            // Runs for fresh and reused views alike, so each item rebinds its fields on every
            // call.
            items.get(position).adaptView(convertView);

            return convertView;
    }
}
