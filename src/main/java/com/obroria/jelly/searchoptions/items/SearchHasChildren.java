package com.obroria.jelly.searchoptions.items;

import com.obroria.jelly.R;

/**
 * Has children yes/no item.
 *
 * Stored under the searchHasChildren key
 */
public class SearchHasChildren extends SearchOptionsItemYesNo {

    @Override
    protected String getKey() {
        // Renaming this key orphans values already stored under the old one.
        return "searchHasChildren";
    }

    @Override
    protected int getTitleResourceID() {
        return R.string.children;
    }
}
