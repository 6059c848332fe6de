/*
 * Binds chat list rows to a cursor of last chat messages. Each row reads a BriefChatItem, parses
 * its "chat_user" extra into a ChatUser and stores that user as the view's tag. The click listener
 * added in newView reads the tag at click time, so it always follows the latest bind of a reused
 * view. bindView fills the name, picture and presence through ChatsListAdapterHelper, then the
 * message preview and time, and marks pending chats as activated. A long press opens a menu of
 * user actions.
 */
package com.obroria.jelly.chat.pager.chats;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.R;
import com.obroria.jelly.chat.pager.ChatsListAdapterHelper;
import com.obroria.jelly.user.ChatUser;
import com.obroria.jelly.user.Chattable;
import com.obroria.jelly.user.chatactions.DeleteChatItem;
import com.obroria.jelly.user.chatactions.GoToChatItem;
import com.obroria.jelly.user.chatactions.GoToProfileItem;
import com.obroria.jelly.user.chatactions.ReportItem;
import com.obroria.jelly.user.chatactions.SharePrivatePicturesItem;
import com.obroria.jelly.util.MenuActionItem;
import com.obroria.wiire.core.Wiire;
import com.obroria.wiire.core.history.BriefChatItem;
import com.obroria.wiire.core.util.DateUtils;

import java.util.ArrayList;

import org.json.JSONException;

public class ChatsListCursorAdapter extends CursorAdapter {

  private ChatsListAdapterHelper chatsListAdapterHelper;

	public ChatsListCursorAdapter(Context context, Cursor c, int flags) {
		super(context, c, flags);
    chatsListAdapterHelper = new ChatsListAdapterHelper();
	}

	@Override
	public View newView(final Context context, Cursor cursor, ViewGroup parent) {
		final LayoutInflater inflater = LayoutInflater.from(context);
		final View view = inflater.inflate(R.layout.chats_list_row, parent, false);

		// Set once per inflated view; the user is not captured here, because the view is rebound
		// to other rows.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final ChatUser user = (ChatUser) view.getTag();
				if(user != null) {
          final boolean isFriend = Wiire.presenceStatusPublisher.containsFriend(user.getId());
          // A non-friend who is in the player roster opens as a direct message, carrying the
          // number of chats left. Friends, and users outside the roster, open a plain chat.
          if (!isFriend && Jelly.playerRoster().isUserInRoster(user.getId())) {
            new GoToChatItem((Activity) context, user)
                    .isDirectMessageSender(true)
                    .directMessagesLeft(Jelly.playerRoster().getChatsLeft(user.getId()))
                    .doAction();
          } else {
            new GoToChatItem((Activity) context, user)
                    .doAction();
          }
				}
				// The event is tracked even when the row has no user and no chat opened.
				Jelly.analyticsTracker().trackEvent("chat", "chatstarted", "chatslist", -1L, null);
			}
		});
		return view;
	}

	@Override
	public void bindView(final View view, final Context context, Cursor cursor) {
		BriefChatItem item = Wiire.lastChatMessagesDataSource.cursorToBriefChatItem(cursor);
		ChatUser user = null;
		// A parse failure leaves user null, so the row shows blank name info, a click opens
		// nothing, and the menu items get a null user.
		try {
			user = ChatUser.fromJSON(item.getExtra("chat_user"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		view.setTag(user);
		chatsListAdapterHelper.adaptViewToUser(view, user);

		final TextView subtitleTextView = (TextView) view.findViewById(R.id.chats_list_row_subtitle_textview);
		final TextView messageTimeTextView = (TextView) view.findViewById(R.id.chats_list_row_message_time);

		// The long-click listener is replaced on every bind so that it captures this row's user.
		prepareContextMenu(view, user);

    adjustSubtitleViewLayout(context, view, subtitleTextView);
		subtitleTextView.setVisibility(View.VISIBLE);

		// Messages sent by the user are wrapped in the w_you format string, with the brief text as
		// its argument.
		if(item.wasSenderSelf()) {
			subtitleTextView.setText(context.getString(R.string.w_you, item.getBriefText()));
		} else {
			subtitleTextView.setText(item.getBriefText());
		}
		messageTimeTextView.setText(DateUtils.unixTimeToChatSmallStyleString(item.getTimestamp()));
    // The activated state marks pending chats, so the row layout can style them through a state
    // selector.
    view.setActivated(item.isPending());
	}

	private void prepareContextMenu(final View view, final Chattable user) {
		view.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				final ArrayList<MenuActionItem> menuActionItems = new ArrayList<MenuActionItem>();
				// mContext is the context kept by CursorAdapter and must be an Activity. The
				// dialog lists the items in this order: profile, report, share private pictures,
				// delete.
				menuActionItems.add(new GoToProfileItem((Activity)mContext, user, true));
				menuActionItems.add(new ReportItem((Activity) mContext, user));
				menuActionItems.add(new SharePrivatePicturesItem((Activity)mContext, user));
				menuActionItems.add(new DeleteChatItem((Activity)mContext, user));
				chatsListAdapterHelper.showContextMenu(mContext, menuActionItems);
				return true;
			}
		});
	}

  private void adjustSubtitleViewLayout(Context context, View contentView, View textView) {
    contentView.findViewById(R.id.chats_list_row_chat_indicator);
  }
}
