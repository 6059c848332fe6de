/*
 * Shows a FeedItemsProvider's rows in a ListView with pull-to-refresh, and requests the next page
 * when the last row scrolls into view. Posts of type url_video play inline in a YouTube player
 * fragment, and other posts open PostActivity. The list comes from the feedItemsProvider field,
 * while the first fetch goes through the hosting activity when it implements
 * FeedItemsProviderActivity, keyed by the feedKey argument. That fetch waits until the fragment is
 * visible and has a view, and runs once per view. Player state goes out to other components as
 * local broadcasts on the rate-vote-intent action.
 */
package com.obroria.hurly.core.feed;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.obroria.hurly.core.R;
import com.obroria.hurly.core.post.PostActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GenericFeedFragment extends Fragment implements FeedItemsProvider.Listener {

    /**
     * Values of the message extra on the rate-vote-intent broadcast: FAB_GONE while a video loads
     * or plays, FAB_VISIBLE when it pauses, stops, ends or fails.
     */
    public static final String FAB_VISIBLE = "visible";
    public static final String FAB_GONE = "gone";

    /**
     * Values of the same message extra, sent when the player enters or leaves fullscreen.
     */
    public static final String VIDEO_NONFULLSCREEN = "notfullscreen";
    public static final String VIDEO_FULLSCREEN = "full";

    public static final int LOAD_IN_TIME_MILLIS = 0;

    protected FeedItemsProvider feedItemsProvider;
    protected FeedItemAdapter.Decorator decorator;
    protected String feedKey;
    // items placed before the fetched posts
    protected List<FeedItem> extraItems = new ArrayList<FeedItem>();

    /**
     * Thumbnail of the row that is playing a video; together with currentParent and currentView it
     * lets the next video click restore that row before a new player starts.
     */
    private View currentThumbnail;
    private FeedItemAdapter adapter;

    private View loadingView;

    // youtube related
    private YouTubePlayerSupportFragment youTubePlayerFragment;
    /**
     * Set when a player finishes initializing and cleared when another video row is clicked;
     * exitFullScreen and the fullscreen hook use it.
     */
    protected YouTubePlayer youtubePlayer;
    private FrameLayout currentParent;
    private View currentView;

    /**
     * Set by load and reset in onViewCreated, so each new view triggers at most one load.
     */
    private boolean hasLoaded;

    /**
     * Int form of the playing post's id, also used as the player container's view id; -1 until the
     * first video starts.
     */
    private int idCurrentPlayer = -1;
    private ListView listView;
    private SwipeRefreshLayout swipeRefreshLayout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.h_feed_fragment, container, false);
        listView = (ListView) view.findViewById(R.id.h_feed_fragment_listview);
        loadingView = view.findViewById(R.id.h_feed_fragment_loadingview);
        // Uses the feedItemsProvider field directly, so it must be set before the view is created;
        // this binds the list, subscribes this fragment and installs the paging scroll listener.
        adaptToFeedItems(feedItemsProvider);
        adaptView(view);
        return view;
    }

    public void adaptView(View view) {
        // to be overriden
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // feedKey is read here, after onCreateView, so it only reaches the activity lookup in
            // load.
            feedKey = bundle.getString("feedKey");
        }

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.h_feed_fragment_listview_swiperefresh);
        // Any error while setting the colors is ignored, so the refresh listener below is still
        // installed.
        try {
            swipeRefreshLayout.setColorSchemeResources(R.color.h_green_hurly, R.color.h_green_hurly_2, R.color.h_green_hurly_3, R.color.h_green_hurly_4);
        } catch (Throwable t) {

        }
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh starts a new fetcher; feedUpdated stops the spinner when the result
                // arrives.
                feedItemsProvider.refresh();
            }
        });

        // Loads now only when already visible; otherwise setUserVisibleHint loads once the
        // fragment becomes visible.
        hasLoaded = false;
        if (this.getUserVisibleHint()) {
            load();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        currentParent = null;
        currentView = null;
        // Releases the player and drops the view references held for the playing row.
        if (youtubePlayer != null) {
            youtubePlayer.release();
        }
        youTubePlayerFragment = null;
        currentThumbnail = null;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can arrive before the view exists; in that case onViewCreated does the first
        // load instead.
        if (this.getView() != null && isVisibleToUser && !hasLoaded) {
            load();
        }
    }

    private void load() {
        // If the host is not a FeedItemsProviderActivity, nothing is fetched and hasLoaded stays
        // false, so a later visibility change tries again.
        if (getActivity() instanceof FeedItemsProviderActivity) {
            hasLoaded = true;
            ((FeedItemsProviderActivity) getActivity()).getFeedItemsProvider(feedKey).fetch();
        }
    }

    private void adaptToFeedItems() {
        if (getActivity() instanceof FeedItemsProviderActivity) {
            adaptToFeedItems((FeedItemsProviderActivity) getActivity());
        }
    }

    private void adaptToFeedItems(FeedItemsProviderActivity feedItemsProviderActivity) {
        adaptToFeedItems(feedItemsProviderActivity.getFeedItemsProvider(feedKey));
    }

    private void adaptToFeedItems(final FeedItemsProvider feedItemsProvider) {
        adaptToFeedItems(feedItemsProvider.getFeedItems());
        feedItemsProvider.subscribe(this);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // True when the last row is visible: first 5, visible 5 and total 10 give 5 + 5 -
                // 1 == 9, so the next page is requested.
                if (visibleItemCount + firstVisibleItem -1 == (totalItemCount -1) ) {

                    // Skips the case where the first row is also on screen, as when the whole list
                    // fits.
                    if (firstVisibleItem != 0)
                        feedItemsProvider.getMore();
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The adapter gets its own cleanup when the view goes, before onDestroy releases the
        // player.
        if (adapter != null) {
            adapter.onDestroy();
        }
    }

    private void adaptToFeedItems(final List<FeedItem> feedItems) {

        // The loading view covers an empty list; feedUpdated hides it once a fetch returns.
        loadingView.setVisibility(feedItems.size() > 0 ? View.INVISIBLE : View.VISIBLE);

        // The fragment's extras go in front of the provider's live list. The provider's next fetch
        // result clears that list, and feedUpdated puts them back.
        if (extraItems != null) {
            int i = 0;
            for (i = 0; i < extraItems.size(); i++) {
                feedItems.add(i, extraItems.get(i));
            }
        }

        // The host activity decorates rows when it implements FeedItemAdapter.Decorator; otherwise
        // the adapter gets null.
        FeedItemAdapter.Decorator decorator = getActivity() instanceof FeedItemAdapter.Decorator ? (FeedItemAdapter.Decorator) getActivity() : null;
        // The adapter shares the provider's list object, so the provider's in-place rebuilds plus
        // notifyDataSetChanged in feedUpdated keep it current.
        adapter = new FeedItemAdapter(decorator, feedItems);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {
                // Rows that are not FeedItemPost are ignored.
                if (feedItems.get(i) instanceof FeedItemPost) {
                    final FeedItemPost feedItemPost = (FeedItemPost) feedItems.get(i);

                    if (feedItemPost.getPost().getType().equals("url_video")) {

                        // Any exception while setting up the player is caught and dropped without
                        // feedback.
                        try {
                            // The YouTube id is taken from the post's image URL; if none is found
                            // the click does nothing.
                            final String idYoutube = extractYTId(feedItemPost.getPost().getImageUrl());
                            if (idYoutube != null) {
                                // img fragment view
                                final FrameLayout frameLayout = (FrameLayout) view.findViewById(R.id.frame_youtube);

                                // Restores the thumbnail and play button on the earlier row and
                                // drops the old player reference.
                                if (idCurrentPlayer != -1) {
                                    // remove the player of the previously playing item
                                    currentParent.removeView(currentView);
                                    currentThumbnail.setVisibility(View.VISIBLE);
                                    currentParent.findViewById(R.id.h_play_button).setVisibility(View.VISIBLE);
                                    if (youTubePlayerFragment != null) {
                                        getChildFragmentManager().beginTransaction().remove(youTubePlayerFragment).commit();
                                    }
                                    youtubePlayer = null;
                                }

                                // Scrolls the clicked row to the top over 500 ms, the same delay
                                // used before the player is initialized.
                                listView.smoothScrollToPositionFromTop(i, 0, 500);

                                final View thumbnailYoutube = view.findViewById(R.id.thumbnail);

                                //ADD VIDEO FRAGMENT
                                FrameLayout.LayoutParams params =
                                        new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                                FrameLayout videoFrame = new FrameLayout(view.getContext());
                                // The new container's view id is the post id cast to int, keeping
                                // its low 32 bits, so transaction.replace below can find it inside
                                // the row.
                                videoFrame.setId((int) feedItemPost.getPost().getId());
                                videoFrame.setLayoutParams(params);
                                frameLayout.addView(videoFrame);
                                final View videoFragmentContainer = view.findViewById((int) feedItemPost.getPost().getId());
                                view.findViewById(R.id.h_play_button).setVisibility(View.GONE);

                                // Records this row so the next video click can restore it.
                                idCurrentPlayer = (int) feedItemPost.getPost().getId();
                                currentParent = frameLayout;
                                currentView = videoFragmentContainer;
                                currentThumbnail = thumbnailYoutube;

                                youTubePlayerFragment = new YouTubePlayerSupportFragment();
                                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                                transaction.replace((int) feedItemPost.getPost().getId(), youTubePlayerFragment);
                                // commit only schedules the transaction, so the player is
                                // initialized later from the delayed runnable instead of right
                                // away.
                                transaction.commit();

                                listView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        initializeYoutubePlayer(idYoutube, 0, thumbnailYoutube, videoFragmentContainer, frameLayout);
                                    }
                                }, 500);

                            }
                        } catch (Exception e) {
                        }

                    } else {
                        // Non-video posts open PostActivity with the post passed as the Parcelable
                        // extra named post.
                        Intent intent = new Intent(view.getContext(), PostActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("post", feedItemPost.getPost());
                        intent.putExtras(bundle);
                        view.getContext().startActivity(intent);
                    }
                }
            }
        });

    }

    private void initializeYoutubePlayer(final String idYoutube, final int loadInTimeMillis, final View thumbnail, final View videoFragment, final FrameLayout parentFrameLayout) {

        // Uses the player fragment created by the latest click; the result arrives asynchronously
        // in the listener below.
        youTubePlayerFragment.initialize("YOUR_YOUTUBE_API_KEY",
                new YouTubePlayer.OnInitializedListener() {
                    @Override
                    public void onInitializationSuccess(YouTubePlayer.Provider provider,
                                                        final YouTubePlayer youTubePlayer, boolean b) {
                        // Stored so exitFullScreen and the fullscreen hook can reach the player.
                        youtubePlayer = youTubePlayer;
                        thumbnail.setVisibility(View.GONE);
                        // One intent serves every FAB message; each putExtra replaces the previous
                        // message value before the broadcast.
                        final Intent intent = new Intent("rate-vote-intent");

                        youTubePlayer.setOnFullscreenListener(new YouTubePlayer.OnFullscreenListener() {
                            @Override
                            public void onFullscreen(boolean b) {
                                Intent intentFullscreen = new Intent("rate-vote-intent");
                                // Entering fullscreen broadcasts VIDEO_FULLSCREEN and hands the
                                // player to setYoutubePlayer; leaving it broadcasts
                                // VIDEO_NONFULLSCREEN and passes null.
                                if (b) {
                                    intentFullscreen.putExtra("message", VIDEO_FULLSCREEN);
                                    LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).sendBroadcast(intentFullscreen);
                                    setYoutubePlayer(youtubePlayer);
                                } else {
                                    intentFullscreen.putExtra("message", VIDEO_NONFULLSCREEN);
                                    LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).sendBroadcast(intentFullscreen);
                                    setYoutubePlayer(null);
                                }
                            }
                        });

                        // Starts the video at loadInTimeMillis, which the click handler passes as
                        // 0.
                        youTubePlayer.loadVideo(idYoutube, loadInTimeMillis);
                        youTubePlayer.setPlaybackEventListener(new YouTubePlayer.PlaybackEventListener() {
                            @Override
                            public void onPlaying() {
                                //GONE THE FAB BUTTON
                                intent.putExtra("message", FAB_GONE);
                                LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).sendBroadcast(intent);
                            }

                            @Override
                            public void onPaused() {
                                //BACK THE FAB BUTTON
                                intent.putExtra("message", FAB_VISIBLE);
                                LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).sendBroadcast(intent);
                            }

                            @Override
                            public void onStopped() {
                                //BACK THE FAB BUTTON
                                intent.putExtra("message", FAB_VISIBLE);
                                LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).sendBroadcast(intent);
                                //REMOVE THE PLAYER FRAGMENT AND SHOW THUMBNAIL
                                parentFrameLayout.removeView(videoFragment);
                                thumbnail.setVisibility(View.VISIBLE);
                                //PLAY BUTTON
                                parentFrameLayout.findViewById(R.id.h_play_button).setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onBuffering(boolean b) {

                            }

                            @Override
                            public void onSeekTo(int i) {

                            }
                        });
                        youTubePlayer.setPlayerStateChangeListener(new YouTubePlayer.PlayerStateChangeListener() {
                            @Override
                            public void onLoading() {

                            }

                            @Override
                            public void onLoaded(String s) {
                                // Hides the FAB as soon as the video has loaded, before playback
                                // starts.
                                intent.putExtra("message", FAB_GONE);
                                LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).sendBroadcast(intent);
                            }

                            @Override
                            public void onAdStarted() {

                            }

                            @Override
                            public void onVideoStarted() {
                                //GONE THE FAB BUTTON
                                intent.putExtra("message", FAB_GONE);
                                LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).sendBroadcast(intent);

                            }

                            @Override
                            public void onVideoEnded() {
                                //BACK THE FAB BUTTON
                                intent.putExtra("message", FAB_VISIBLE);
                                LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).sendBroadcast(intent);
                            }

                            @Override
                            public void onError(YouTubePlayer.ErrorReason errorReason) {
                                //BACK THE FAB BUTTON
                                intent.putExtra("message", FAB_VISIBLE);
                                LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).sendBroadcast(intent);
                                //REMOVE THE PLAYER FRAGMENT AND SHOW THUMBNAIL
                                parentFrameLayout.removeView(videoFragment);
                                thumbnail.setVisibility(View.VISIBLE);
                                //PLAY BUTTON
                                parentFrameLayout.findViewById(R.id.h_play_button).setVisibility(View.VISIBLE);
                            }
                        });
                    }

                    @Override
                    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult errorReason) {
                        // On failure, a short toast is the only feedback.
                        Toast.makeText(getActivity(), "Problema con youtube", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Called with the player when fullscreen starts and with null when it ends.
     */
    public void setYoutubePlayer(YouTubePlayer youtubePlayer) {
        // to be overriden
    }

    @Override
    public void feedUpdated(FeedItemsProvider feedItemsProvider) {
        loadingView.setVisibility(View.INVISIBLE);
        // A rebuilt list holds only the provider's extras; the fragment's extras go back in front.
        List<FeedItem> feedItems = feedItemsProvider.getFeedItems();
        // containsAll keeps the extras from doubling when the list was not rebuilt: addNewPost
        // inserts into the existing list and notifies, so the extras are still in it.
        if (extraItems != null && !feedItems.containsAll(extraItems)) {
            feedItems.addAll(0, extraItems);
        }
        // The adapter wraps this same list, so notifying it is enough to redraw.
        adapter.notifyDataSetChanged();
        swipeRefreshLayout.setRefreshing(false);
    }

    public void goToTop() {
        // Posted so the selection runs after any pending layout of the list.
        listView.post(new Runnable() {
            @Override
            public void run() {
                listView.setSelection(0);
            }
        });

    }

    public void showSwipeRefresh() {
        // The spinner shows only when the list already has rows; while the full loading view is
        // up, the spinner is turned off.
        if (loadingView.getVisibility() != View.VISIBLE) {
            swipeRefreshLayout.setRefreshing(true);
        } else {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    public void exitFullScreen() {
        // Has no effect if no player has initialized, or if a later click cleared it.
        if (youtubePlayer != null) {
            youtubePlayer.setFullscreen(false);
        }
    }

    /**
     * Returns the text after the last of several YouTube URL markers, up to the next #, & or ?, or
     * null when nothing matches; for watch?v=abc&t=1 the result is abc.
     */
    public static String extractYTId(String ytUrl) {
        String vId = null;
        Pattern pattern = Pattern.compile(
                ".*(?:youtu.be\\/|e\\/|v\\/|u\\/\\w\\/|embed\\/|\\?v=|\\&v=)([^#\\&\\?]*).*");
        Matcher matcher = pattern.matcher(ytUrl);
        if (matcher.matches()){
            vId = matcher.group(1);
        }
        return vId;
    }
}
