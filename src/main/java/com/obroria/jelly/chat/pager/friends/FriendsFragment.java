/*
 * Shows the user's friends and saved users in one pinned-header list wrapped by
 * PinnedIndexAdsAdapter, plus a horizontal strip built from the friends. Both arrays come from the
 * parent ItemsHolder when it holds them; otherwise FriendsFetcher and SavedUsersFetcher load them.
 * Each fetch callback stores its result, hands it back to the parent and calls checkState.
 * checkState is the single hub: it shows loading until both arrays exist, starts each missing
 * fetch once, and then rebuilds every adapter. Action-bar search text narrows the list by name,
 * and unfiltered row counts are reported to analytics in buckets kept in SharedPreferences.
 */
package com.obroria.jelly.chat.pager.friends;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.R;
import com.obroria.jelly.chat.pager.ChatTabsUtil;
import com.obroria.jelly.chat.pager.ItemsHolder;
import com.obroria.jelly.chat.pager.pending.PinnedIndexAdsAdapter;
import com.obroria.jelly.menu.items.BrowseMenuItem;
import com.obroria.jelly.menu.items.GlancePagerMenuItem;
import com.obroria.jelly.searchoptions.SearchOptionsChangedListener;
import com.obroria.jelly.topbar.ActionBarController;
import com.obroria.jelly.topbar.ActionBarControllerProvider;
import com.obroria.jelly.user.ChatUser;
import com.obroria.jelly.user.Chattable;
import com.obroria.jelly.user.chatactions.GoToChatItem;
import com.obroria.jelly.user.chatactions.GoToProfileItem;
import com.obroria.jelly.util.ConnectionErrorUtil;
import com.obroria.wiire.core.service.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import lb.library.PinnedHeaderListView;

public class FriendsFragment extends Fragment implements ActionBarController.ActionBarSearchListener {

  /**
   * SharedPreferences file name and key that persist the last reported row-count bucket; -1 is
   * read when nothing is stored.
   */
  public static final String FRIENDS_REPORT = "friends-report";
  public static final String LAST_REPORTED_COUNT = "last-reported-count";
  private PinnedHeaderListView listView;
  private View footerView;
  private View loadingView;
  private View noResultsView;
  private boolean hasLoaded;
  /**
   * For both arrays, null means not loaded yet and an empty array means loaded with no users;
   * checkState depends on this difference.
   */
  private ChatUser[] friends;
  private ChatUser[] savedUsers;
  /**
   * A fetcher field is non-null only while its request is in flight, which stops checkState from
   * starting a second request for the same list.
   */
  private FriendsFetcher friendsFetcher;
  private SavedUsersFetcher savedUsersFetcher;
  /**
   * An empty or null value means no filter is applied.
   */
  private String searchedName = "";
  private RecyclerView onlineListView;
  private SharedPreferences preferences;
  private Button btnOnline;
  private Button btnBrowse;

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    return inflater.inflate(R.layout.chat_friends, container, false);
  }

  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    listView = (PinnedHeaderListView) view.findViewById(R.id.chat_friends_listview);
    onlineListView = (RecyclerView) view.findViewById(R.id.chat_friends_online);
    loadingView = view.findViewById(R.id.chat_friends_loading);
    noResultsView = view.findViewById(R.id.no_results);
    noResultsView.setVisibility(View.GONE);
    btnOnline = (Button) view.findViewById(R.id.btn_online);
    btnBrowse = (Button) view.findViewById(R.id.btn_browse);

    btnOnline.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        BrowseMenuItem.openOnline(getActivity());
      }
    });
    btnBrowse.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        GlancePagerMenuItem.openGlance(getActivity());
      }
    });
    // Restores previously held lists from the parent under their integer keys; if either is
    // absent, checkState fetches it.
    if (getParentFragment() instanceof ItemsHolder) {
      friends = ChatTabsUtil.getChatUsersFromParcelableArray(((ItemsHolder) getParentFragment())
          .getParcelables(getResources().getInteger(R.integer.chat_friends_tab_friends_items)));

      savedUsers = ChatTabsUtil.getChatUsersFromParcelableArray(((ItemsHolder) getParentFragment())
          .getParcelables(getResources().getInteger(R.integer.chat_friends_tab_saved_users_items)));
    }
    // The list adapter is wrapped in a HeaderViewListAdapter once a footer is added, so both
    // shapes are unwrapped. basePosition maps the list position past inserted ad rows. Friends
    // open a chat, and any other row opens a profile.
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PinnedIndexAdsAdapter adsAdapter = null;

        if (listView.getAdapter() instanceof HeaderViewListAdapter) {
          adsAdapter =
              (PinnedIndexAdsAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter();
        } else if (listView.getAdapter() instanceof PinnedIndexAdsAdapter) {
          adsAdapter = (PinnedIndexAdsAdapter) listView.getAdapter();
        }
        if (adsAdapter != null) {
          FriendsListAdapter adapter = (FriendsListAdapter) adsAdapter.getBaseAdapter();
          int basePosition = adsAdapter.basePosition(position);
          if (adapter.isItemInPositionAFriend(basePosition)) {
            new GoToChatItem(getActivity(), (Chattable) adapter.getItem(basePosition)).doAction();
          } else {
            new GoToProfileItem(getActivity(), (Chattable) adapter.getItem(basePosition), true).doAction();
          }
        }
      }
    });
    // Only friend rows get the context menu; other rows return false so the long press is not
    // consumed.
    listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
      @Override public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
          long id) {
        PinnedIndexAdsAdapter adsAdapter = null;

        if (listView.getAdapter() instanceof HeaderViewListAdapter) {
          adsAdapter =
              (PinnedIndexAdsAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter();
        } else if (listView.getAdapter() instanceof PinnedIndexAdsAdapter) {
          adsAdapter = (PinnedIndexAdsAdapter) listView.getAdapter();
        }

        if (adsAdapter != null) {
          FriendsListAdapter adapter = (FriendsListAdapter) adsAdapter.getBaseAdapter();
          int basePosition = adsAdapter.basePosition(position);
          if (adapter.isItemInPositionAFriend(basePosition)) {
            adapter.showContextMenu(getActivity(), (Chattable) adapter.getItem(basePosition));
            return true;
          }
        }
        return false;
      }
    });
    hasLoaded = false;
    // When the page is not visible yet, setUserVisibleHint starts the load later instead.
    if (getUserVisibleHint()) {
      load();
    }
    if (getActivity() instanceof ActionBarControllerProvider) {
      ((ActionBarControllerProvider) getActivity()).setSearchListener(this);
    }

    // The online strip scrolls horizontally and is optional in the layout.
    if (onlineListView != null && getContext() != null) {
      LinearLayoutManager layoutManager =
          new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
      onlineListView.setLayoutManager(layoutManager);
    }
  }

  @Override public void onDestroyView() {
    super.onDestroyView();
    // Dropping listView lets adaptListToUsers detect a fetch result that arrives after the view is
    // gone.
    listView.setOnItemClickListener(null);
    listView.setOnLongClickListener(null);
    listView = null;
    if (getActivity() instanceof ActionBarControllerProvider) {
      ((ActionBarControllerProvider) getActivity()).removeSearchListener();
    }
  }

  private void load() {
    noResultsView.setVisibility(View.GONE);
    checkState();
  }

  @Override public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);

    // getView() is checked because this hint can arrive before onViewCreated, when load would hit
    // null views; the search text is reset so the list opens unfiltered.
    if (isVisibleToUser && !hasLoaded && getView() != null) {
      searchedName = "";
      load();
    }

    if (getActivity() instanceof ActionBarControllerProvider) {
      ((ActionBarControllerProvider) getActivity()).setSearchListener(this);
      ((ActionBarControllerProvider) getActivity()).getActionBarController().showSearchButton(isVisibleToUser);

      if (!isVisibleToUser && getActivity() instanceof SearchOptionsChangedListener) {
        ((SearchOptionsChangedListener) getActivity()).hideSeach(false);
      }
    }
  }

  /**
   * The divider is one density unit tall, e.g. 2 px at density 2.0. It is kept in footerView so
   * removeFooterView can remove this same instance.
   */
  private View getFooterView() {
    footerView = new View(getActivity());

    footerView.setBackgroundResource(R.color.chats_lists_divider);
    footerView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        (int) getResources().getDisplayMetrics().density));
    return footerView;
  }

  @Override public void onResume() {
    super.onResume();
    if (listView != null && listView.getAdapter() != null) {
      // Refreshes rows on return, whether the adapter is bare or header-wrapped.
      if (listView.getAdapter() instanceof BaseAdapter) {
        ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
      } else if (listView.getAdapter() instanceof HeaderViewListAdapter
          && ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter()
          instanceof BaseAdapter) {
        ((BaseAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
      }
    }
  }

  /**
   * Example: friends are restored from the parent and savedUsers is null, so loading shows and
   * only the saved-users fetch starts; its callback calls this again, and both arrays now exist,
   * so the list is built.
   */
  private void checkState() {
    noResultsView.setVisibility(View.GONE);

    if (friends == null || savedUsers == null) {
      loadingView.setVisibility(View.VISIBLE);
    }

    if (friends == null && friendsFetcher == null) {
      loadFriends();
    }
    if (savedUsers == null && savedUsersFetcher == null) {
      loadSavedUsers();
    }

    if (friends != null && savedUsers != null) {
      adaptListToUsers();
    }
  }

  /**
   * New adapters are built on every call, including each search keystroke. The filter applies to
   * the main list only, while the online strip and the no-results view use the unfiltered arrays.
   */
  private void adaptListToUsers() {
    LayoutInflater inflater = LayoutInflater.from(getActivity());

    loadingView.setVisibility(View.INVISIBLE);

    PinnedIndexAdsAdapter adapter = new PinnedIndexAdsAdapter(new FriendsListAdapter(
        filterUsers(friends), filterUsers(savedUsers)));

    int textColor = ContextCompat.getColor(getActivity(), R.color.text_white);
    adapter.setPinnedHeaderTextColor(ContextCompat.getColor(getActivity(), R.color.jelly_green));

    // Loading is already hidden and the adapter built before this check, so a result that arrives
    // after onDestroyView stops here without touching the list.
    if (listView == null) return;
    listView.setPinnedHeaderView(
        inflater.inflate(R.layout.pinned_header_listview_side_header, listView, false));

    listView.setAdapter(adapter);
    listView.setOnScrollListener(adapter);
    listView.setEnableHeaderTransparencyChanges(true);

    noResultsView.setVisibility(friends.length == 0 && savedUsers.length == 0 ? View.VISIBLE : View.GONE);

    if (friends.length > 0 || savedUsers.length > 0) {
      // The footer is added only once, so repeated rebuilds do not stack dividers.
      if (listView.getFooterViewsCount() == 0) {
        listView.addFooterView(getFooterView());
      }
    } else {
      if (listView.getFooterViewsCount() > 0) {
        listView.removeFooterView(footerView);
      }
    }

    if (onlineListView == null) return;

    OnlineFriendsAdapter onlineAdapter = new OnlineFriendsAdapter(friends, onlineListView);
    onlineListView.setAdapter(onlineAdapter);

    // Counts are reported only for the unfiltered list.
    if (searchedName != null && !searchedName.isEmpty()) return;

    // The count comes from the wrapping adapter, not from the two array lengths.
    int adapterCount = adapter.getCount();
    int lastCount = getLastReportedValue();

    // Bucket the row count and report only when the bucket changes. The first empty load stores 0.
    // Counts below 6 store 5, up to 20 store 20, and above 20 store 21. Each move removes the
    // stored bucket's topic. Example: 12 rows with 5 stored removes "friends-5" and tracks
    // "friends-20".
    if (adapterCount == 0 && lastCount == -1) {
      saveLastReportedValue(0);
    } else if (adapterCount < 6 && lastCount != 5) {
      Jelly.analyticsTracker().removeTopic(lastCount > 0 ? "friends-" + lastCount : "friends-0");
      saveLastReportedValue(5);
    } else if (adapterCount <= 20 && lastCount != 20) {
      // When nothing is stored (-1), the topic removed is the one below this bucket. Example: 15
      // rows with -1 stored removes "friends-5" and then tracks "friends-20".
      Jelly.analyticsTracker().removeTopic(lastCount >= 0 ? "friends-" + lastCount : "friends-5");
      saveLastReportedValue(20);
    } else if (adapterCount > 20 && lastCount != 21) {
      Jelly.analyticsTracker().removeTopic(lastCount >= 0 ? "friends-" + lastCount : "friends-20");
      saveLastReportedValue(21);
    }
  }

  /**
   * The preferences handle is opened lazily and shared with saveLastReportedValue; both need an
   * attached activity.
   */
  private int getLastReportedValue() {
    if (preferences == null) {
      preferences = getActivity().getSharedPreferences(FRIENDS_REPORT, Context.MODE_PRIVATE);
    }
    return preferences.getInt(LAST_REPORTED_COUNT, -1);
  }

  private void saveLastReportedValue(int value) {
    if (preferences == null) {
      preferences = getActivity().getSharedPreferences(FRIENDS_REPORT, Context.MODE_PRIVATE);
    }
    preferences.edit().putInt(LAST_REPORTED_COUNT, value).apply();
    // Saving also tracks the matching topic, so the first empty load tracks "friends-0".
    Jelly.analyticsTracker().trackTopic("friends-" + value);
  }

  private void loadSavedUsers() {

    savedUsersFetcher = new SavedUsersFetcher(new SavedUsersFetcher.Listener() {
      @Override public void getSavedUsersDidFinish(ChatUser[] users, String error) {
        // The fetcher is cleared before anything else so that a later checkState, e.g. from a
        // search change, can retry after an error. On error savedUsers stays null, which leaves
        // the loading view up.
        savedUsersFetcher = null;

        if (getActivity() == null) return;
        if (error == null) {
          if (users != null && users.length > 0) {
            savedUsers = users;
            checkState();
          } else {
            // A null or empty result becomes an empty array, so checkState counts the list as
            // loaded.
            savedUsers = new ChatUser[0];
            checkState();
          }

          if (getParentFragment() instanceof ItemsHolder && isAdded()) {
            ((ItemsHolder) getParentFragment()).holdItems(savedUsers,
                getResources().getInteger(R.integer.chat_friends_tab_saved_users_items));
          }
        } else {
          ConnectionErrorUtil.showToast(getActivity(),
              "FriendsFragment: loadSavedUsers :: " + error);
        }
      }
    });
    savedUsersFetcher.fetchSavedUsers();
  }

  private void loadFriends() {
    // The activity is captured so the error toast still has a context. A non-BaseActivity host
    // passes null, which makes FriendsFetcher skip friendship requests.
    final FragmentActivity activity = getActivity();

    friendsFetcher =
        new FriendsFetcher(activity instanceof BaseActivity ? (BaseActivity) activity : null,
            new FriendsFetcher.Listener() {
              @Override public void getFriendsDidFinish(ChatUser[] users, String error) {
                friendsFetcher = null;

                if (getActivity() == null) return;
                if (error == null) {
                  if (users != null && users.length > 0) {
                    friends = users;
                    checkState();
                  } else {
                    friends = new ChatUser[0];
                    checkState();
                  }

                  if (getParentFragment() instanceof ItemsHolder && isAdded()) {
                    ((ItemsHolder) getParentFragment()).holdItems(friends,
                        getResources().getInteger(R.integer.chat_friends_tab_friends_items));
                  }
                } else {
                  ConnectionErrorUtil.showToast(activity, "FriendsFragment: loadFriends :: " + error);
                }
              }
            });
    friendsFetcher.fetchFriends();
  }

  /**
   * Each search event only changes the filter text; checkState rebuilds from the arrays already
   * held and fetches only those still missing.
   */
  @Override public void onSubmit(String s) {
    searchedName = s;
    checkState();
  }

  @Override public void onChange(String s) {
    searchedName = s;
    checkState();
  }

  @Override public void onDismiss(Boolean dismissed) {
    searchedName = "";
    checkState();
  }

  /**
   * Matching is a case-insensitive substring test on the full name, e.g. "ann" matches "Joanna".
   * While a filter is active, users with no name are dropped; with no filter, the same array is
   * returned unchanged.
   */
  private ChatUser[] filterUsers(ChatUser[] users) {

    if (searchedName == null || searchedName.isEmpty()) {
      return users;
    }

    List<ChatUser> filtered = new ArrayList<>();
    for (ChatUser chatUser : users) {
      if (chatUser.getFullName() != null && chatUser.getFullName()
          .toLowerCase()
          .contains(searchedName.toLowerCase())) {
        filtered.add(chatUser);
      }
    }
    return filtered.toArray(new ChatUser[filtered.size()]);
  }
}
