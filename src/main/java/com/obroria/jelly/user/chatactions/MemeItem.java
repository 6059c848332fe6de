/*
 * Chat menu entry, labelled with the meme-share string, whose only action is to notify its
 * MemeAddon through wasSelected.
 */
package com.obroria.jelly.user.chatactions;

import android.app.Activity;

import com.obroria.jelly.R;
import com.obroria.jelly.user.Chattable;
import com.obroria.wiire.core.meme.MemeAddon;

public class MemeItem extends ChattableActionItem {

	protected MemeAddon addon;
	
	public MemeItem(Activity activity, Chattable user, MemeAddon addon) {
		super(activity, user);
		this.addon = addon;
	}

	@Override
	public String getName() {
		return activity.getString(R.string.w_meme_share_message);
	}

	@Override
	public void doAction() {
		addon.wasSelected();
	}

	@Override
	public int getIcon() {
		return 0;
	}
}
