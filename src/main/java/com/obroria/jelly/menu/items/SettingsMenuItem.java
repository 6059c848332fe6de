/*
 * Menu row that opens settings inside a ContentSwitcherActivity, using its own menu id string as
 * the tag for the shown fragment.
 */
package com.obroria.jelly.menu.items;

import android.app.Activity;

import com.obroria.jelly.R;
import com.obroria.jelly.content.ContentSwitcherActivity;
import com.obroria.jelly.menu.MenuListViewItem;
import com.obroria.jelly.settings.SettingsFragment;

public class SettingsMenuItem extends MenuListViewItem {
    public static final String SETTINGS_MENU = "settings-menu";

    public SettingsMenuItem() {
        super(R.string.settings,R.drawable.menu_config_s);
    }

    @Override
    public void onClick(Activity activity) {
        if(activity instanceof ContentSwitcherActivity) {
            ContentSwitcherActivity contentSwitcherActivity = (ContentSwitcherActivity) activity;
            // The back stack is cleared before the new fragment is shown, so settings is not
            // stacked on the content opened earlier; other activity types skip both steps.
            contentSwitcherActivity.getContentFragmentSwitcher().contentFragmentSwitcherClearBackStack();
            contentSwitcherActivity.getContentFragmentSwitcher().contentFragmentSwitcherShowFragment(new SettingsFragment(), false,SETTINGS_MENU);
        }
    }

    @Override
    public String getMenuId() {
        return SETTINGS_MENU;
    }
}
