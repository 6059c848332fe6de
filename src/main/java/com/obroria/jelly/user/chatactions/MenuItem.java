/*
 * Generic chat menu entry that shows a caller-supplied label and forwards selection to its
 * ChatAddon through wasSelected, leaving the outcome to the addon.
 */
package com.obroria.jelly.user.chatactions;

import android.app.Activity;

import com.obroria.jelly.user.Chattable;
import com.obroria.wiire.core.addon.ChatAddon;

public class MenuItem extends ChattableActionItem {

	protected ChatAddon addon;
	private String name;
	
	public MenuItem(Activity activity, Chattable user, ChatAddon addon, String name) {
		super(activity, user);
		this.addon = addon;
		this.name = name;
	}

	@Override
	public String getName() {
		return name;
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
