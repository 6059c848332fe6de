/*
 * Menu row for the store. It shows a discount promo to subscribers, and in a
 * ContentSwitcherActivity it resets the content back stack and opens the store pager at its
 * player-preview page. Clicks from other activity types do nothing.
 */
package com.obroria.jelly.menu.items;

import android.app.Activity;
import android.view.View;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.R;
import com.obroria.jelly.content.ContentFragmentSwitcher;
import com.obroria.jelly.content.ContentSwitcherActivity;
import com.obroria.jelly.menu.MenuListViewItem;
import com.obroria.jelly.store.StorePagerFragment;

public class StoreMenuItem extends MenuListViewItem {
    public static final String STORE_MENU = "store-menu";

    public StoreMenuItem() {
        super(R.string.store, R.drawable.menu_tienda);
    }

    @Override
    public void adaptView(View view) {
        // The promo is assigned before delegating to the base adaptView, so it is already set when
        // the base adapts the view. For non-subscribers setPromo is not called, so they keep
        // whatever promo was set before.
        if(Jelly.storeManager().isSubscribed()){
            setPromo(R.drawable.desc50);
        }

        super.adaptView(view);
    }

    @Override
    public void onClick(Activity activity) {
        if(activity instanceof ContentSwitcherActivity) {
            ContentSwitcherActivity contentSwitcherActivity = (ContentSwitcherActivity) activity;
            ContentFragmentSwitcher switcher = contentSwitcherActivity.getContentFragmentSwitcher();
            switcher.contentFragmentSwitcherClearBackStack();
            switcher.contentFragmentSwitcherShowFragment(StorePagerFragment.newInstance("player-preview"), false, STORE_MENU);
        }
    }

    @Override
    public String getMenuId() {
        return STORE_MENU;
    }
}
