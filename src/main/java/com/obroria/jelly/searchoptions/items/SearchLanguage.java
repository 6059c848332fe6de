/*
 * Dropdown search option whose choices are the dictionary's "language" array, stored under the key
 * "searchLanguages" and titled with the language string.
 */
package com.obroria.jelly.searchoptions.items;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.R;

public class SearchLanguage extends SearchOptionsItemDropdown {

    @Override
    protected String[] getOptions() {
        return Jelly.dictionary().getArray("language");
    }

    @Override
    protected String getKey() {
        return "searchLanguages";
    }

    @Override
    protected int getTitleResourceID() {
        return R.string.language;
    }
}
