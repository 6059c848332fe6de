/*
 * Base for the chat how-to pages. It marks the "chat" how-to as consumed and, when the activity
 * provides chat addons, builds an input bar and a row of addon icons. Each subclass supplies a
 * mask choosing which icons stay visible.
 */
package com.obroria.jelly.howto.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.R;
import com.obroria.wiire.core.WiireChatAddonsProvider;
import com.obroria.wiire.core.addon.ChatAddon;
import com.obroria.wiire.core.chatitem.ChatItem;
import com.obroria.wiire.core.chatroom.InputBarController;

public abstract class HowToChatFragment extends HowToFragment {
	@Override
	public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The flag is set as soon as the page appears, so the how-to counts as seen even if it is
		// left before OK.
		Jelly.howToManager().consumeHowTo("chat");
		if (getActivity() instanceof WiireChatAddonsProvider) {
			ChatAddon[] addons = ((WiireChatAddonsProvider) getActivity()).getAddons();
			// The listener ignores sent items, so nothing typed here goes anywhere through this
			// code.
			new InputBarController(this, savedInstanceState, addons, new InputBarController.Listener() {
				@Override
				public void inputBarSentMessage(ChatItem chatItem) {

				}
			});
			// The container must be a LinearLayout in each subclass's layout.
			setupAddons((LinearLayout) view.findViewById(R.id.how_to_w_chat_input_bar_addons_container), addons, getHowToAddons());
		}
	}

	protected abstract boolean[] getHowToAddons();

	/**
	 * Walks the addons in order and skips unavailable ones, which do not use up a mask slot. Each
	 * button gets zero width and weight 1, so the buttons split the row evenly. Hidden ones use
	 * INVISIBLE, so they still take up space and positions don't shift. Example: addons
	 * [unavailable, B, C] with mask {false, true} gives B hidden and C shown.
	 */
	private void setupAddons(LinearLayout boxContainer, ChatAddon[] addons, boolean[] shouldShowAnimation) {
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1F);
		int animationsIndex = 0;
		for (ChatAddon addon : addons) {
			if (addon.isAvailable()) {
				ImageView button = new ImageView(getActivity());
				button.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				button.setImageResource(addon.getIconResourceID());
				if (animationsIndex < shouldShowAnimation.length) {
					boolean shouldShow = shouldShowAnimation[animationsIndex++];
					if (!shouldShow) {
						button.setVisibility(View.INVISIBLE);
					}
				} else {
					button.setVisibility(View.INVISIBLE);
				}
				boxContainer.addView(button, layoutParams);
			}
		}
	}
}
