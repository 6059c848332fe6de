/*
 * List adapter for search result rows of PendingChatUser items: it drops users with match status
 * 2, applies match statuses recorded elsewhere in the app each time the data set changes, and
 * opens a user's profile on click. Rows removed with deleteRow can be restored through the undo
 * bar, which calls undo with a RejectUserToken carrying the user and its old position. It also
 * observes the subscription store item so that store changes redraw the list.
 */
package com.obroria.jelly.searchoptions;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.R;
import com.obroria.jelly.chat.pager.ChatsListAdapterHelper;
import com.obroria.jelly.chat.pager.PendingsLandingDecider;
import com.obroria.jelly.chat.pager.pending.PendingChatUser;
import com.obroria.jelly.store.item.StoreItem;
import com.obroria.jelly.store.item.SubscriptionStoreItem;
import com.obroria.jelly.user.ChatUser;
import com.obroria.jelly.user.RejectUserToken;
import com.obroria.jelly.user.SetUserMatchStatusTask;
import com.obroria.jelly.user.chatactions.GoToProfileItem;
import com.obroria.jelly.util.anim.CollapseAnimation;
import com.obroria.jelly.util.undo.UndoActivity;
import com.obroria.jelly.util.undo.UndoTokenConsumer;
import com.obroria.wiire.core.Wiire;
import com.obroria.wiire.core.service.BaseActivity;

import java.util.ArrayList;

public class SearchListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener, UndoTokenConsumer, StoreItem.Observer {
	/**
	 * Unfiltered input array, kept so undo can find a removed user again by ID.
	 */
	private PendingChatUser[] origUsers;
	private ArrayList<PendingChatUser> users;
	private Fragment fragment;
	private boolean hasHeader;
	private ChatsListAdapterHelper chatsListAdapterHelper = new ChatsListAdapterHelper();
	
	private boolean shouldShowPendingsLanding = true;
	
	
	public SearchListAdapter(PendingChatUser[] users, Fragment fragment, boolean hasHeader) {
		this.origUsers = users;
		this.hasHeader = hasHeader;
		this.users = new ArrayList<PendingChatUser>();
		for (PendingChatUser pendingUser : users) {
			// Status 2 users never enter the displayed list; other values, including 0 and 1, do.
			if (pendingUser.matchStatus !=2) {
				this.users.add(pendingUser);
			}
		}
		this.fragment = fragment;
		if (fragment.getActivity() instanceof UndoActivity)
			((UndoActivity) fragment.getActivity()).getUndoManager().undoAddTokenConsumer(this);
		
		if (fragment.getParentFragment() instanceof PendingsLandingDecider) {
			shouldShowPendingsLanding = ((PendingsLandingDecider) fragment.getParentFragment()).shouldShowPendingsLanding();
		}
		checkWithRecentModifications();
		
    	// If several subscription items exist, the last one in the store's list is the one
    	// observed.
    	SubscriptionStoreItem subscriptionStoreItem = null;
    	for (StoreItem item : Jelly.storeManager().getStoreItems())
    		if (item instanceof SubscriptionStoreItem)
    			subscriptionStoreItem = (SubscriptionStoreItem) item;
    	if (subscriptionStoreItem != null)
    		subscriptionStoreItem.addObserver(this);
	}

	@Override
	public int getCount() {
		return users.size();
	}
	
	@Override
	public Object getItem(int index) {
		return users.get(index);
	}
	
	@Override
	public long getItemId(int index) {
		return index;
	}
	   
	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		Context context = parent.getContext();
		// A tag of true marks a row collapsed by deleteRow, so it is inflated anew instead of
		// reused; fresh rows are tagged false.
		if (convertView == null || (Boolean) convertView.getTag()) {
			convertView = LayoutInflater.from(context).inflate(R.layout.chats_pending_row, parent, false);
			convertView.setTag(false);
		}
		
		final PendingChatUser user = users.get(index);
		
		chatsListAdapterHelper.adaptViewToUser(convertView, user.user, false);
		
        final TextView subtitle = (TextView) convertView.findViewById(R.id.chats_list_row_subtitle_textview);
        subtitle.setText(R.string.wants_to_chat);
        subtitle.setVisibility(View.VISIBLE);
        
        // Both setup methods hide their buttons whatever the status flags, so rows show no accept,
        // reject or chat buttons.
        setupMatchStatusButtons(convertView, user, index, user.matchStatus == 0);

		setupAcceptedRequestButtons(convertView, user, user.matchStatus == 1, false);
		
		return convertView;
	}

	@Override
	public void notifyDataSetChanged() {
		checkWithRecentModifications();
		super.notifyDataSetChanged();
	}
	
	private void checkWithRecentModifications() {
		// Walking from the end means a removal only shifts entries already visited; e.g. with
		// three users, removing index 2 leaves indices 0 and 1 unchanged for the next steps.
		for (int index = users.size() - 1; index>=0; --index) { //notice intentional reverse order
			PendingChatUser user = users.get(index);
			
			int matchStatus = Jelly.recentlyModifiedMatchStatuses().getMatchStatus(user.user.getId());
			// Recorded statuses 0 and 1 overwrite the row's status, 2 removes the row, and any
			// other value leaves it as it is.
			if (matchStatus == 0 || matchStatus == 1) {
				user.matchStatus = matchStatus;
			} else if (matchStatus == 2) {
				users.remove(index);
			}
		}
	}
	
	private void setupAcceptedRequestButtons(View convertView, final PendingChatUser user, boolean hasApproved, boolean animateIn) {
		View pendingChatButton = convertView.findViewById(R.id.chats_pending_chat_button);
		hideView(pendingChatButton, false);
	}
	
	private void setupMatchStatusButtons(View convertView, final PendingChatUser user, final int index, boolean hasntDecide) {
		final View acceptButton = convertView.findViewById(R.id.chats_pending_accept_button);
        final View rejectButton = convertView.findViewById(R.id.chats_pending_reject_button);
        
		hideView(acceptButton, false);
		hideView(rejectButton, false);
	}
	
	/**
	 * Applies the status locally at once, refreshes the pending count and reports it to the
	 * server; on success a match adds the user to recent matches and friendship, status 0 denies
	 * friendship, and on error the user falls back to 0 both here and in the shared recent-status
	 * record.
	 */
	private void setUserMatchStatus(final PendingChatUser user, final int matchStatus) {
		user.matchStatus = matchStatus;
		
		
		// update pendings icon
		Jelly.pendingsPublisher().setPendingUsers(getUsersWithMatchStatusUndefined());
		
		
		// report users match status online
		SetUserMatchStatusTask task = new SetUserMatchStatusTask(user.user.getId(), matchStatus, new SetUserMatchStatusTask.Listener() {
			@Override
			public void userMatchStatusDidFinish(String error, boolean isMatch) {
				if (error == null) {
					if (fragment.getActivity() instanceof BaseActivity) {
						BaseActivity baseActivity = (BaseActivity) fragment.getActivity();
						if (isMatch) {
							Jelly.recentlyModifiedMatchStatuses().addRecentlyMatchedUser(user.user);
							Wiire.presenceStatusPublisher.addFriend(user.user.getId());
							baseActivity.requestFriendship(user.user.getId());
						} else if (matchStatus == 0) {
							baseActivity.denyFriendship(user.user.getId());
						}
					}
				} else {
					// on failure fall back to undefined
					user.matchStatus = 0;
					notifyDataSetChanged();
					Jelly.recentlyModifiedMatchStatuses().addRecentlyModifiedUserMatchStatus(user.user.getId(), 0);
				}
			}
		});
		task.execute();
	}
	
	private int getUsersWithMatchStatusUndefined() {
		int number = 0;
		for (PendingChatUser user : users) {
			if (user.matchStatus == 0) {
				number++;
			}
		}
		return number;
	}
	
	
	private void showView(View view, boolean animate, boolean setClickable) {
		if (setClickable)
			view.setClickable(true);
		view.setVisibility(View.VISIBLE);
		if (animate) {
			view.setAlpha(0);
			view.animate().alpha(1).scaleX(1).scaleY(1).setDuration(150L);
		} else {
			view.setScaleX(1);
			view.setScaleY(1);
			view.setAlpha(1);
		}
	}
	
	/**
	 * The animated path only fades alpha to 0 and leaves visibility unchanged, while the immediate
	 * path makes the view invisible; both make it unclickable.
	 */
	private void hideView(View view, boolean animate) {
		view.setClickable(false);
		if (animate)
			view.animate().alpha(0).setDuration(150L);
		else
			view.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * The row collapses first; once the animation's duration has passed, the view is tagged for
	 * reinflation, the undo bar is shown with the user and its index, and the user is removed from
	 * the list.
	 */
	private void deleteRow(final View view, final PendingChatUser pendingChatUser, final int index) {
		final CollapseAnimation animation = new CollapseAnimation(view);
		Jelly.handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				view.setTag(true);
				if (fragment.getActivity() instanceof UndoActivity)
					((UndoActivity) fragment.getActivity()).getUndoManager().undoBarShow(fragment.getString(R.string.deny_pending_user_request), new RejectUserToken(pendingChatUser.user, index));
				users.remove(pendingChatUser);
				notifyDataSetChanged();
			}
		}, animation.getDuration());
		view.startAnimation(animation);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
		// Converts list position to adapter index; with a header, position 1 is users index 0.
		index -=  hasHeader ? 1 : 0;
		new GoToProfileItem(fragment.getActivity(), users.get(index).user, true).doAction();
		if (fragment!=null && fragment.getActivity() != null && fragment.getActivity() instanceof SearchOptionsChangedListener) {
			((SearchOptionsChangedListener) fragment.getActivity()).hideSeach(false);
		}
	}

	@Override
	public int getTokenKey() {
		return R.id.undobar_token_reject_user;
	}

	@Override
	public void proceed(Parcelable token) {
	}

	@Override
	public void undo(Parcelable token) {
		RejectUserToken undoToken = (RejectUserToken) token;
		ChatUser user = undoToken.getUser();
		int index  = undoToken.getIndex();
		// Looks up the original entry by ID and clamps the old index to the current size, e.g.
		// index 5 with 3 users inserts at 3.
		for (PendingChatUser pendingChatUser : origUsers) {
			if (pendingChatUser.user.getId().equals(user.getId())) {
				if (index > users.size())
					index = users.size();
				this.users.add(index, pendingChatUser);
				break;
			}
		}
		// The restored user is set back to status 0, which is also reported to the server.
		this.setUserMatchStatus(users.get(index), 0);
		notifyDataSetChanged();
	}

	@Override
	public void storeItemUpdated(StoreItem item) {
		notifyDataSetChanged();
	}
	
}
