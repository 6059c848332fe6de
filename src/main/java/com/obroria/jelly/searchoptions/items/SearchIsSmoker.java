package com.obroria.jelly.searchoptions.items;

import com.obroria.jelly.R;

/**
 * Is smoker yes/no item.
 *
 * Stored under the searchIsSmoker key
 */
public class SearchIsSmoker extends SearchOptionsItemYesNo {

    @Override
    protected String getKey() {
        // Renaming this key orphans values already stored under the old one.
        return "searchIsSmoker";
    }

    @Override
    protected int getTitleResourceID() {
        return R.string.smoking;
    }
}
