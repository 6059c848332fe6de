/*
 * Describes one tab: its icon and name resource ids, the Fragment it shows, an analytics name and
 * the layout to inflate. decorateView keeps only a weak reference to the tab's view, so subclasses
 * can update it later without keeping it alive.
 */
package com.obroria.jelly.chat.pager;

import android.support.v4.app.Fragment;
import android.view.View;

import com.obroria.jelly.R;

import java.lang.ref.WeakReference;

public abstract class TabItem {
	protected WeakReference<View> weakView;

	public abstract int getIcon();
	public int getLayout() {
		return R.layout.chat_tab_item;
	}
	public abstract int getName();
	public abstract Fragment getFragment();
	public abstract String getAnalyticsName();
	public void decorateView(View view) {
		this.weakView = new WeakReference<View>(view);
	}
}
