/*
 * Voice-only version of the video chat add-on: it sets the inherited voiceOnly flag after the
 * parent constructor has run, and supplies its own name, icon and key. getIconResourceID expects
 * the context to be a ChatActivity, and it returns the voice chat icon whether or not the chat's
 * friend is found by the presence publisher.
 */
package com.obroria.jelly.chat.addons.videochat;

import android.content.Context;

import com.obroria.jelly.R;
import com.obroria.jelly.chat.ChatActivity;
import com.obroria.wiire.core.Wiire;

public class VoiceChatAddon extends VideoChatAddon {

	public VoiceChatAddon(Context activity) {
		super(activity);
		this.voiceOnly = true;
	}

	@Override
	public String getName() {
		return "voicechat";
	}

	@Override
	public int getIconResourceID() {
		boolean audioCallIsSupported = isUsable() && Wiire.presenceStatusPublisher.containsFriend(((ChatActivity) activity)
                .getChatId());
        return audioCallIsSupported ? R.drawable.w_addon_ico_voicechat
                : R.drawable.w_addon_ico_voicechat;
	}

    @Override
    public int getKey() {
        return R.id.w_chat_addon_voicechat;
    }

}
