/*
 * First page of the chat how-to: it inflates its layout, places three arrows at fractions of the
 * screen width, and repositions them on every configuration change. The base class handles fading
 * in the arrows and text, and OK moves on to HowToChat2Fragment.
 */
package com.obroria.jelly.howto.fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obroria.jelly.R;
import com.obroria.jelly.chat.ChatActivity;

public class HowToChat1Fragment extends HowToChatFragment {

	@Override
	public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
		return inflater.inflate(R.layout.howto_chat1, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		adjustMargins(view);
	}

	@Override
	protected void okButtonAction() {
		if (getActivity() instanceof ChatActivity) {
			((ChatActivity) getActivity()).showNextHowToFragment(new HowToChat2Fragment());
		}
	}

	@Override
	protected boolean[] getHowToAddons() {
		// Index i applies to the i-th available chat addon in HowToChatFragment.setupAddons; true
		// shows that icon, and icons past the seventh are hidden.
		return new boolean[] {true, true, false, false, false, false, true};
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		View v = getView();
		adjustMargins(v);
	}

	private void adjustMargins(View theView) {
		View textArrow1 = theView.findViewById(R.id.howto_text1_arrow);
		View textArrow2 = theView.findViewById(R.id.howto_text2_arrow);
		View textArrow3 = theView.findViewById(R.id.howto_text3_arrow);

		float width = getResources().getDisplayMetrics().widthPixels;

		float density = getResources().getDisplayMetrics().density;

		// The margin is a share of screen width minus one dp in pixels. Example: width 1080,
		// density 3 gives 3*1080/14 - 3 ≈ 228 px here and 1080/14 - 3 ≈ 74 px for the other two.
		float arrow1Margin = 3 * width / 14F - density;
		((ViewGroup.MarginLayoutParams) textArrow1.getLayoutParams()).leftMargin = (int) arrow1Margin;

		float arrow2Margin = 1 * width / 14F - density;
		((ViewGroup.MarginLayoutParams) textArrow2.getLayoutParams()).rightMargin = (int) arrow2Margin;

		float arrow3Margin = 1 * width / 14F - density;
		((ViewGroup.MarginLayoutParams) textArrow3.getLayoutParams()).leftMargin = (int) arrow3Margin;
	}

	@Override
	protected boolean showActionBarOnDestroy() {
		// Leaves the action bar hidden when this page's view is destroyed.
		return false;
	}
}
