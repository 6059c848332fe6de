/*
 * Store row for bubble color. Its updateTotal only sets the chat icon, so the count stays 0, and
 * the row refreshes each time it is shown.
 */
package com.obroria.jelly.menu.subitems;

import com.obroria.jelly.R;

public class BubbleSubMenuItem extends PlayerSubMenuItem {

    public BubbleSubMenuItem(){
        super(R.string.store_bubble_color_name, "products_bubble_color");
        updateTotal();
        setUpdateOnShow(true);
    }

    @Override
    public void updateTotal(){
        setIcon(R.drawable.menu_chats_s);
    }
}
