/*
 * First page of the glance how-to. It sets its own timings, marks "glance" consumed so
 * HowToManager won't reopen it, and adds a fourth text with two arrows that fade in after delay4.
 * When direct messages are not allowed it collapses the direct message button and pulls the first
 * two texts inward. OK replaces it with the second glance page and keeps the action bar hidden.
 */
package com.obroria.jelly.howto.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.R;
import com.obroria.jelly.content.ContentFragmentSwitcher;
import com.obroria.jelly.content.ContentSwitcherActivity;
import com.obroria.jelly.premium.DirectMessageHelper;

public class HowToGlancePager1Fragment extends HowToFragment {

	private int delay4;
	private int fadeIn4;

	@Nullable
	@Override
	public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
		// Set here because the base onViewCreated reads them next; OK appears after 2500 ms
		// instead of 3000.
		delay1 = 1000;
		delay2 = 1000;
		delay3 = 1000;
		delay4 = 1000;
		okDelay = 2500;
		fadeIn1 = 500;
		fadeIn2 = 800;
		fadeIn3 = 1100;
		fadeIn4 = 1400;
		return inflater.inflate(R.layout.howto_glance1, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Jelly.howToManager().consumeHowTo("glance");
		((AppCompatActivity) getActivity()).getSupportActionBar().hide();
		final View textLayout4 = view.findViewById(R.id.howto_text4_layout);
		final View textArrow4a = view.findViewById(R.id.howto_text4a_arrow);
		final View textArrow4b = view.findViewById(R.id.howto_text4b_arrow);
		// Unlike the base pairs, these three views must exist in the layout, or the calls throw.
		textArrow4a.setAlpha(0F);
		textArrow4b.setAlpha(0F);
		textLayout4.setAlpha(0F);
		Jelly.handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				textArrow4a.animate().alpha(1F).setDuration(fadeIn4);
				textArrow4b.animate().alpha(1F).setDuration(fadeIn4);
				textLayout4.animate().alpha(1F).setDuration(fadeIn4);
			}
		}, delay4);
		// Negative margins are given in dp and converted with density. Example: density 2 gives
		// -70 px on the right of text1 and -80 px on the left of text2.
		if (!DirectMessageHelper.isDirectMessageAllowed) {
			float density = getResources().getDisplayMetrics().density;
			View directButton = view.findViewById(R.id.glance_directmessage_button);
			directButton.getLayoutParams().width = 0;
			ViewGroup.MarginLayoutParams layoutParams = ((ViewGroup.MarginLayoutParams) view.findViewById(R.id.howto_text1_layout).getLayoutParams());
			layoutParams.rightMargin = (int)(-35 * density);
			layoutParams = (ViewGroup.MarginLayoutParams) view.findViewById(R.id.howto_text2_layout).getLayoutParams();
			layoutParams.leftMargin = (int)(-40 * density);
		}
	}

	@Override
	protected void okButtonAction() {
		if (getActivity() instanceof ContentSwitcherActivity) {
			ContentFragmentSwitcher switcher = ((ContentSwitcherActivity) getActivity()).getContentFragmentSwitcher();
			switcher.contentFragmentSwitcherClearBackStack();
			// Uses the same tag HowToManager uses for the first glance page.
			switcher.contentFragmentSwitcherShowFragment(new HowToGlancePager2Fragment(), false, "glance-pager-menu");
		}
	}

	@Override
	protected boolean showActionBarOnDestroy() {
		return false;
	}

}
