/*
 * A chats tab that shows how many chats are pending. It reads the count from the data source when
 * built and again on every last-chat update from the publisher. It then redraws the icon, the
 * title colour and a count badge on the tab's view, which it reaches through the weak reference
 * from TabItem. Each getFragment call returns a new ChatsFragment.
 */
package com.obroria.jelly.chat.pager.chats;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obroria.jelly.R;
import com.obroria.jelly.chat.LastChatItemsStateObserver;
import com.obroria.jelly.chat.LastChatItemsStatePublisher;
import com.obroria.jelly.chat.pager.TabItem;
import com.obroria.wiire.core.Wiire;

public class ChatsTabItem extends TabItem implements LastChatItemsStateObserver {

  private int pendingChats;

  public ChatsTabItem(LastChatItemsStatePublisher publisher) {
    publisher.addObserver(this);
    // The count is read before any view exists; it is drawn once TabBarController calls
    // decorateView.
    pendingChats = (int) Wiire.lastChatMessagesDataSource.getNumPending();
  }

  @Override
	public int getIcon() {
    // Any pending chat switches to the blue chat list icon.
    return pendingChats == 0 ? R.drawable.tab_ico_chat : R.drawable.chatlist_blue_ico;
	}

	@Override
	public Fragment getFragment() {
		return new ChatsFragment();
	}

  @Override
  public void decorateView(View view) {
    super.decorateView(view);
    // Draws the current count as soon as the view is known.
    adaptViewToPendingChats();
  }

  private void adaptViewToPendingChats() {
    try {
      // weakView is null before decorateView and may be cleared later. Either way this or the
      // following lookups throw, and the update is dropped by the catch below.
      View v = weakView.get();
      ImageView iv = (ImageView) v.findViewById(R.id.chat_tab_item_icon);
      iv.setImageResource(getIcon());
      TextView tv = (TextView) v.findViewById(R.id.chat_tab_item_title);
      tv.setTextColor(v.getContext().getResources().getColor(pendingChats > 0 ? R.color.jelly_green : R.color.text_white));

      TextView pendingTextView = (TextView) v.findViewById(R.id.chat_tab_item_pending_textview);
      if(pendingChats > 0) {
        // Counts below 10 show as is, and anything higher is capped: 3 gives "3", 12 gives "9+".
        pendingTextView.setText(""+(pendingChats<10?pendingChats:"9+"));
      } else {
        pendingTextView.setText("");
      }
    } catch(Exception e) {
      // exception is thrown when weakview fails to produce
    }
  }

  @Override
  public void lastChatItemsUpdated() {
    // Each update re-reads the count rather than adjusting it, so repeated updates cannot drift.
    pendingChats = (int) Wiire.lastChatMessagesDataSource.getNumPending();
    adaptViewToPendingChats();
  }

  @Override
	public String getAnalyticsName() {
		return "chatlist";
	}

  @Override
  public int getLayout() {
    return R.layout.chat_tab_item_chats;
  }

  @Override
	public int getName() {
		return R.string.chat;
	}
}
