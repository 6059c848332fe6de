/*
 * Second and final page of the chat how-to. It slows the second text fade, fades in a bottom box
 * and sizes it from the screen width, and ends the sequence through ChatActivity when OK is
 * pressed.
 */
package com.obroria.jelly.howto.fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.R;
import com.obroria.jelly.chat.ChatActivity;

public class HowToChat2Fragment extends HowToChatFragment {
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Runs before onViewCreated, so the base class fades the second arrow and text over 1100
		// ms instead of the default 800.
		fadeIn2 = 1100;
		return inflater.inflate(R.layout.howto_chat2, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		final View bottomBox = view.findViewById(R.id.howto_text1_bottombox);
		// The box starts transparent and fades in after delay1 over fadeIn1 ms, 1000 and 500 with
		// the defaults.
		bottomBox.setAlpha(0F);

		Jelly.handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				bottomBox.animate().alpha(1F).setDuration(fadeIn1);
			}
		}, delay1);

		adjustMargins(view);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		View v = getView();
		adjustMargins(v);
	}

	private void adjustMargins(View theView) {
		View bottomBox = theView.findViewById(R.id.howto_text1_bottombox);
		float width = getResources().getDisplayMetrics().widthPixels;
		// The box starts 2/7 of the way across and is 4/7 wide, which leaves 1/7 on the right.
		// Example: width 1050 gives a 300 px margin and a 600 px width.
		int marginPixels = (int)(2 * width / 7F);
		((ViewGroup.MarginLayoutParams) bottomBox.getLayoutParams()).leftMargin = marginPixels;
		bottomBox.getLayoutParams().width = (int)(4 * width / 7F);
	}

	@Override
	protected void okButtonAction() {
		if (getActivity() instanceof ChatActivity) {
			((ChatActivity) getActivity()).howToDone();
		}
	}

	@Override
	protected boolean[] getHowToAddons() {
		// Shows only the third through sixth available addons and hides the rest.
		return new boolean[] {false, false, true, true, true, true, false};
	}
}
