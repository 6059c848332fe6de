/*
 * Supplies the pending-request rows and handles accepting, rejecting and undoing. The constructor
 * drops users with status 2, keeps the untouched array for undo, and overlays statuses from
 * Jelly.recentlyModifiedMatchStatuses, which it reapplies on every notifyDataSetChanged before
 * republishing the count of undecided users. Accepting sets status 1 and swaps the buttons for a
 * chat button; rejecting sets status 2, collapses and removes the row and shows an undo bar whose
 * token lets undo reinsert the user with status 0. Each change is sent through
 * SetUserMatchStatusTask, and a failed request puts the user back at 0.
 */
package com.obroria.jelly.chat.pager.pending;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.R;
import com.obroria.jelly.chat.pager.ChatsListAdapterHelper;
import com.obroria.jelly.chat.pager.PendingsLandingDecider;
import com.obroria.jelly.store.item.StoreItem;
import com.obroria.jelly.store.item.SubscriptionStoreItem;
import com.obroria.jelly.user.ChatUser;
import com.obroria.jelly.user.RejectUserToken;
import com.obroria.jelly.user.SetUserMatchStatusTask;
import com.obroria.jelly.user.chatactions.GoToChatItem;
import com.obroria.jelly.user.chatactions.GoToProfileItem;
import com.obroria.jelly.util.ButtonAnimatorUtil;
import com.obroria.jelly.util.anim.CollapseAnimation;
import com.obroria.jelly.util.touch.ClickDetector;
import com.obroria.jelly.util.undo.UndoActivity;
import com.obroria.jelly.util.undo.UndoTokenConsumer;
import com.obroria.wiire.core.Wiire;
import com.obroria.wiire.core.service.BaseActivity;

import java.util.ArrayList;

public class PendingListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener, UndoTokenConsumer, StoreItem.Observer {

    /**
     * The rows actually shown; deleteRow, undo and checkWithRecentModifications change it after
     * construction.
     */
    private ArrayList<PendingChatUser> users;
    private ChatsListAdapterHelper chatsListAdapterHelper = new ChatsListAdapterHelper();
    private Fragment fragment;
    /**
     * When true, getCount returns 0, so no rows are drawn even if users exist.
     */
    private boolean shouldShowPendingsLanding = true;
    private boolean hasHeader;
    /**
     * The array as passed in, rejected users included; undo searches it by user id to get the
     * entry back.
     */
    private PendingChatUser[] origUsers;

    public PendingListAdapter(PendingChatUser[] users, Fragment fragment, boolean hasHeader) {
        this.origUsers = users;
        this.hasHeader = hasHeader;
        this.users = new ArrayList<PendingChatUser>();
        for (PendingChatUser u : users) {
            // Status 2 means already rejected, so such users never get a row.
            if (u.matchStatus != 2) {
                this.users.add(u);
            }
        }
        this.fragment = fragment;

        //when the undo manager undos the Token it will call this adapter's proceed or undo method
        if (fragment.getActivity() instanceof UndoActivity) {
            ((UndoActivity) fragment.getActivity()).getUndoManager().undoAddTokenConsumer(this);
        }

        if (fragment.getParentFragment() instanceof PendingsLandingDecider) {
            shouldShowPendingsLanding = ((PendingsLandingDecider) fragment.getParentFragment()).shouldShowPendingsLanding();
        }

        // Applied before the first draw so statuses changed elsewhere are shown right away.
        checkWithRecentModifications();

        SubscriptionStoreItem subItem = null;
        // If several SubscriptionStoreItems exist, only the last one found is observed; its
        // updates trigger storeItemUpdated.
        for (StoreItem item : Jelly.storeManager().getStoreItems()) {
            if (item instanceof SubscriptionStoreItem) {
                subItem = (SubscriptionStoreItem) item;
            }
        }

        if (subItem != null) {
            subItem.addObserver(this);
        }
    }

    @Override
    public int getCount() {
        // Example: 3 users with the landing shown gives 0 rows, otherwise 3.
        return shouldShowPendingsLanding ? 0 : users.size();
    }

    @Override
    public Object getItem(int position) {
        return this.users.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they change when a row above is removed.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        Context context = parent.getContext();

        // A tag of true marks a view collapsed by deleteRow; such a view is never reused, because
        // its height was animated away. Every view inflated here is tagged false.
        if (view == null || ((Boolean) view.getTag()).booleanValue()) {
            view = LayoutInflater.from(context).inflate(R.layout.chats_pending_row, parent, false);
            view.setTag(false);
        }

        final PendingChatUser user = users.get(position);

        chatsListAdapterHelper.adaptViewToUser(view, user.user);

        TextView subtitle = (TextView) view.findViewById(R.id.chats_list_row_subtitle_textview);
        subtitle.setText(R.string.wants_to_chat);
        subtitle.setVisibility(View.VISIBLE);

        // Status 0 gets accept and reject buttons and status 1 gets the chat button; status 2 gets
        // neither while its row collapses.
        setupMatchStatusButtons(view, user, position, user.matchStatus == 0);

        setupAcceptedRequestButtons(view, user, user.matchStatus == 1, false);

        return view;
    }

    @Override
    public void notifyDataSetChanged() {
        // Every refresh path, including onResume, undo and store updates, goes through here, so
        // recent changes are reapplied and the tab badge recounted each time.
        checkWithRecentModifications();
        super.notifyDataSetChanged();

        Jelly.pendingsPublisher().setPendingUsers(getUsersWithMatchStatusUndefined());
    }

    private void checkWithRecentModifications() {
        // Walks backwards so removing index i does not shift entries still to be checked.
        for (int i = users.size() - 1; i >= 0; --i) {
            PendingChatUser usr = users.get(i);
            int status = Jelly.recentlyModifiedMatchStatuses().getMatchStatus(usr.user.getId());

            // Statuses 0 and 1 overwrite the entry, 2 removes it, and any other value leaves it
            // unchanged.
            if (status == 1 || status == 0) {
                usr.matchStatus = status;
            } else if (status == 2) {
                users.remove(i);
            }
        }
    }

    private void setupAcceptedRequestButtons(View convertView, final PendingChatUser user, boolean show, boolean animate) {
        final View chatButton = convertView.findViewById(R.id.chats_pending_chat_button);

        if (show) {
            showView(chatButton, animate, true);
            chatButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Jelly.analyticsTracker().trackEvent("chat", "chatstarted", "pending", -1L, null);
                    // Opening the chat is delayed by the returned animation duration so the bounce
                    // is seen first.
                    int duration = ButtonAnimatorUtil.scaleAndBack(chatButton, 1.1f);
                    Jelly.handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            new GoToChatItem(fragment.getActivity(), user.user).doAction();
                        }
                    }, duration);
                }
            });
        } else {
            hideView(chatButton, false);
        }
    }

    private void setupMatchStatusButtons(final View convertView, final PendingChatUser user, final int position, boolean show) {
        final View acceptButton = convertView.findViewById(R.id.chats_pending_accept_button);
        final View rejectButton = convertView.findViewById(R.id.chats_pending_reject_button);

        if (show) {
            showView(acceptButton, false, true);
            showView(rejectButton, false, true);

            ButtonAnimatorUtil.scaleOnTouchDownAndBack(acceptButton, 1.1f, new ClickDetector(convertView.getContext(),
                    new ClickDetector.Listener() {

                        @Override
                        public void onClick() {
                            //Analytics
                            Jelly.analyticsTracker().trackEvent("core", "yes", "pendings", -1L, null);

                            // The contains check catches a row whose user was already removed from
                            // the list, for example after a rejection.
                            if (user == null || !users.contains(user)) {
                                Toast.makeText(convertView.getContext(), "User error", Toast.LENGTH_SHORT).show();
                            } else {
                                // Set before the delayed swap so a redraw in the meantime already
                                // shows the accepted state.
                                user.matchStatus = 1;
                                setUserMatchStatus(user, 1);
                                hideView(rejectButton, true);
                                final View viewFinal = convertView;
                                int duration = ButtonAnimatorUtil.scaleUpAndDisappearDown(acceptButton);
                                Jelly.handler.postDelayed(new Runnable() {

                                    @Override
                                    public void run() {
                                        setupAcceptedRequestButtons(viewFinal, user, true, true);
                                    }
                                }, duration);
                            }
                        }
                    }));

            ButtonAnimatorUtil.scaleOnTouchDownAndBack(rejectButton, 1.1f, new ClickDetector(convertView.getContext(),
                    new ClickDetector.Listener() {

                        @Override
                        public void onClick() {
                            //Analytics
                            Jelly.analyticsTracker().trackEvent("core", "no", "pendings", -1L, null);

                            // Same guard as for accept, against a stale row.
                            if (user == null || !users.contains(user)) {
                                Toast.makeText(convertView.getContext(), "User error", Toast.LENGTH_SHORT).show();
                            } else {
                                setUserMatchStatus(user, 2);
                                user.matchStatus = 2;
                                hideView(acceptButton, true);
                                final View viewFinal = convertView;
                                int duration = ButtonAnimatorUtil.scaleUpAndDisappearDown(rejectButton);
                                Jelly.handler.postDelayed(new Runnable() {

                                    @Override
                                    public void run() {
                                        // The position captured when the row was bound is what
                                        // goes into the undo token.
                                        deleteRow(viewFinal, user, position);
                                    }
                                }, duration);
                            }
                        }
                    }));

        } else {
            hideView(acceptButton, false);
            hideView(rejectButton, false);
        }
    }

    /**
     * The status and the published count change at once, before the server answers. On error the
     * user goes back to 0; on success a match records the user as recently matched and requests
     * friendship, and a status of 0 (as sent by undo) denies friendship. A successful non-match
     * for status 1 or 2 does nothing more.
     */
    private void setUserMatchStatus(final PendingChatUser user, final int matchStatus) {
        user.matchStatus = matchStatus;
        Jelly.pendingsPublisher().setPendingUsers(getUsersWithMatchStatusUndefined());

        SetUserMatchStatusTask task = new SetUserMatchStatusTask(user.user.getId(), matchStatus, new SetUserMatchStatusTask.Listener() {
            @Override
            public void userMatchStatusDidFinish(String error, boolean isMatch) {
                if (error != null) {

                    user.matchStatus = 0;
                    notifyDataSetChanged();
                    //the request failed, so the user goes back to undefined
                    Jelly.recentlyModifiedMatchStatuses().addRecentlyModifiedUserMatchStatus(user.user.getId(), 0);
                } else if (fragment.getActivity() instanceof BaseActivity) {

                    BaseActivity a = (BaseActivity) fragment.getActivity();

                    if (isMatch) {
                        Jelly.recentlyModifiedMatchStatuses().addRecentlyMatchedUser(user.user);
                        Wiire.presenceStatusPublisher.addFriend(user.user.getId());
                        a.requestFriendship(user.user.getId());
                    } else if (matchStatus == 0) {
                        a.denyFriendship(user.user.getId());
                    }
                }
            }
        });
        task.execute();
    }

    /**
     * Counts rows still at status 0; for statuses 0, 1, 0 it returns 2. This is the number the tab
     * badge shows.
     */
    private int getUsersWithMatchStatusUndefined() {
        int pendingUsers = 0;
        for (PendingChatUser pendingChatUser : users) {
            if (pendingChatUser.matchStatus == 0) {
                pendingUsers++;
            }
        }
        return pendingUsers;
    }

    /**
     * Scale and alpha are reset because recycled row views may carry values left by earlier button
     * animations. With clickable false the current clickability is kept.
     */
    private void showView(View view, boolean animated, boolean clickable) {
        if (clickable) {
            view.setClickable(true);
        }
        view.setVisibility(View.VISIBLE);
        if (animated) {
            view.setAlpha(0);
            view.animate().alpha(1).scaleX(1).scaleY(1).setDuration(150L);
        } else {
            view.setScaleX(1);
            view.setScaleY(1);
            view.setAlpha(1);
        }
    }

    /**
     * The animated path only fades alpha to 0, so the view stays VISIBLE but unclickable; the
     * plain path makes it INVISIBLE.
     */
    private void hideView(View view, boolean animated) {
        view.setClickable(false);
        if (animated) {
            view.animate().alpha(0).setDuration(150L);
        } else {
            view.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Waits for the collapse to finish, then tags the view so getView will not reuse it, offers
     * undo with the row's original position, and removes the user from the visible list.
     */
    private void deleteRow(final View view, final PendingChatUser pendingChatUser, final int position) {
        CollapseAnimation collapse = new CollapseAnimation(view);
        Jelly.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setTag(true);
                //show the undo bar
                if (fragment.getActivity() instanceof UndoActivity) {
                    ((UndoActivity) fragment.getActivity()).getUndoManager().undoBarShow(fragment.getString(R.string.deny_pending_user_request), new RejectUserToken(pendingChatUser.user, position));
                }
                users.remove(pendingChatUser);
                notifyDataSetChanged();
            }
        }, collapse.getDuration());
        view.startAnimation(collapse);
    }

    /**
     * The position is used as a direct index into users.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // AdsAdapter has already taken the ListView's header off the position.
        new GoToProfileItem(fragment.getActivity(), users.get(position).user, true).doAction();
    }

    /**
     * Undo tokens carrying this key are routed to undo and proceed here.
     */
    @Override
    public int getTokenKey() {
        return R.id.undobar_token_reject_user;
    }

    /**
     * Finds the rejected user in origUsers by id and reinserts that entry at its old index,
     * clamped to the list size; for example, removed at 3 with 2 rows left, it goes in at 2.
     * Status 0 is then sent to the server and the list refreshed.
     */
    @Override
    public void undo(Parcelable undoToken) {
        RejectUserToken token = (RejectUserToken) undoToken;
        ChatUser user = token.getUser();
        int position = token.getIndex();
        for (PendingChatUser pend : origUsers) {
            if (pend.user.getId().equals(user.getId())) {
                if (position > users.size()) {
                    position = users.size();
                }
                users.add(position, pend);
                break;
            }
        }
        setUserMatchStatus(users.get(position), 0);
        notifyDataSetChanged();

    }

    /**
     * The rejection was already sent when clicked, so nothing remains to commit when undo is
     * dismissed.
     */
    @Override
    public void proceed(Parcelable undoToken) {
        // nothing to do
    }

    /**
     * A change to the subscription item refreshes the list, which also reapplies recent statuses.
     */
    @Override
    public void storeItemUpdated(StoreItem item) {
        notifyDataSetChanged();
    }

}
