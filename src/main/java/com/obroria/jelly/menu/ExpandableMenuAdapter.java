/*
 * Feeds the drawer's ExpandableListView. Groups come from a header list, and each group's rows
 * from a map keyed by the header item, where a missing entry means no rows. It also tracks one
 * selected group index, painted gray in getGroupView, which callers move by index or by item.
 * Replacing both collections through updateList redraws the list. Row views are recycled, so every
 * visibility and background is set again on each bind.
 */
package com.obroria.jelly.menu;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.obroria.jelly.R;
import com.obroria.jelly.menu.subitems.PlayerSubMenuItem;

import java.util.HashMap;
import java.util.List;

public class ExpandableMenuAdapter extends BaseExpandableListAdapter {
    private Context _context;
    private List<MenuListViewItem> _listDataHeader; // header titles
    // child data in format of header title, child title
    private HashMap<MenuListViewItem, List<MenuListViewItem>> _listDataChild;
    /**
     * Index into _listDataHeader, not an item; it starts at the first group and is not adjusted
     * when the list is replaced.
     */
    private int selectedGroup = 0;

    public int getSelectedGroup() {
        return selectedGroup;
    }

    public void setSelectedGroup(int selectedGroup) {
        // Does not notify the adapter, so the highlight moves the next time the group views are
        // bound.
        this.selectedGroup = selectedGroup;
    }

    public void setSelectedGroup(MenuListViewItem selectedGroup) {
        // indexOf matches by equals; an item not in the list leaves the selection unchanged and
        // skips the redraw.
        int index = _listDataHeader.indexOf(selectedGroup);
        if(index >= 0){
            this.selectedGroup = index;
            notifyDataSetChanged();
        }
    }

    public void updateList(List<MenuListViewItem> _listDataHeader,
                           HashMap<MenuListViewItem, List<MenuListViewItem>> _listDataChild) {
        this._listDataHeader = _listDataHeader;
        this._listDataChild = _listDataChild;
        notifyDataSetChanged();
    }

    public ExpandableMenuAdapter(Context context, List<MenuListViewItem> listDataHeader,
                                 HashMap<MenuListViewItem, List<MenuListViewItem>> listChildData) {
        this._context = context;
        this._listDataHeader = listDataHeader;
        this._listDataChild = listChildData;
    }

    @Override
    public MenuListViewItem getChild(int groupPosition, int childPosititon) {
        // Finds the group's row list by its header item. The list view asks only for positions
        // below getChildrenCount, which is 0 for groups without rows.
        return this._listDataChild.get(this._listDataHeader.get(groupPosition))
                .get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, in line with hasStableIds returning false.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        // Every row must be a PlayerSubMenuItem or this cast throws. Items flagged to update on
        // show recompute their total before it is drawn.
        final PlayerSubMenuItem childText = (PlayerSubMenuItem) getChild(groupPosition, childPosition);
        if(childText.getUpdateOnShow()) childText.updateTotal();
        // Inflates only when the list has no recycled row to reuse.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.menu_list_item, null);
        }

        TextView txtListChild = (TextView) convertView.findViewById(R.id.lblListItem);
        TextView txtListTotal = (TextView) convertView.findViewById(R.id.lblListNumber);
        Switch switchListChild = (Switch) convertView.findViewById(R.id.listSwitch);
        ImageView imgListChild = (ImageView) convertView.findViewById(R.id.listImage);

        // Each row gets one trailing widget, chosen in order: a switch wins over an icon, and an
        // icon over the total. For example, an item with a switch and a nonzero icon shows only
        // the switch.
        if(childText.getHasSwitch()){
            imgListChild.setVisibility(View.GONE);
            switchListChild.setVisibility(View.VISIBLE);
            // The listener is set again on every bind, so a recycled switch reports to the item
            // bound now, not the previous one.
            switchListChild.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                {
                    childText.onSwitchChange(isChecked);
                }
            });
            txtListTotal.setVisibility(View.GONE);

        } else if(childText.getIcon() != 0){
            // An icon of 0 means no icon, so such rows fall through to show the total.
            imgListChild.setVisibility(View.VISIBLE);
            imgListChild.setImageResource(childText.getIcon());
            switchListChild.setVisibility(View.GONE);
            txtListTotal.setVisibility(View.GONE);
        } else {
            imgListChild.setVisibility(View.GONE);
            switchListChild.setVisibility(View.GONE);
            txtListTotal.setVisibility(View.VISIBLE);
            txtListTotal.setText(childText.getTotal());
        }

        txtListChild.setText(childText.getTitle());
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group with no map entry counts as zero rows. The drawer treats such a group as a
        // direct action, and getGroupView hides its expand arrow.
        if(_listDataChild.get(this._listDataHeader.get(groupPosition)) == null) return 0;
        return this._listDataChild.get(this._listDataHeader.get(groupPosition))
                .size();
    }

    @Override
    public MenuListViewItem getGroup(int groupPosition) {
        return this._listDataHeader.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this._listDataHeader.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {

        MenuListViewItem headerTitle = (MenuListViewItem) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.menu_list_group, null);
        }

        // Both the background and the selected state are reset in each branch, because the row
        // view may have been recycled from another group.
        if(groupPosition == selectedGroup){
            convertView.setBackgroundColor(ContextCompat.getColor(_context, R.color.menu_jelly_gray));
            convertView.setSelected(true);
        } else {
            convertView.setBackgroundColor(Color.TRANSPARENT);
            convertView.setSelected(false);
        }
        TextView lblListHeader = (TextView) convertView.findViewById(R.id.lblListHeader);
        lblListHeader.setText(headerTitle.getTitle());

        ImageView imgRow = (ImageView) convertView.findViewById(R.id.rowIcon);
        ImageView promoRow = (ImageView) convertView.findViewById(R.id.rowPromo);
        ImageView expRow = (ImageView) convertView.findViewById(R.id.rowExpand);
        View separator = convertView.findViewById(R.id.separator);

        // An icon of 0 leaves the image view as it is.
        if(imgRow != null && headerTitle.getIcon() != 0) imgRow.setImageResource(headerTitle.getIcon());

        if(promoRow != null){
            // A promo value of 0 hides the badge.
            if(headerTitle.getPromo() != 0){
                promoRow.setImageResource(headerTitle.getPromo());
                promoRow.setVisibility(View.VISIBLE);
            } else promoRow.setVisibility(View.GONE);
        }

        if(expRow != null){
            // The expand arrow appears only for groups with at least one row.
            if(getChildrenCount(groupPosition) > 0) expRow.setVisibility(View.VISIBLE);
            else expRow.setVisibility(View.GONE);
        }

        if(separator != null) {
            if (headerTitle.getHasSeparator()) separator.setVisibility(View.VISIBLE);
            else separator.setVisibility(View.GONE);
        }


        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every row accepts clicks, which lets the drawer's child click listener fire.
        return true;
    }
}
