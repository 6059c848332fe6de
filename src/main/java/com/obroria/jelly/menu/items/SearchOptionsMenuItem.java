/*
 * Menu row that, when tapped inside a PanelSwitchingActivity, starts edit listening on the shared
 * search options and then swaps the panel to a new SearchOptionsFragment. Clicks from any other
 * activity type are ignored.
 */
package com.obroria.jelly.menu.items;

import android.app.Activity;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.R;
import com.obroria.jelly.menu.MenuListViewItem;
import com.obroria.jelly.panel.PanelSwitchingActivity;
import com.obroria.jelly.searchoptions.SearchOptionsFragment;

public class SearchOptionsMenuItem extends MenuListViewItem {
    public static final String SEARCH_OPTIONS_MENU = "search-options-menu";

    public SearchOptionsMenuItem() {
        super(R.string.looking_for, R.drawable.menu_buscar);
    }

    @Override
    public void onClick(Activity activity) {
        if(activity instanceof PanelSwitchingActivity) {
            PanelSwitchingActivity panelSwitchingActivity = (PanelSwitchingActivity)activity;
            // Listening is started before the fragment is created and shown, so edits made in the
            // new panel are already being tracked.
            Jelly.searchOptions().startListeningForEdits();
            panelSwitchingActivity.getPanelFragmentSwitcher().switchPanelToFragment(new SearchOptionsFragment());
        }
    }

    @Override
    public String getMenuId() {
        return SEARCH_OPTIONS_MENU;
    }
}
