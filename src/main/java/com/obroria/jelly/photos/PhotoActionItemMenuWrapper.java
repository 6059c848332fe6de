/*
 * Adapts a PhotoActionItem to ActionBarMenuItem. addToMenu adds an entry with the stored group, id
 * and order and the item's name, and doAction forwards to the wrapped item.
 */
package com.obroria.jelly.photos;

import android.view.Menu;
import android.view.MenuItem;

import com.obroria.wiire.core.menu.ActionBarMenuItem;

public class PhotoActionItemMenuWrapper implements ActionBarMenuItem {

    protected PhotoActionItem photoActionItem;

    private int id;
    private int groupID;
    private int order;


    public PhotoActionItemMenuWrapper(int id, int groupID, int order, PhotoActionItem photoActionItem) {
        this.id = id;
        this.groupID = groupID;
        this.order = order;
        this.photoActionItem = photoActionItem;
    }

    @Override
    public int getItemID() {
        return id;
    }

    @Override
    public MenuItem addToMenu(Menu menu) {
        MenuItem ret = menu.add(groupID, id, order, photoActionItem.getName());
        // An icon of 0 means no icon. Only items with an icon are promoted to the action bar when
        // there is room; the rest keep the default and appear in the overflow menu.
        if (photoActionItem.getIcon() != 0) {
            ret.setIcon(photoActionItem.getIcon()).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        return ret;
    }

    @Override
    public void doAction() {
        photoActionItem.doAction();
    }
}
