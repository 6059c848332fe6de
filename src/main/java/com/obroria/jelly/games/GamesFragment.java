/*
 * Shows the games screen: it inflates the layout, records a page view, sets the action bar to full
 * when the activity provides one, and starts a GamesFetcherTask with the URL from app config. A
 * loading view stays visible until the fetch completes. The grid is then shown with a
 * GamesGridAdapter over the fetched games, which may be empty after a failure.
 */
package com.obroria.jelly.games;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.R;
import com.obroria.jelly.topbar.ActionBarController;
import com.obroria.jelly.topbar.ActionBarControllerProvider;

import java.util.ArrayList;

import org.json.JSONObject;

public class GamesFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.games, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Jelly.analyticsTracker().trackPageView("games");
        // Only activities that implement the provider get their action bar switched.
        if (getActivity() instanceof ActionBarControllerProvider) {
            ((ActionBarControllerProvider) getActivity()).getActionBarController().setState(ActionBarController.State.Full);
        }

        final GridView gridView = (GridView) view.findViewById(R.id.games_gridview);
        final View loadingView = view.findViewById(R.id.games_loading_view);

        loadingView.setVisibility(View.VISIBLE);
        gridView.setVisibility(View.GONE);

        JSONObject config = Jelly.config().getJSON();
        // Falls back to a built-in address when the config has no games_url.
        String gamesUrl = config.optString("games_url", "https://files.games-host.example/games.json");

        GamesFetcherTask gamesFetcherTask = new GamesFetcherTask(gamesUrl, new GamesFetcherTask.Listener() {
            @Override
            public void didFetchGames(ArrayList<Game> games) {
                loadingView.setVisibility(View.GONE);
                gridView.setVisibility(View.VISIBLE);

                // Runs on the main thread after the fetch, so changing views here is allowed.
                gridView.setAdapter(new GamesGridAdapter(getActivity(), games));
            }
        });
        gamesFetcherTask.execute();
    }
}
