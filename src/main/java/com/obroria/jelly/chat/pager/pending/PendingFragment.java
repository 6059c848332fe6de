/*
 * Shows the list of pending chat requests inside a pager tab. The first time the tab is both
 * visible and has a view, load() reuses users cached by a parent ItemsHolder or fetches them with
 * PendingsFetcher, and adaptListToUsers then installs a PendingListAdapter wrapped in an
 * AdsAdapter. With enough users and no subscription a ghost header is added and the fragment
 * observes GhostStatus to retitle it, unregistering in onDestroyView. The hasLoaded flag keeps
 * onViewCreated and setUserVisibleHint from loading the same view twice.
 */
package com.obroria.jelly.chat.pager.pending;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.R;
import com.obroria.jelly.chat.pager.AdsAdapter;
import com.obroria.jelly.chat.pager.ItemsHolder;
import com.obroria.jelly.menu.items.BrowseMenuItem;
import com.obroria.jelly.menu.items.GlancePagerMenuItem;
import com.obroria.jelly.user.ChatUser;
import com.obroria.jelly.user.ghost.GhostHelper;
import com.obroria.jelly.user.ghost.GhostImageView;
import com.obroria.jelly.user.ghost.GhostStatus;
import com.obroria.jelly.util.ConnectionErrorUtil;

import java.util.Observable;
import java.util.Observer;

public class PendingFragment extends Fragment implements Observer {

    /**
     * The ghost header appears only when the list has at least this many users and the store
     * reports no subscription.
     */
    private static final int MIN_USERS_FOR_GHOST_HEADER = 5;

    private ListView listView;
    private View loadingView;
    private View noResultsView;
    /**
     * Stays null until a load finishes; an empty array means the fetch returned nobody and leads
     * to the no-results view.
     */
    private PendingChatUser[] users;
    private View headerView;
    private Button btnBrowse;
    private Button btnOnline;

    //The view may be created before the fragment becomes visible,
    //so loading is deferred until it is visible and not loaded yet
    private boolean hasLoaded;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.chats_pending, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        listView = (ListView) view.findViewById(R.id.chats_pending_listview);
        loadingView = view.findViewById(R.id.chats_pending_loading);
        noResultsView = view.findViewById(R.id.no_results);

        noResultsView.setVisibility(View.GONE);

        btnOnline = (Button) view.findViewById(R.id.btn_online);
        btnBrowse = (Button) view.findViewById(R.id.btn_browse);

        btnOnline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BrowseMenuItem.openOnline(getActivity());
            }
        });

        btnBrowse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GlancePagerMenuItem.openGlance(getActivity());
            }
        });

        // Reset for each new view, so a recreated view is filled again rather than left empty.
        hasLoaded = false;

        // If the tab is not visible yet, loading waits until setUserVisibleHint reports it
        // visible.
        if (getUserVisibleHint()) {
            load();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // GhostStatus is a shared singleton, so the observer added in getHeaderView is removed
        // here to stop header updates reaching a fragment that has no view.
        GhostStatus.getInstance().deleteObserver(this);
    }

    private void load() {

        noResultsView.setVisibility(View.GONE);

        // Set before any fetch starts, so a visibility change while the request is running does
        // not start a second load.
        hasLoaded = true;

        // Cached items are looked up under the chats_pending_tab_user_items key; a null or empty
        // cache becomes null below, so both cases fall through to a network fetch.
        if (getParentFragment() instanceof ItemsHolder) {
            users = getChatUsersFromParcelableArray(((ItemsHolder) getParentFragment()).getParcelables(getResources().getInteger(R.integer.chats_pending_tab_user_items)));
        }

        if (users == null) {
            loadUsers();
        } else {
            adaptListToUsers();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        super.setUserVisibleHint(isVisibleToUser);

        // The getView() check matters because load touches views; before onCreateView the load is
        // left to onViewCreated.
        if (isVisibleToUser && !hasLoaded && getView() != null) {
            load();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-notifying on resume makes PendingListAdapter reapply recently modified statuses and
        // republish the undecided count.
        if (listView != null && listView.getAdapter() != null) {

            if (listView.getAdapter() instanceof BaseAdapter) {

                ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();

            } else if (listView.getAdapter() instanceof HeaderViewListAdapter) {

                // When a header view was added, ListView wraps the adapter it was given in a
                // HeaderViewListAdapter, so one level is unwrapped and the inner adapter is
                // notified if it is a BaseAdapter.
                if (((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter() instanceof BaseAdapter) {
                    ((BaseAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
                }

            }
        }
    }

    /**
     * Casts element by element; any element that is not a PendingChatUser throws
     * ClassCastException. Null and empty input both give null.
     */
    private static PendingChatUser[] getChatUsersFromParcelableArray(Parcelable[] array) {
        if (array != null && array.length > 0) {
            PendingChatUser[] users = new PendingChatUser[array.length];
            for (int i = 0; i < array.length; i++) {
                users[i] = (PendingChatUser) array[i];
            }
            return users;
        } else {
            return null;
        }
    }

    private void loadUsers() {
        loadingView.setVisibility(View.VISIBLE);
        noResultsView.setVisibility(View.GONE);

        PendingsFetcher fetcher = new PendingsFetcher(new PendingsFetcher.Listener() {
            @Override
            public void getPendingDidFinish(ChatUser[] users, String error) {

                // The publisher gets the fetched count even when the fragment is already detached,
                // so the tab badge stays current.
                if (error == null) {
                    Jelly.pendingsPublisher().setPendingUsers(users.length);
                }

                // A null activity means the fragment was detached while fetching, so no views are
                // touched.
                if (getActivity() != null) {
                    if (error == null) {
                        if (users.length > 0) {
                            PendingFragment.this.users = new PendingChatUser[users.length];
                            for (int i = 0; i < users.length; i++) {
                                // Every fetched user starts at status 0, which the adapter shows
                                // with accept and reject buttons.
                                PendingFragment.this.users[i] = new PendingChatUser(users[i], 0);
                            }
                            // The parent keeps the array so the next load of this tab skips the
                            // network.
                            if (getParentFragment() instanceof ItemsHolder) {
                                ((ItemsHolder) getParentFragment()).holdItems(PendingFragment.this.users, getResources().getInteger(R.integer.chats_pending_tab_user_items));
                            }

                            adaptListToUsers();
                        } else {
                            // An empty array rather than null, so adaptListToUsers runs and shows
                            // the no-results view.
                            PendingFragment.this.users = new PendingChatUser[0];
                            adaptListToUsers();
                        }

                    } else {
                        // On error the loading view stays visible and users is left as it was.
                        ConnectionErrorUtil.showToast(getActivity(), "PendingFragment: loadUsers :: " + error);
                    }
                }
            }
        });
        fetcher.fetchPendings();
    }

    private void adaptListToUsers() {

        // The header is added at most once per ListView and before setAdapter, so later reloads
        // keep the existing header.
        if (listView.getHeaderViewsCount() == 0) {
            View header = getHeaderView();
            if (header != null) {
                listView.addHeaderView(header);
            }
        }

        loadingView.setVisibility(View.INVISIBLE);

        // The adapter is told whether a header row sits above its rows.
        PendingListAdapter wrapped = new PendingListAdapter(PendingFragment.this.users, this, listView.getHeaderViewsCount() > 0);

        AdsAdapter adapter = new AdsAdapter(wrapped);
        listView.setAdapter(adapter);
        // AdsAdapter receives item clicks too, and per the adapter's own comment passes positions
        // on with the header offset removed.
        listView.setOnItemClickListener(adapter);

        if (users.length == 0) {
            noResultsView.setVisibility(View.VISIBLE);
        }
    }

    public View getHeaderView() {

        // For example, 4 users never get a header, while 5 users without a subscription do.
        if (users.length >= MIN_USERS_FOR_GHOST_HEADER && !Jelly.storeManager().isSubscribed()) {

            headerView = LayoutInflater.from(getActivity()).inflate(R.layout.ghost_header, listView, false);

            GhostImageView btn = (GhostImageView) headerView.findViewById(R.id.ghost_header_button);
            btn.setIconOn(R.drawable.ghost_btn);
            btn.setIconOff(R.drawable.ghost_btn_off);
            // Called with nulls to draw the initial on or off icon before any GhostStatus change.
            btn.update(null, null);

            headerView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    GhostHelper.ghostClicked(v.getContext());
                }
            });

            adaptHeaderToGhostState();
            // Paired with deleteObserver in onDestroyView; getHeaderView runs only while the list
            // has no header.
            GhostStatus.getInstance().addObserver(this);

            return headerView;
        }
        return null;
    }

    private void adaptHeaderToGhostState() {

        if (headerView != null) {

            boolean isGhost = GhostStatus.getInstance().isGhost();
            TextView title = (TextView) headerView.findViewById(R.id.ghost_header_title);
            TextView body = (TextView) headerView.findViewById(R.id.ghost_header_body);
            // The "off" title is formatted with the number of pending users, so it reflects users
            // at the time of each refresh.
            title.setText(isGhost ? getString(R.string.ghost_header_title_on) : getString(R.string.ghost_header_title_off, users.length));
            body.setText(isGhost ? R.string.ghost_header_body_on : R.string.ghost_header_body_off);

        }
    }

    /**
     * Any GhostStatus notification refreshes the header texts; the arguments are ignored.
     */
    @Override
    public void update(Observable observable, Object data) {
        adaptHeaderToGhostState();
    }

}
