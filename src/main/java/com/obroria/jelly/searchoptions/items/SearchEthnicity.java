/*
 * Dropdown item listing the dictionary's "ethnicity" array under the ethnicity title and keyed
 * "searchEthnicities", with selection, loading and saving inherited from
 * SearchOptionsItemDropdown.
 */
package com.obroria.jelly.searchoptions.items;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.R;

/**
 * Ethnicity options.
 * <p/>
 * Accessible via searchEthnicities {"name"..} JSONObject
 */
public class SearchEthnicity extends SearchOptionsItemDropdown {

    @Override
    protected String[] getOptions() {
        return Jelly.dictionary().getArray("ethnicity");
    }

    @Override
    protected String getKey() {
        return "searchEthnicities";
    }

    @Override
    protected int getTitleResourceID() {
        return R.string.ethnicity;
    }
}
