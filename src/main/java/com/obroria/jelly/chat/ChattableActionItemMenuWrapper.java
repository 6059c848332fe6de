/*
 * Adapts a chat action item into an action-bar menu entry. The id, group and order place the entry
 * in the menu, the wrapped item supplies its label and optional icon, and doAction forwards the
 * tap to the item. The counter flag is stored here and exposed through its getter and setter.
 */
package com.obroria.jelly.chat;

import android.view.Menu;
import android.view.MenuItem;

import com.obroria.jelly.user.chatactions.ChattableActionItem;
import com.obroria.jelly.user.chatactions.SendEmailToFriendItem;
import com.obroria.wiire.core.menu.ActionBarMenuItem;

public class ChattableActionItemMenuWrapper implements ActionBarMenuItem {

    private int id;
    private int groupID;
    private int order;

    private ChattableActionItem chattableActionItem;
    /**
     * Defaults to false, so the four-argument constructor leaves the counter off.
     */
    private Boolean counter = false;


    /**
     * counter must be non-null, because addToMenu unboxes it in a condition and a null would throw
     * NullPointerException.
     */
    public ChattableActionItemMenuWrapper(int id, int groupID, int order,
                                          ChattableActionItem actionItem,
                                            Boolean counter) {
        this.counter = counter;
        this.id = id;
        this.groupID = groupID;
        this.order = order;
        this.chattableActionItem = actionItem;
    }

    public ChattableActionItemMenuWrapper(int id, int groupID, int order, ChattableActionItem actionItem) {
        this.id = id;
        this.groupID = groupID;
        this.order = order;
        this.chattableActionItem = actionItem;
    }

    @Override
    public int getItemID() {
        return this.id;
    }

    @Override
    public MenuItem addToMenu(Menu menu) {
        MenuItem menuItem = menu.add(groupID,id,order,this.chattableActionItem.getName());

        // An icon id of 0 means no icon resource, so the entry stays text-only and setShowAsAction
        // is not called.
        if(this.chattableActionItem.getIcon() != 0){
            menuItem.setIcon(this.chattableActionItem.getIcon()).setShowAsAction(1);
        }

        if (this.counter){
            if (this.chattableActionItem instanceof SendEmailToFriendItem){

            }
        }

        return menuItem;
    }

    @Override
    public void doAction() {
        this.chattableActionItem.doAction();
    }

    public Boolean getCounter() {
        return counter;
    }

    public void setCounter(Boolean counter) {
        this.counter = counter;
    }
}
