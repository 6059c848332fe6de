/*
 * Shows one of the activity's user lists in a ListView filled by BrowseAdapter, with the fetcher
 * chosen by the "fetcher_key" argument. onViewCreated looks up the fetcher and registers as its
 * observer. It then either starts a first fetch behind a loading screen or builds the adapter at
 * once. Each call to usersFetcherUpdated then refreshes the adapter, empty view, refresh spinner
 * and error screen. Pulling down restarts fetching, reaching the end fetches more, and scrolling
 * also slides the action bar away; onDestroyView drops the fetcher so later updates are ignored.
 */
package com.obroria.jelly.browse;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.obroria.ads.AdType;
import com.obroria.jelly.Jelly;
import com.obroria.jelly.R;
import com.obroria.jelly.ads.providers.AdMobAdsProvider;
import com.obroria.jelly.content.ContentFragmentSwitcher;
import com.obroria.jelly.content.ContentSwitcherActivity;
import com.obroria.jelly.loading.LoadingTogglerActivity;
import com.obroria.jelly.topbar.ActionBarController;
import com.obroria.jelly.topbar.ActionBarControllerProvider;
import com.obroria.jelly.user.UsersFetcher;
import com.obroria.jelly.user.UsersFetcherProvider;
import com.obroria.jelly.util.ConnectionErrorUtil;
import com.obroria.jelly.util.fragments.ConnectionErrorFragment;
import com.obroria.jelly.util.views.ScrollOffsetListView;

/**
 * The main content view for the browse list of users.
 */
public class BrowseFragment extends Fragment implements UsersFetcher.Observer,
        ContentFragmentSwitcher.menuIdFragment, ContentFragmentSwitcher.backOnResume {
    private BrowseAdapter adapter;

    private View noResults;
    private ListView listView;
    private int lastScrollOffset;
    /**
     * Shown fraction of the action bar, from 0 hidden to 1 full, kept across scroll events.
     */
    private double lastActionBarTransition = 1.0;
    private SwipeRefreshLayout swipeRefreshLayout;
    private UsersFetcher usersFetcher;
    /**
     * Outlives the view, so a re-created view does not register with the same fetcher twice.
     */
    private UsersFetcher observedFetcher;
    /**
     * Replaced by the "fetcher_key" argument whenever arguments exist, which makes it null if that
     * entry is absent.
     */
    private String key = "browse";

    @Override
    public String getMenuId() {
        // Any key other than "views", null included, gives "browse-menu".
        return "views".equals(key) ? "views-menu" : "browse-menu";
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.browse, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getActivity() instanceof ActionBarControllerProvider) {
            ActionBarController actionBarController = ((ActionBarControllerProvider) getActivity()).
                    getActionBarController();
            actionBarController.setTitle(null);
            actionBarController.showBackButton(false);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        noResults = view.findViewById(R.id.no_results);
        listView = (ListView) view.findViewById(R.id.browse_listview);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.browse_listview_swiperefresh);
        if (swipeRefreshLayout != null) {
            try {
                TypedValue typedValue = new TypedValue();
                // The spinner's end offset is 1.2 times the theme's action bar size; for example,
                // 168 px becomes 201 px.
                getActivity().getTheme().resolveAttribute(R.attr.actionBarSize, typedValue, true);
                swipeRefreshLayout.setProgressViewOffset(false, 0,
                        (int)(1.2 * getResources().getDimensionPixelSize(typedValue.resourceId)));
                swipeRefreshLayout.setColorSchemeResources(
                        R.color.jelly_blue,
                        R.color.jelly_green,
                        R.color.jelly_yellow,
                        R.color.jelly_pink);
            } catch (Throwable ignored) { }

            // Styling errors are swallowed above so this listener is still installed.
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    if (usersFetcher != null) {
                        usersFetcher.prepareForNewFetch();
                        usersFetcher.fetchUsers();
                    }
                }
            });
        }

        // Stays hidden until usersFetcherUpdated sees an empty list.
        noResults.setVisibility(View.GONE);

        if (getActivity() instanceof UsersFetcherProvider) {
            if (getArguments() != null) {
                key = getArguments().getString("fetcher_key");
            }
            usersFetcher = ((UsersFetcherProvider) getActivity()).getUsersFetcherWithKey(key);
            if (observedFetcher != usersFetcher) {
                usersFetcher.addObserver(this);
                observedFetcher = usersFetcher;
            }
            // With no users yet, no adapter is made here; the fetcher's first update creates it.
            if (usersFetcher.getUsers().size() == 0 && getActivity() instanceof LoadingTogglerActivity) {
                ((LoadingTogglerActivity) getActivity()).getLoadingFragmentToggler()
                        .loadingFragmentShow(R.string.browse_loading_message);
                usersFetcher.prepareForNewFetch();
                usersFetcher.fetchUsers();
            } else {
                adapter = new BrowseAdapter(getActivity(), usersFetcher);
                listView.setAdapter(adapter);
                checkShouldFetchMore();
            }
        }

        if (getActivity() instanceof ActionBarControllerProvider) {
            ActionBarController controller =
                    ((ActionBarControllerProvider) getActivity()).getActionBarController();
            controller.setState(ActionBarController.State.Full, true, false, false, false);
        }

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Ignore this
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                ActionBarController actionBarController = null;
                if (getActivity() instanceof ActionBarControllerProvider) {
                    actionBarController = ((ActionBarControllerProvider) getActivity()).getActionBarController();
                } else {
                    return;
                }

                // If we reach the end of the list and there are more users available, we fetch them
                if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    if (usersFetcher != null && usersFetcher.hasMoreUsers()) {
                        usersFetcher.fetchUsers();
                    }
                }

                // Stays 0 for other list types, so delta is then always 0 and the bar never moves.
                int newScrollOffset = 0;
                if (view instanceof ScrollOffsetListView) {
                    newScrollOffset = ((ScrollOffsetListView) view).computeVerticalScrollOffset();
                }

                int delta = newScrollOffset - lastScrollOffset;
                lastScrollOffset = newScrollOffset;

                // Each pixel scrolled down removes 0.02, clamped to 0..1. From 1.0, 25 px gives
                // 0.5 and another 25 px gives 0, which hides the bar. Scrolling up restores it at
                // the same rate.
                lastActionBarTransition = Math.min(Math.max(0, lastActionBarTransition - (double)delta * 0.02), 1);
                if (lastActionBarTransition == 0) {
                    actionBarController.setState(ActionBarController.State.Hidden, false, false, false, false);
                } else {
                    actionBarController.transition((float) lastActionBarTransition, true);
                }
            }
        });

        // The banner is shown only when the config's ads_in_browse flag is true; a missing flag
        // counts as false.
        if (Jelly.config().getJSON().optBoolean("ads_in_browse", false)) {
            AdMobAdsProvider adMobAdsProvider = (AdMobAdsProvider) Jelly.adsManager().getAdsProvidersMap().get("admob");
            adMobAdsProvider.setCurrentAdUnitId(getString(R.string.admob_banner_nearby_ad_unit_id));

            Jelly.adsManager().showAd(AdType.BANNER, (ViewGroup) view.findViewById(R.id.browse_banner_container));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Unloads the banner shown in onViewCreated.
        Jelly.adsManager().unloadAds(AdType.BANNER);

        if (usersFetcher != null) {
            // After this, usersFetcherUpdated returns early and the refresh and scroll handlers
            // stop fetching; the observer stays registered.
            usersFetcher = null;
        }
    }

    @Override
    public void usersFetcherUpdated(UsersFetcher usersFetcher) {
        // Updates arriving while the view is destroyed, or from another fetcher, are ignored.
        if (this.usersFetcher != usersFetcher) {
            return;
        }
        // A null list and an empty list both show the no results view.
        if (usersFetcher.getUsers() == null ||
                (usersFetcher.getUsers() != null && usersFetcher.getUsers().size() == 0)) {
            noResults.setVisibility(View.VISIBLE);
        } else {
            noResults.setVisibility(View.GONE);
        }

        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }

        // The first update after an empty start creates the adapter; later updates rebuild its
        // rows.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            adapter = new BrowseAdapter(getActivity(), usersFetcher);
            listView.setAdapter(adapter);
        }

        if (getActivity() != null) {
            if (getActivity() instanceof LoadingTogglerActivity) {
                ((LoadingTogglerActivity) getActivity()).getLoadingFragmentToggler().
                        loadingFragmentHide();
            }
            // Display connection error if it is needed
            if (usersFetcher.hadConnectionIssues()) {
                // The retry target follows the fetcher's key: "hotlist" and "views" have their own
                // actions, and any other key retries Browse.
                ConnectionErrorFragment.RetryAction action = ConnectionErrorFragment.RetryAction.Browse;

                if (usersFetcher.getKey().equals("hotlist")) {
                    action = ConnectionErrorFragment.RetryAction.Hotlist;
                } else if (usersFetcher.getKey().equals("views")) {
                    action = ConnectionErrorFragment.RetryAction.Views;
                }

                // Assumes the activity is a ContentSwitcherActivity.
                ConnectionErrorUtil.showFragment(((ContentSwitcherActivity) getActivity()).
                        getContentFragmentSwitcher(), action);
            } else {
                // Chained fetches stop once an update reports connection issues.
                checkShouldFetchMore();
            }
        }
    }

    /**
     * Each update calls this again. For example, 9 users with more available triggers a fetch, and
     * the next update checks again until there are 15 users or no more to fetch.
     */
    private void checkShouldFetchMore() {
        // We always try to have at least a few users to show as possible matches
        if (usersFetcher != null && usersFetcher.getUsers().size() < 15 &&
                usersFetcher.hasMoreUsers()) {
            usersFetcher.fetchUsers();
        }
    }

    public UsersFetcher getUsersFetcher() {
        return usersFetcher;
    }

    @Override
    public void onFragmentResume() {
        if (getActivity() instanceof ActionBarControllerProvider) {
            ActionBarController actionBarController = ((ActionBarControllerProvider) getActivity()).
                    getActionBarController();
            actionBarController.setBackground(true);
            actionBarController.setTitle(null);
            actionBarController.showBackButton(false);
        }
    }
}
