/*
 * Adapts a list of games into grid cells showing a rounded thumbnail, a title and a five-star
 * rating. getView reuses recycled cells, so every bind resets the placeholder, stars and click
 * listeners for the current game. Tapping the title or thumbnail logs a play event and opens a
 * GameFragment with the game's URL through the activity's content switcher. This happens only when
 * the activity is a ContentSwitcherActivity.
 */
package com.obroria.jelly.games;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.R;
import com.obroria.jelly.content.ContentSwitcherActivity;
import com.obroria.jelly.util.RoundedTransformation;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class GamesGridAdapter extends BaseAdapter {

    private ArrayList<Game> games;
    private Activity activity;

    public GamesGridAdapter(Activity activity, ArrayList<Game> games) {
        this.activity = activity;
        this.games = games;
    }

    @Override
    public int getCount() {
        return games.size();
    }

    @Override
    public Object getItem(int i) {
        return games.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Positions double as ids, so an id names a game only while the list stays unchanged.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        View view = convertView;

        // A recycled convertView is reused as is; only a null one is inflated fresh.
        if (view == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
            view = layoutInflater.inflate(R.layout.game_item, viewGroup, false);
        }

        final Game game = games.get(i);

        final View thumbnailPlaceholderView = view.findViewById(R.id.game_thumbnail_placeholder);
        ImageView thumbnailImageView = (ImageView) view.findViewById(R.id.game_thumbnail_imageview);
        TextView titleTextView = (TextView) view.findViewById(R.id.game_title_textview);
        ImageView[] stars = getStarsFromView(view);

        int pictureRadius = viewGroup.getContext().getResources().getDimensionPixelSize(R.dimen.games_thumb_radius);

        // Reset on every bind, since a recycled cell may carry the previous game's hidden
        // placeholder; it stays until the new thumbnail loads.
        thumbnailPlaceholderView.setVisibility(View.VISIBLE);

        Picasso.with(viewGroup.getContext())
                .load(game.getThumbUrl())
                .transform(new RoundedTransformation(pictureRadius, 0))
                .into(thumbnailImageView, new Callback() {
                    @Override
                    public void onSuccess() {
                        // On error nothing changes, so the placeholder stays visible.
                        thumbnailPlaceholderView.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onError() {
                        // nothing to do here
                    }
                });

        titleTextView.setText(game.getTitle());

        // Each star compares the rating with its position: for 3.5, indexes 0 to 2 are filled (3.5
        // >= 1, 2 and 3), index 3 is half (3.5 < 4 but 3.5 > 3) and index 4 is empty. A rating
        // above 5 fills all five; 0 or below fills none.
        for (int starIndex = 0; starIndex < stars.length; starIndex++) {
            int drawableResource;

            if (game.getStars() >= starIndex + 1) {
                drawableResource = R.drawable.filled_star;
            } else if (game.getStars() > starIndex) {
                drawableResource = R.drawable.half_star;
            } else {
                drawableResource = R.drawable.non_filled_star;
            }

            stars[starIndex].setImageResource(drawableResource);
        }

        View.OnClickListener playClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With any other activity the tap does nothing, though the listener is still set.
                if (activity instanceof ContentSwitcherActivity) {
                    Jelly.analyticsTracker().trackEvent("game", "play", game.getTitle(), -1L, null);

                    GameFragment gameFragment = new GameFragment();
                    Bundle arguments = new Bundle();
                    arguments.putString("url", game.getUrl());
                    gameFragment.setArguments(arguments);

                    ((ContentSwitcherActivity) activity).getContentFragmentSwitcher().contentFragmentSwitcherShowFragment(gameFragment, true, "games-menu");
                }
            }
        };

        titleTextView.setOnClickListener(playClickListener);
        thumbnailImageView.setOnClickListener(playClickListener);

        return view;
    }

    /**
     * Assumes the game_item layout holds all five star views; array order matches rating
     * positions.
     */
    private ImageView[] getStarsFromView(View view) {
        ImageView[] stars = new ImageView[5];

        stars[0] = (ImageView) view.findViewById(R.id.game_star_1);
        stars[1] = (ImageView) view.findViewById(R.id.game_star_2);
        stars[2] = (ImageView) view.findViewById(R.id.game_star_3);
        stars[3] = (ImageView) view.findViewById(R.id.game_star_4);
        stars[4] = (ImageView) view.findViewById(R.id.game_star_5);

        return stars;
    }
}
