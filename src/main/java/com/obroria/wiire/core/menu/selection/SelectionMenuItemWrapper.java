package com.obroria.wiire.core.menu.selection;

import android.view.Menu;
import android.view.MenuItem;

import com.obroria.wiire.core.menu.ActionBarMenuItem;

/**
 * Wrapper for easy wrapping of SelectionMenuItems to the ActionBarMenuItem
 * for use in a chat ActionBar.
 *
 */
public class SelectionMenuItemWrapper implements ActionBarMenuItem {
    /**
     * This id is passed to Menu.add and also returned by getItemID. Selection handling matches the
     * MenuItem against it, so both must stay the same value.
     */
    private int id;
    private int groupID;
    private int order;
    private SelectionMenuItem selectionMenuItem;

    /**
     * Wraps and provide a concrete implementation of ActionBarMenuItem
     * Must instantiate with a subclass of SelectionMenuItem
     *
     */
    public SelectionMenuItemWrapper(int itemID, int groupID, int order,
                                    SelectionMenuItem selectionMenuItem) {
        id = itemID;
        this.groupID = groupID;
        this.order = order;
        this.selectionMenuItem = selectionMenuItem;
    }

    public int getItemID() {
        return id;
    }

    /**
     * Group, id and order go to Menu.add unchanged. The label and icon come from the wrapped
     * item's resource ids.
     */
    public MenuItem addToMenu(Menu menu) {
        return menu.add(groupID, id, order, selectionMenuItem.getName()).setIcon(
                selectionMenuItem.getIcon());
    }

    /**
     * Only forwards to the wrapped item, so all behaviour lives in the SelectionMenuItem subclass.
     */
    public void doAction() {
        selectionMenuItem.doAction();
    }
}
