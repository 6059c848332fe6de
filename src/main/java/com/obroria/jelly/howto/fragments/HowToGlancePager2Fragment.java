/*
 * Second page of the glance how-to. It reverses the fade durations so the first text is slowest,
 * shows OK after 2000 ms, collapses the direct message button when direct messages aren't allowed,
 * and advances to the third page without showing the action bar.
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
import com.obroria.jelly.premium.DirectMessageHelper;

public class HowToGlancePager2Fragment extends HowToFragment {
	@Nullable
	@Override
	public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
		delay1 = 1000;
		delay2 = 1000;
		delay3 = 1000;
		okDelay = 2000;
		// Durations go 1100, 800, 500, the reverse of the base defaults; all three delays stay at
		// 1000 ms.
		fadeIn1 = 1100;
		fadeIn2 = 800;
		fadeIn3 = 500;
		return inflater.inflate(R.layout.howto_glance2, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (!DirectMessageHelper.isDirectMessageAllowed) {
			View directButton = view.findViewById(R.id.glance_directmessage_button);
			// A width of zero removes the button's space without setting it to GONE.
			directButton.getLayoutParams().width = 0;
		}
	}

	@Override
	protected void okButtonAction() {
		if (getActivity() instanceof ContentSwitcherActivity) {
			ContentFragmentSwitcher switcher = ((ContentSwitcherActivity) getActivity()).getContentFragmentSwitcher();
			switcher.contentFragmentSwitcherClearBackStack();
			switcher.contentFragmentSwitcherShowFragment(new HowToGlancePager3Fragment(), false, "glance-pager-menu");
		}
	}

	@Override
	protected boolean showActionBarOnDestroy() {
		return false;
	}
}
