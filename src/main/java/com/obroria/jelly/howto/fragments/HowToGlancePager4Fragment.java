/*
 * Shows the howto_glance4 layout and sets okDelay, both overriding HowToFragment. On OK it clears
 * the content fragment stack and shows the glance pager under the tag "glance-pager-menu".
 */
package com.obroria.jelly.howto.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obroria.jelly.R;
import com.obroria.jelly.content.ContentFragmentSwitcher;
import com.obroria.jelly.content.ContentSwitcherActivity;
import com.obroria.jelly.glance.GlancePagerFragment;

/**
 * Fourth glance page, on the direct message button; shown after page 3 when direct messages are
 * allowed. OK opens the glance pager.
 */
public class HowToGlancePager4Fragment extends HowToFragment {
	@Nullable
	@Override
	public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
		// Set on each view creation, before inflating, for HowToFragment to use.
		okDelay = 2000;
		return inflater.inflate(R.layout.howto_glance4, container, false);
	}

	@Override
	protected void okButtonAction() {
		// Outside a ContentSwitcherActivity the OK action does nothing.
		if (getActivity() instanceof ContentSwitcherActivity) {
			ContentFragmentSwitcher switcher = ((ContentSwitcherActivity) getActivity()).getContentFragmentSwitcher();
			// The stack is cleared before the pager is shown, so the pager is shown on an empty
			// stack.
			switcher.contentFragmentSwitcherClearBackStack();
			switcher.contentFragmentSwitcherShowFragment(GlancePagerFragment.newInstance(true), false, "glance-pager-menu");
		}
	}
}
