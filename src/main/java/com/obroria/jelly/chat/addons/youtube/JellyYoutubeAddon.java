/*
 * YouTube chat add-on gated by the premium store: whether it is usable is decided once in the
 * constructor from the add-on's name, and selecting it while unusable opens the store. It never
 * reports itself as available, records each sent message in analytics and supplies a restyled
 * dialog fragment.
 */
package com.obroria.jelly.chat.addons.youtube;

import android.content.Context;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.chat.addons.JellyChatAddonsUtil;
import com.obroria.wiire.core.youtube.YoutubeAddon;
import com.obroria.wiire.core.youtube.YoutubeDialogFragment;

public class JellyYoutubeAddon extends YoutubeAddon {
	
	public JellyYoutubeAddon(Context activity) {
		super(activity);
		this.isUsable = JellyChatAddonsUtil.shouldAllowAddonSelection(getName());
	}

	@Override
	public boolean isAvailable() {
		return false;
	}

	@Override
	public void wasSelected() {
		super.wasSelected();

		if (isUsable() == false) {
			JellyChatAddonsUtil.presentPremiumStore(activity, chatAddonHelper);
		}
	}

	@Override
	public boolean sendMessageWithText(String text) {

		Jelly.analyticsTracker().trackEvent("chat", "youtubesent", null, -1, null);

		return super.sendMessageWithText(text);
	}

	@Override
	protected YoutubeDialogFragment newDialogFragment() {
		return new JellyYoutubeDialogFragment();
	}
}
