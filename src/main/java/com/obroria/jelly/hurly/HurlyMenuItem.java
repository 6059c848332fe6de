/*
 * Drawer menu entry for the Hurly feed. Its row shows the pending notification count, capped at 9
 * with a separate plus marker. On click it hides the current panel and, 200 ms later, starts the
 * Hurly login-or-signup and launches JellyFeedActivity for a result.
 */
package com.obroria.jelly.hurly;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.obroria.hurly.core.Hurly;
import com.obroria.jelly.Jelly;
import com.obroria.jelly.MainJellyActivity;
import com.obroria.jelly.R;
import com.obroria.jelly.menu.MenuListViewItem;
import com.obroria.jelly.panel.PanelSwitchingActivity;

public class HurlyMenuItem extends MenuListViewItem
{
	public static final String HURLY_MENU_ITEM = "hurly-menu-item";

	public HurlyMenuItem()
	{
		super(R.string.moments, R.drawable.menu_blabla);

		hasSeparator = true;
	}

	@Override
	public int layoutID()
	{
		return R.layout.forum_menu_item;
	}

	@Override
	public void adaptView(View view)
	{
		super.adaptView(view);

		TextView pendings = (TextView) view.findViewById(R.id.forum_menu_item_pendings_textview);
		int pendingsNumber = Hurly.notificationsPublisher.getNumPendingItems();
		// For example, 12 pending shows "9" with the plus visible, 9 shows "9" without it, and 0
		// shows empty text.
		pendings.setText(pendingsNumber > 0 ? String.valueOf(Math.min(9, pendingsNumber)) : "");
		view.findViewById(R.id.forum_menu_item_pendings_plus_textview).setVisibility(pendingsNumber > 9? View.VISIBLE : View.GONE);
	}

	@Override
	public int getIcon()
	{
		Hurly.notificationsPublisher.getNumPendingItems();

		return R.drawable.menu_blabla;
	}

	@Override
	public void onClick(final Activity activity)
	{
		if(activity instanceof PanelSwitchingActivity)
			((PanelSwitchingActivity) activity).getPanelFragmentSwitcher().hideCurrentPanelFragment();

		// The login and the launch are deferred 200 ms after the panel hide call.
		Jelly.handler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				String registrationId = Jelly.gcmRegistrer().getRegistrationID();
				HurlyHelper.loginOrCreateAccountAndUpdate(activity, registrationId);
				// Login runs asynchronously, so the feed starts without waiting for it. The
				// MENU_DRAWER_ACTIVITY request code identifies the result to the caller.
				activity.startActivityForResult(new Intent(activity, JellyFeedActivity.class), MainJellyActivity.MENU_DRAWER_ACTIVITY);
			}
		}, 200);
	}

	@Override
	public String getMenuId()
	{
		return HURLY_MENU_ITEM;
	}
}
