/*
 * Store row whose count is read directly from the non-premium direct message manager. It is set
 * without notifying any listener and refreshed whenever shown.
 */
package com.obroria.jelly.menu.subitems;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.R;

public class DirectMessagesSubMenuItem extends PlayerSubMenuItem {

    public DirectMessagesSubMenuItem(){
        super(R.string.store_direct_message_name, "product_direct_message");
        updateTotal();
        setUpdateOnShow(true);
    }

    @Override
    public void updateTotal(){
        total = Jelly.nonPremiumDirectMessageManager().getNumAvailableMessages();
    }
}
