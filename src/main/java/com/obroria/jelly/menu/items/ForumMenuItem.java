/*
 * Menu entry for the forum that uses its own row layout to show a pending-notifications badge and
 * switches its icon when anything is pending. Both the badge and the icon read the count from the
 * forum notifications publisher at bind time, so a rebind after a notification picks up the new
 * value. A tap tracks a "forum" page view and opens the forum as the new root of the content area.
 */
package com.obroria.jelly.menu.items;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.R;
import com.obroria.jelly.content.ContentFragmentSwitcher;
import com.obroria.jelly.content.ContentSwitcherActivity;
import com.obroria.jelly.forum.ForumFragment;
import com.obroria.jelly.menu.MenuListViewItem;

public class ForumMenuItem extends MenuListViewItem{

	public static final String FORUM_MENU = "forum-menu";

	public ForumMenuItem() {
		super(R.string.forum, R.drawable.forum_act_icon);
	}

	@Override
	public void onClick(Activity activity) {
		if(activity instanceof ContentSwitcherActivity) {
			Jelly.analyticsTracker().trackPageView("forum");
			ContentSwitcherActivity contentSwitcherActivity = (ContentSwitcherActivity) activity;
			ContentFragmentSwitcher contentFragmentSwitcher = contentSwitcherActivity.getContentFragmentSwitcher();
			contentFragmentSwitcher.contentFragmentSwitcherClearBackStack();
			contentFragmentSwitcher.contentFragmentSwitcherShowFragment(new ForumFragment() , false, FORUM_MENU);
		}
	}

	@Override
	public int layoutID() {
		// This layout must still contain the base row views, because super.adaptView looks them
		// up.
		return R.layout.forum_menu_item;
	}

	@Override
	public void adaptView(View view) {
		super.adaptView(view);
		TextView pendingsTextView = (TextView) view.findViewById(R.id.forum_menu_item_pendings_textview);
		int numItems = Jelly.forumNotificationsPublisher().getNumItems();
		// Caps the shown number at 9: a count of 0 gives empty text, 5 gives "5" and 12 gives "9".
		String itemText = numItems > 0 ? String.valueOf(Math.min(9, numItems)) : "";
		pendingsTextView.setText(itemText);
		// The plus marker appears only above 9, so 12 reads as "9" with a plus, and 9 reads as a
		// plain "9".
		view.findViewById(R.id.forum_menu_item_pendings_plus_textview).setVisibility(numItems > 9 ? View.VISIBLE : View.GONE);
	}

	@Override
	public int getIcon() {
		// Called from super.adaptView, so the icon follows the count on every rebind.
		return Jelly.forumNotificationsPublisher().getNumItems() > 0  ? R.drawable.forum_menu_ico : R.drawable.forum_menu_white_ico;
	}

	@Override
	public String getMenuId() {
		return FORUM_MENU;
	}
}
