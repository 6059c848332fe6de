/*
 * Dropdown search option whose choices are the dictionary's "religion" array, stored under the key
 * "searchReligions" and titled with the religion string.
 */
package com.obroria.jelly.searchoptions.items;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.R;

public class SearchReligions extends SearchOptionsItemDropdown {

    @Override
    protected String[] getOptions() {
        return Jelly.dictionary().getArray("religion");
    }

    @Override
    protected String getKey() {
        return "searchReligions";
    }

    @Override
    protected int getTitleResourceID() {
        return R.string.religion;
    }
}
