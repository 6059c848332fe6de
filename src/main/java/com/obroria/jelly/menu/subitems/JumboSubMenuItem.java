/*
 * Store row for the jumbo tile product. Subscribers get the free-matches icon with no refresh. For
 * anyone else the row is flagged to check the subscription again each time it is shown.
 */
package com.obroria.jelly.menu.subitems;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.R;

public class JumboSubMenuItem extends PlayerSubMenuItem {

    public JumboSubMenuItem(){
        super(R.string.store_jumbo_online_name,"products_jumbo_tile");
        updateTotal();
    }

    @Override
    public void updateTotal(){
        if(Jelly.storeManager().isSubscribed()) {
            setIcon(R.drawable.free_matches);
        }else {
            setUpdateOnShow(true);
        }
    }
}
