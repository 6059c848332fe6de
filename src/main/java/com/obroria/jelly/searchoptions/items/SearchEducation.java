/*
 * Dropdown item listing the dictionary's "education" array under the education title and keyed
 * "searchEducations", with selection, loading and saving inherited from SearchOptionsItemDropdown.
 */
package com.obroria.jelly.searchoptions.items;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.R;

/**
 * Education options
 * <p/>
 * Accessible via searchEducations {"name"..} JSONObject
 */
public class SearchEducation extends SearchOptionsItemDropdown {

    @Override
    protected String[] getOptions() {
        return Jelly.dictionary().getArray("education");
    }

    @Override
    protected String getKey() {
        return "searchEducations";
    }

    @Override
    protected int getTitleResourceID() {
        return R.string.education;
    }
}
