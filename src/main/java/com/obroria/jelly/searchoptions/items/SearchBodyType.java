/*
 * Dropdown item listing the dictionary's "bodytype" array under the body_type title and keyed
 * "searchBodyTypes", with selection, loading and saving inherited from SearchOptionsItemDropdown.
 */
package com.obroria.jelly.searchoptions.items;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.R;

/**
 * Body type options.
 * <p/>
 * Accessible via searchBodyTypes {"name"..} JSONObject
 */
public class SearchBodyType extends SearchOptionsItemDropdown {

    @Override
    protected String[] getOptions() {
        return Jelly.dictionary().getArray("bodytype");
    }

    @Override
    protected String getKey() {
        return "searchBodyTypes";
    }

    @Override
    protected int getTitleResourceID() {
        return R.string.body_type;
    }
}
