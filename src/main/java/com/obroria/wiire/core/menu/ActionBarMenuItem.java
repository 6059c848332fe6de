package com.obroria.wiire.core.menu;

import android.view.Menu;
import android.view.MenuItem;

/**
 * Protocol for Wiire ActionBar menu items. This protocol acts as an API for
 * adding MenuItems to the ActionBar to all Wiire subclasses. It serves as an API since it
 * lifts the burden of handling a user selection in onOptionsItemSelected.
 *
 */
public interface ActionBarMenuItem {
    /**
     * Add this MenuItem to the menu.
     */
    MenuItem addToMenu(Menu menu);

    /**
     * Do whatever is necessary when this item has been selected. Will be called
     * from onOptionsItemSelected.
     *
     */
    void doAction();

    /**
     * Return the id of the corresponding MenuItem found in the resources folder
     */
    int getItemID();
}
