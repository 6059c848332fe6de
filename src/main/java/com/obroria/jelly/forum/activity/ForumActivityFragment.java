/*
 * Shows a user's forum activity in a list. The history comes from the arguments, else from saved
 * state, else from a background fetch by user id. A fetched history is handed to the adapter and
 * kept in a field, so that onSaveInstanceState can store it under the same key.
 */
package com.obroria.jelly.forum.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.obroria.jelly.R;
import com.obroria.jelly.topbar.ActionBarController;
import com.obroria.jelly.topbar.ActionBarControllerProvider;
import com.obroria.wiire.core.util.AsyncTaskResult;

/**
 * Fragment for recent activity
 */
public class ForumActivityFragment extends Fragment {

    ForumActivityHistory forumActivityHistory;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.forum_activity_history, container, false);
    }

    @Override
    public void onViewCreated(View contentView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(contentView, savedInstanceState);

        // Only activities that provide an action bar controller get the full action bar.
        if (getActivity() instanceof ActionBarControllerProvider) {
            ((ActionBarControllerProvider)getActivity()).getActionBarController()
                    .setState(ActionBarController.State.Full);
        }

        if (forumActivityHistory == null) {
            // getArguments must be non-null; is_current_user and user_id are also read from it.
            forumActivityHistory = getArguments().getParcelable("forum_activity");
        }
        // Saved state is consulted only when the arguments carry no history.
        if (forumActivityHistory == null && savedInstanceState != null && savedInstanceState.containsKey("forum_activity")) {
            forumActivityHistory = savedInstanceState.getParcelable("forum_activity");
        }

        boolean isCurrentUser = getArguments().getBoolean("is_current_user");
        final String userId = getArguments().getString("user_id");

        ListView listView = (ListView) contentView.findViewById(R.id.forum_activity_history_listview);
        // While a fetch is pending the adapter starts with a null history, so it shows the
        // empty-state row until setForumActivityHistory runs.
        final ForumActivityAdapter adapter = new ForumActivityAdapter(forumActivityHistory, isCurrentUser);
        listView.setAdapter(adapter);

        // Retrieve recent activity if needed
        if (forumActivityHistory == null) {
            // The listener is called from onPostExecute, so it runs on the main thread.
            new ForumActivityHistoryFetcher().fetch(userId, new AsyncTaskResult.Listener<ForumActivityHistory>() {
                @Override
                public void asyncTaskDone(AsyncTaskResult<ForumActivityHistory> result) {
                    try {
                        forumActivityHistory = result.getResult();
                        // Any exception from reading the result or updating the adapter is
                        // printed, and the list stays as it was.
                        adapter.setForumActivityHistory(forumActivityHistory);
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // If no fetch has finished, null is stored, so the restored fragment fetches again.
        outState.putParcelable("forum_activity", forumActivityHistory);
    }

}
