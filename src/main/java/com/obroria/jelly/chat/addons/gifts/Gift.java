/*
 * A plain holder for one gift: its id, its small and large drawable ids, its credit cost, and
 * whether the gift keyboard lists it.
 */
package com.obroria.jelly.chat.addons.gifts;

public class Gift {
	protected int id;
	protected int iconID;
	protected int largeIconID;
	protected int cost;
	protected boolean availableInPager;
	
	public Gift(int id, int iconID, int largeIconID, int cost, boolean availableInPager) {
		this.id = id;
		this.iconID = iconID;
		this.largeIconID = largeIconID;
		this.cost = cost;
		this.availableInPager = availableInPager;
	}
}
