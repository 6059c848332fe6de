/*
 * Keeps per-topic "already shown" flags for the how-to screens in a private preferences store
 * named "howto", and decides whether the glance how-to should be opened. onCreate must run before
 * any other method, since every other method that touches the store reads the field it sets. The
 * how-to fragments call consumeHowTo with their own key once their view is created. Of the check
 * methods, only the glance check can return true.
 */
package com.obroria.jelly.howto;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.content.ContentFragmentSwitcher;
import com.obroria.jelly.content.ContentSwitcherActivity;
import com.obroria.jelly.howto.fragments.HowToGlancePager1Fragment;

public class HowToManager {
	/**
	 * Null until onCreate has run.
	 */
	private SharedPreferences preferences;
	public void onCreate(final Context context) {
		this.preferences = context.getSharedPreferences("howto", Context.MODE_PRIVATE);
	}
	public boolean checkShowGlanceHowTo(final Activity activity) {
		Jelly.v("[HowToManager] check show glance info");
		final boolean glanceShown = this.preferences.getBoolean("glance", false);
		// Short-circuit evaluation means the fragment is only built and shown while the "glance"
		// flag is still false; the result is true only if it was actually shown.
		return !glanceShown && tryShowFragment(activity, new HowToGlancePager1Fragment());
	}
	public boolean checkShowGlanceDirectMessageHowTo(final Activity activity) {
		Jelly.v("[HowToManager] check show glance direct message how to");
		return false;
	}
	public boolean checkShowProfileHowTo(final Activity activity) {
		Jelly.v("[HowToManager] check show profile");
		this.preferences.getBoolean("profile", false);
		return false;
	}
	public boolean checkShowChatTabsHowTo(final Activity activity) {
		Jelly.v("[HowToManager] chock show chat tabs");
		return false;
	}
	/**
	 * Clears the back stack first so the how-to replaces the current content and Back cannot
	 * return beneath it. The tag matches the one the glance pager fragments use. Any other kind of
	 * activity gets false and nothing is shown.
	 */
	private boolean tryShowFragment(final Activity activity, final Fragment fragment) {
		Jelly.v("[HowToManager] attempting to show how to fragment");
		if (activity instanceof ContentSwitcherActivity) {
			Jelly.v("[HowToManager] will show!");
			final ContentFragmentSwitcher switcher = ((ContentSwitcherActivity) activity).getContentFragmentSwitcher();
			switcher.contentFragmentSwitcherClearBackStack();
			switcher.contentFragmentSwitcherShowFragment(fragment, false, "glance-pager-menu");
			return true;
		}
		return false;
	}
	public boolean shouldShowChatHowTo() {
		return false;
	}
	public void consumeHowTo(final String key) {
		// apply() updates the in-memory value at once and writes to disk in the background;
		// setting a key that is already true changes nothing.
		this.preferences.edit().putBoolean(key, true).apply();
	}
}
