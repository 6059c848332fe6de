/*
 * Base for menu actions on a Chattable, holding the host activity and the target. It also provides
 * a shared yes/no prompt helper that subclasses use when an action needs confirmation first.
 */
package com.obroria.jelly.user.chatactions;

import android.app.Activity;
import android.os.Bundle;

import com.obroria.jelly.R;
import com.obroria.jelly.panel.PanelSwitchingActivity;
import com.obroria.jelly.user.Chattable;
import com.obroria.jelly.util.MenuActionItem;
import com.obroria.jelly.util.fragments.AlertFragment;

public abstract class ChattableActionItem implements MenuActionItem {
	
	public Activity activity;
	protected Chattable user;

	public ChattableActionItem(Activity activity, Chattable user) {
		this.activity = activity;
		this.user = user;
	}
	
	/**
	 * Shows an AlertFragment with the given title and body resource IDs and yes/no buttons in the
	 * activity's panel. If the activity is not a PanelSwitchingActivity, nothing is shown and the
	 * listener is never called.
	 */
	public void presentAlertDialog(int title, int body, AlertFragment.Listener listener) {
		
		if(activity instanceof PanelSwitchingActivity) {
			
			final AlertFragment fragment = new AlertFragment();
			Bundle args = new Bundle();
			args.putInt("title_id", title);
			args.putInt("body_id", body);
			args.putInt("accept_id", R.string.yes);
			args.putInt("dismiss_id", R.string.no);
			fragment.setArguments(args);
			fragment.setListener(listener);

			((PanelSwitchingActivity) activity).getPanelFragmentSwitcher().switchPanelToFragment(fragment);
		}
	}

}
