/*
 * How-to screen for the chat tabs. It marks "chatTabs" as consumed, builds a tab bar with friends,
 * chats and pending tabs that ignores selection, and fades in a fourth text whose wording depends
 * on whether direct messages are allowed. OK clears the back stack and opens the real chat tabs
 * pager.
 */
package com.obroria.jelly.howto.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.R;
import com.obroria.jelly.chat.LastChatItemsStatePublisher;
import com.obroria.jelly.chat.pager.ChatTabsPagerFragment;
import com.obroria.jelly.chat.pager.TabBarController;
import com.obroria.jelly.chat.pager.TabItem;
import com.obroria.jelly.chat.pager.chats.ChatsTabItem;
import com.obroria.jelly.chat.pager.friends.FriendsTabItem;
import com.obroria.jelly.chat.pager.pending.PendingTabItem;
import com.obroria.jelly.content.ContentFragmentSwitcher;
import com.obroria.jelly.content.ContentSwitcherActivity;
import com.obroria.jelly.premium.DirectMessageHelper;

public class HowToChatTabsPagerFragment extends HowToFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.howto_chat_tabs, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Jelly.howToManager().consumeHowTo("chatTabs");

		// The host activity must implement LastChatItemsStatePublisher, or this cast throws.
		TabItem[] tabItems = new TabItem[] {new FriendsTabItem(), new ChatsTabItem((LastChatItemsStatePublisher) getActivity()), new PendingTabItem()};
		new TabBarController((LinearLayout) view.findViewById(R.id.chat_tabs_tabbar), tabItems, savedInstanceState, new TabBarController.Listener() {
			@Override
			public void tabBarControllerSelectedItem(int index) {

			}
		}, 1);

		final View textLayout4 = view.findViewById(R.id.howto_text4_layout);

		textLayout4.setAlpha(0F);
		Jelly.handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// With the defaults this fades in after 1000 ms over 1100 + 300 = 1400 ms.
				textLayout4.animate().alpha(1F).setDuration(fadeIn3 + 300);
			}
		}, delay1);

		final TextView text4 = (TextView) view.findViewById(R.id.howto_text4_textview);
		text4.setText(DirectMessageHelper.isDirectMessageAllowed ? R.string.howto_chattabs_text4 : R.string.howto_chattabs_text4_no_direct_message);
	}

	@Override
	protected void okButtonAction() {
		if (getActivity() instanceof ContentSwitcherActivity) {
			ContentFragmentSwitcher switcher = ((ContentSwitcherActivity) getActivity()).getContentFragmentSwitcher();
			// Clearing first keeps Back from returning to the how-to.
			switcher.contentFragmentSwitcherClearBackStack();
			switcher.contentFragmentSwitcherShowFragment(new ChatTabsPagerFragment(), false, "chats-menu");
		}
	}
}
