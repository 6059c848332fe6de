package com.obroria.jelly.searchoptions.items;

import com.obroria.jelly.R;

/**
 * Is drinker yes/no item.
 *
 * Stored under the searchIsDrinker key
 */
public class SearchIsDrinker extends SearchOptionsItemYesNo {

    @Override
    protected String getKey() {
        // Renaming this key orphans values already stored under the old one.
        return "searchIsDrinker";
    }

    @Override
    protected int getTitleResourceID() {
        return R.string.drinking;
    }
}
