package com.obroria.wiire.core.menu.selection;

import android.app.Activity;

import com.obroria.wiire.core.chatitem.ChatItem;

import java.util.ArrayList;

/**
 * ActionBar menu items that can do stuff with one or more ChatItems should
 * subclass SelectionMenuItem (e.g. forward, delete, etc.)
 *
 */

public abstract class SelectionMenuItem {
    /**
     * Both fields are set once by the constructor and read by subclasses in doAction.
     */
    protected Activity activity;
    protected Provider provider;

    /**
     * Provides SelectionMenuItems a view into the selection state of ChatItems
     * in ChatActivity.
     *
     */
    public interface Provider {
        /**
         * Returns the currently selected ChatItems in the ChatActivity
         */
        ArrayList<ChatItem> getSelectedItems();

        /**
         * Remove an selected ChatItems
         */
        void removeSelectedItems();

        /**
         * The identifier of the chat that the selected items are from
         */
        String getChatId();
    }

    protected SelectionMenuItem(Activity activity, Provider provider) {
        this.activity = activity;
        this.provider = provider;
    }

    /**
     * Do whatever is necessary when this item has been selected. Will be called
     * from onOptionsItemSelected.
     *
     */
    public abstract void doAction();

    /**
     * Return the name to be used as the label for this item in the ActionBar.
     * The name should be an id to a string in the resources!
     */
    public abstract int getName();

    /**
     * Return the id to be used as the icon for this item in the ActionBar. The
     * id should be for a drawable in the resources!
     */
    public abstract int getIcon();
}
