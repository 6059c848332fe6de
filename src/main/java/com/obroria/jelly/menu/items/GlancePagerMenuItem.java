/*
 * Menu entry whose tap opens the glance pager as the new root of the content area, through a
 * static helper that other code can also call directly.
 */
package com.obroria.jelly.menu.items;

import android.app.Activity;

import com.obroria.jelly.R;
import com.obroria.jelly.content.ContentSwitcherActivity;
import com.obroria.jelly.glance.GlancePagerFragment;
import com.obroria.jelly.menu.MenuListViewItem;

public class GlancePagerMenuItem extends MenuListViewItem {
	
	public static final String GLANCE_PAGER_MENU= "glance-pager-menu";

	public GlancePagerMenuItem() {
		super(R.string.matches, R.drawable.menu_explorar_s);
	}

	@Override
	public void onClick(Activity activity) {
		openGlance(activity);
	}
	
	/**
	 * Unlike openOnline, tracks no page view, and does nothing outside a ContentSwitcherActivity.
	 */
	public static void openGlance(Activity activity){
		if(activity instanceof ContentSwitcherActivity) {
			GlancePagerFragment fragment = new GlancePagerFragment();
			ContentSwitcherActivity contentSwitcherActivity = (ContentSwitcherActivity) activity;
			contentSwitcherActivity.getContentFragmentSwitcher().contentFragmentSwitcherClearBackStack();
			contentSwitcherActivity.getContentFragmentSwitcher().contentFragmentSwitcherShowFragment(fragment , false, GLANCE_PAGER_MENU);
		}
	}

	@Override
	public String getMenuId() {
		return GLANCE_PAGER_MENU;
	}
	
}
