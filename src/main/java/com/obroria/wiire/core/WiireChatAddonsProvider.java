/*
 * Gives components the chat add-ons of their host, such as ChatActivity.
 */
package com.obroria.wiire.core;

import com.obroria.wiire.core.addon.ChatAddon;

public interface WiireChatAddonsProvider {
	public ChatAddon[] getAddons();
}
