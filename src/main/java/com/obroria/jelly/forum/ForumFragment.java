/*
 * Shows the list of forum topics and opens a topic screen when one is tapped. Topics are fetched
 * once per fragment instance and kept in the topics field, so a recreated view is filled straight
 * from memory through adaptToTopics. The first onViewCreated also starts a fetch of the user's
 * owned forum items and passes the result to the app-wide forum notifications publisher.
 */
package com.obroria.jelly.forum;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.R;
import com.obroria.jelly.content.ContentFragmentSwitcher;
import com.obroria.jelly.content.ContentSwitcherActivity;
import com.obroria.jelly.forum.activity.ForumNotificationsConsumer;
import com.obroria.jelly.forum.activity.ForumOwnedItemsFetcher;
import com.obroria.jelly.forum.activity.items.NotificationItem;
import com.obroria.jelly.topbar.ActionBarController;
import com.obroria.jelly.topbar.ActionBarControllerProvider;
import com.obroria.wiire.core.util.AsyncTaskResult;

import java.util.ArrayList;
import java.util.List;

public class ForumFragment extends Fragment {

    /**
     * Null until the first fetch returns; kept across view recreation for as long as this fragment
     * instance lives.
     */
    private List<ForumTopic> topics;
    /**
     * Makes the owned-items fetch start only once per fragment instance, even when the view is
     * created again.
     */
    private boolean hasFetchedOwnedItems;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Resizes the activity window for the soft keyboard instead of letting the keyboard cover
        // content.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        return inflater.inflate(R.layout.forum, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getActivity() instanceof ActionBarControllerProvider) {
            ((ActionBarControllerProvider) getActivity()).getActionBarController().setState(ActionBarController.State.Full, true, false, true, false);
        }

        final ListView topicsList = (ListView) view.findViewById(R.id.forum_topics_listview);
        if (topics == null)
            new ForumTopicsFetcher(view.getContext(), new ForumTopicsFetcher.Listener() {
                @Override
                public void didFetchForumTopics(List<ForumTopic> fetchedTopics) {
                    topics = fetchedTopics;
                    adaptToTopics();
                }
            }).fetch();
        else
            adaptToTopics();
        topicsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Opening a topic needs a ContentSwitcherActivity host; under any other host, taps
                // do nothing. The tapped topic is passed as a Parcelable under "topic".
                if (getActivity() instanceof ContentSwitcherActivity) {
                    ContentFragmentSwitcher contentFragmentSwitcher = ((ContentSwitcherActivity) getActivity()).getContentFragmentSwitcher();
                    Fragment forumTopicFrag = new ForumTopicFragment();
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("topic", (Parcelable) topics.get(i));
                    forumTopicFrag.setArguments(bundle);
                    contentFragmentSwitcher.contentFragmentSwitcherShowFragment(forumTopicFrag, true, "");
                }
            }
        });

        if (!hasFetchedOwnedItems) {
            hasFetchedOwnedItems = true;
            new ForumOwnedItemsFetcher().fetch(new ForumNotificationsConsumer(getActivity()), new AsyncTaskResult.Listener<ArrayList<NotificationItem>>() {
                @Override
                public void asyncTaskDone(AsyncTaskResult<ArrayList<NotificationItem>> taskResult) {
                    // Failures surfaced by getResult are ignored, leaving the publisher's contents
                    // as they were.
                    try {
                        ArrayList<NotificationItem> ownedItems = taskResult.getResult();
                        Jelly.forumNotificationsPublisher().replaceAll(ownedItems);
                    }
                    catch (Exception ignored) {}
                }
            });
        }
    }

    /**
     * Does nothing when the view is gone, for example when the fetch finished after the view was
     * destroyed; the topics stay stored for the next view. Otherwise it hides the loading view and
     * reuses an existing ForumTopicsAdapter rather than replacing it.
     */
    private void adaptToTopics() {
        View view = getView();
        if (view != null) {
            ListView topicsList = (ListView) view.findViewById(R.id.forum_topics_listview);
            view.findViewById(R.id.forum_topics_loadingview).setVisibility(View.INVISIBLE);
            if (topicsList.getAdapter() instanceof ForumTopicsAdapter)
                ((ForumTopicsAdapter) topicsList.getAdapter()).setTopics(topics);
            else
                topicsList.setAdapter(new ForumTopicsAdapter(topics));
        }
    }
}
