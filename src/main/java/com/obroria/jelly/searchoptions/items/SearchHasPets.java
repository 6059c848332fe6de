package com.obroria.jelly.searchoptions.items;

import com.obroria.jelly.R;

/**
 * Has pets yes/no item.
 *
 * Stored under the searchHasPets key
 */
public class SearchHasPets extends SearchOptionsItemYesNo {

    @Override
    protected String getKey() {
        // Renaming this key orphans values already stored under the old one.
        return "searchHasPets";
    }

    @Override
    protected int getTitleResourceID() {
        return R.string.pets;
    }
}
