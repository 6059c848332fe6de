/*
 * Runs a name search submitted from the activity's action bar and lists the matching users.
 * onSubmit calls load, which either reuses results held in heldUpParcelables under the
 * search_tab_user_items key or asks NamesFetcher for new ones and holds them there;
 * adaptListToUsers then builds a SearchListAdapter over users. Held results go into the saved
 * state under one prefixed key per entry and are read back when the view is recreated. The stored
 * query seachedName is rerun in onStart and passed again to the activity's openSearch on resume
 * and menu creation, with each cast to an activity interface guarded by instanceof.
 */
package com.obroria.jelly.searchoptions;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obroria.jelly.R;
import com.obroria.jelly.chat.pager.ItemsHolder;
import com.obroria.jelly.chat.pager.pending.PendingChatUser;
import com.obroria.jelly.topbar.ActionBarController;
import com.obroria.jelly.topbar.ActionBarControllerProvider;
import com.obroria.jelly.user.ChatUser;
import com.obroria.jelly.user.ghost.GhostStatus;
import com.obroria.jelly.util.ConnectionErrorUtil;

import java.util.Observable;
import java.util.Observer;

public class SearchResultFragment extends Fragment implements Observer, ActionBarController.ActionBarSearchListener, ItemsHolder {

    /**
     * Saved-state keys are this prefix plus the SparseArray key, so index 3 is saved as
     * held_up_parcelables_3; loadHeldUpItems parses the number back out.
     */
    private static final String HELD_UP_PARCELABLES_PREFIX = "held_up_parcelables_";
    private static final int MIN_USERS_FOR_GHOST_HEADER = 5;

    /**
     * Null until a search result is fetched or reused; adaptListToUsers reads its length, so it
     * must be set before that runs.
     */
    private PendingChatUser[] users;

    private ListView listView;
    private View headerView;
    private View loadingView;
    private View noResultsView;

    private Button btnBrowse;
    private Button btnOnline;
    /**
     * Set only in onSubmit; load compares a new query with it using ==, that is by reference, not
     * by content.
     */
    String seachedName=null;

    /**
     * Results held per integer key; this class writes them only under search_tab_user_items, but
     * any prefixed key found in a bundle is restored.
     */
    private SparseArray<Parcelable[]> heldUpParcelables = new SparseArray<Parcelable[]>();
    /**
     * Reset in onViewCreated and set by load, so setUserVisibleHint loads at most once per view.
     */
    private boolean hasLoaded;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.names_search, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Held results are restored here and again in onViewStateRestored; the second pass puts
        // the same keys again.
        if (savedInstanceState != null) {
            loadHeldUpItems(savedInstanceState);
        }

        if (getActivity() != null && getActivity() instanceof SearchOptionsChangedListener) {
            ((SearchOptionsChangedListener)getActivity()).showSearch();
        }

        listView = (ListView)view.findViewById(R.id.chats_pending_listview);
        loadingView = view.findViewById(R.id.chats_pending_loading);

        noResultsView = view.findViewById(R.id.no_results);
        // The no-results view is shown and the spinner hidden until a search runs.
        noResultsView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);

        hasLoaded = false;

        // Registers this fragment for the action bar's onSubmit and related callbacks;
        // onDestroyView removes the listener.
        if (getActivity() instanceof ActionBarControllerProvider) {
            ((ActionBarControllerProvider)getActivity()).setSearchListener(this);
            ((ActionBarControllerProvider)getActivity()).getActionBarController().setState(ActionBarController.State.Full, false, false, false, true);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        GhostStatus.getInstance().deleteObserver(this);

        if (getActivity() instanceof ActionBarControllerProvider) {
            ((ActionBarControllerProvider)getActivity()).removeSearchListener();
        }
    }

    private void load(String searchName){
        SearchOptions.hideSoftKeyboard(getActivity());
        if (getActivity().getCurrentFocus() != null) getActivity().getCurrentFocus().clearFocus();
        noResultsView.setVisibility(View.GONE);
        hasLoaded = true;

        // Held results are reused only when the query is the same String object as seachedName, so
        // onStart's load(seachedName) shows them without a request, while any other String is
        // fetched.
        users = getChatUsersFromParcelableArray(getParcelables(getResources().getInteger(R.integer.search_tab_user_items)));
        if (users != null && searchName==seachedName) {
            adaptListToUsers();
        }
        else {
            loadUsers(searchName);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Loads only when visible, not yet loaded, the view exists and a non-empty query is
        // stored.
        if (isVisibleToUser && !hasLoaded && getView() != null) {
            if (seachedName!=null && !seachedName.isEmpty()) {
                load(seachedName);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // ListView wraps its adapter in a HeaderViewListAdapter when header views are present, so
        // the inner BaseAdapter is unwrapped before refreshing.
        if (listView != null && listView.getAdapter() != null) {
            if (listView.getAdapter() instanceof BaseAdapter) {
                ((BaseAdapter)listView.getAdapter()).notifyDataSetChanged();
            } else if (listView.getAdapter() instanceof HeaderViewListAdapter) {
                if (((HeaderViewListAdapter)listView.getAdapter()).getWrappedAdapter() instanceof  BaseAdapter) {
                    ((BaseAdapter)((HeaderViewListAdapter)listView.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
                }
            }
        }

        if (seachedName!=null && !seachedName.isEmpty()) {
            if (getActivity() instanceof SearchOptionsChangedListener) {
                ((SearchOptionsChangedListener)getActivity()).openSearch(seachedName);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        if (getActivity() instanceof  ActionBarControllerProvider) {
            ActionBarController actionBarController = ((ActionBarControllerProvider)getActivity()).getActionBarController();

            actionBarController.setTitle(null);
            actionBarController.showBackButton(true);
        }

        // Reruns the stored query each time the fragment starts; the same reference is passed, so
        // held results are shown without a request when some exist.
        if (seachedName!=null && !seachedName.isEmpty()) {
            if (getActivity() instanceof SearchOptionsChangedListener) {
                ((SearchOptionsChangedListener)getActivity()).openSearch(seachedName);
            }
            load(seachedName);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (seachedName!=null && !seachedName.isEmpty()) {
            if (getActivity() instanceof SearchOptionsChangedListener) {
                ((SearchOptionsChangedListener)getActivity()).openSearch(seachedName);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Each held array is written under its prefixed key so loadHeldUpItems can find it after
        // recreation.
        for (int i=0; i<heldUpParcelables.size(); i++) {
            outState.putParcelableArray(HELD_UP_PARCELABLES_PREFIX + heldUpParcelables.keyAt(i), heldUpParcelables.valueAt(i));
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        if (savedInstanceState != null) {
            loadHeldUpItems(savedInstanceState);
        }
    }

    /**
     * Returns null for a null or empty array, which makes load fetch instead of reusing; every
     * element is cast, so held arrays must contain only PendingChatUser objects.
     */
    private static PendingChatUser[] getChatUsersFromParcelableArray(Parcelable[] parcels) {
        PendingChatUser[] chatUsers = null;

        if (parcels != null && parcels.length > 0) {
            chatUsers = new PendingChatUser[parcels.length];
            for (int i=0; i<parcels.length; i++) {
                chatUsers[i] = (PendingChatUser)parcels[i];
            }
        }
        return chatUsers;
    }

    private void loadHeldUpItems(Bundle bundle) {
        for (String key : bundle.keySet()) {
            // A key qualifies only if it is longer than the prefix and starts with it;
            // held_up_parcelables_7 restores under 7, while a non-numeric suffix is logged and
            // skipped.
            if (key.length() > HELD_UP_PARCELABLES_PREFIX.length() && key.substring(0, HELD_UP_PARCELABLES_PREFIX.length()).equals(HELD_UP_PARCELABLES_PREFIX)) {
                String typeIndex = key.substring(HELD_UP_PARCELABLES_PREFIX.length(), key.length());
                try {
                    int type = Integer.parseInt(typeIndex);
                    heldUpParcelables.put(type, bundle.getParcelableArray(key));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The parameter shadows the field of the same name; the query sent is always the argument.
     */
    private void loadUsers(String seachedName) {
        loadingView.setVisibility(View.VISIBLE);
        noResultsView.setVisibility(View.GONE);

        NamesFetcher fetcher = new NamesFetcher(new NamesFetcher.Listener(){
            @Override
            public void getPendingDidFinish(ChatUser[] users, String error) {
                // On error the spinner stays visible and users keeps what load set; the toast is
                // shown only while the fragment is attached to an activity.
                if (error == null) {
                    if (users.length > 0) {
                        // Each result is wrapped as a PendingChatUser with 0 as its second
                        // argument, then held under search_tab_user_items so a repeat of the same
                        // query can reuse it.
                        SearchResultFragment.this.users = new PendingChatUser[users.length];
                        for (int i=0; i<users.length; i++) {
                            SearchResultFragment.this.users[i] = new PendingChatUser(users[i], 0);
                        }

                        holdItems(SearchResultFragment.this.users, getResources().getInteger(R.integer.search_tab_user_items));

                        adaptListToUsers();
                    } else {
                        // An empty result is not held, so a later load fetches again; the empty
                        // array makes adaptListToUsers show the no-results view.
                        SearchResultFragment.this.users = new PendingChatUser[0];

                        adaptListToUsers();
                    }
                } else {
                    if (getActivity() != null) {
                        ConnectionErrorUtil.showToast(getActivity(), "SearchResultsFragment: loadUsers :: " + error);
                    }
                }
            }
        });

        fetcher.fetchName(seachedName);
    }

    private void adaptListToUsers() {
        // getHeaderView returns null, so no header is added; the count check keeps a header from
        // being added twice.
        if (listView.getHeaderViewsCount() == 0) {
            View headerView = getHeaderView();
            if (headerView != null) {
                listView.addHeaderView(headerView);
            }
        }

        // INVISIBLE hides the spinner but keeps its space in the layout.
        loadingView.setVisibility(View.INVISIBLE);

        // A new adapter is built on every call and also serves as the item click listener.
        SearchListAdapter adapter = new SearchListAdapter(users, this, false);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(adapter);

        if (users.length == 0) {
            noResultsView.setVisibility(View.VISIBLE);
        }
    }

    private void adaptHeaderToGhostState() {
        if (headerView != null) {
            boolean goneOnline = GhostStatus.getInstance().isGhost();
            TextView titleText = (TextView)(headerView.findViewById(R.id.ghost_header_title));
            TextView bodyText = (TextView)(headerView.findViewById(R.id.ghost_header_body));
            titleText.setText(goneOnline ? getString(R.string.ghost_header_title_on)
                    : getString(R.string.ghost_header_title_off, users.length));
            bodyText.setText(goneOnline ? R.string.ghost_header_body_on : R.string.ghost_header_body_off);
        }
    }



    @Override
    public void update(Observable observable, Object data) {
    }

    public View getHeaderView() {
        return null;
    }

    @Override
    public void onSubmit(String serachName) {
        // Stored after loading, so load fetches a new query instead of showing the held results of
        // the previous one; onStart, onResume and paging then rerun the stored query.
        load(serachName);
        this.seachedName=serachName;
    }

    @Override
    public void onChange(String s) {

    }

    @Override
    public void onDismiss(Boolean b) {

    }

    @Override
    public Parcelable[] getParcelables(int searchTabUserItems) {
        return heldUpParcelables.get(searchTabUserItems);
    }


    @Override
    public void holdItems(Parcelable[] items, int index) {

        heldUpParcelables.put(index, items);
    }
}
