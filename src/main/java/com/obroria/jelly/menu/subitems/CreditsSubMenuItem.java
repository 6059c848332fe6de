/*
 * Store row showing the available credit count. Turning infiniteOnPlayer off means subscribers see
 * the real number and can still click through.
 */
package com.obroria.jelly.menu.subitems;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.R;

public class CreditsSubMenuItem extends PlayerSubMenuItem {

    public CreditsSubMenuItem(){
        super(R.string.store_credits,"credits");
        infiniteOnPlayer = false;
        updateTotal();
        setUpdateOnShow(true);
    }

    @Override
    public void updateTotal(){
        total = Jelly.creditsManager().getAvailableCredts();
    }
}
