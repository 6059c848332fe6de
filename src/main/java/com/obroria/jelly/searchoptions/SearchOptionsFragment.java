/*
 * Shows the search-options panel that drops from the top of the screen, first as a half-height
 * summary of the first four option items and then, on request, as a full-screen list of every
 * item. onViewCreated parks the panel above the screen and wires the expand, go and close buttons.
 * The doShow, doShowBounce and doHide overrides slide or fade the panel and return the length in
 * milliseconds of the animation each starts; doHide returns 0 when it animates nothing.
 * goFullscreen fades the knob and expand button, hands the clip and background changes to
 * SearchOptionsLayout and SearchOptionsBackground, and appends the remaining items to the same
 * adapter.
 */
package com.obroria.jelly.searchoptions;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ListView;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.R;
import com.obroria.jelly.panel.PanelFragment;
import com.obroria.jelly.panel.PanelKnob;
import com.obroria.jelly.searchoptions.items.SearchOptionsItem;

public class SearchOptionsFragment extends PanelFragment {

    /**
     * Number of items the half-height panel lists; goFullscreen appends only the items past this
     * count, so both loops must use the same value.
     */
    private final static int NUM_HALF_SCREEN_ITEMS = 4;

    private SearchOptionsListAdapter listAdapter;

    /**
     * Set by doShow and cleared by doHide, so a second hide in a row does nothing and returns 0.
     */
    private boolean isVisible;
    /**
     * Only ever set to true; saved in onSaveInstanceState and read back in onViewCreated to
     * restore the full-screen layout without animation.
     */
    private boolean isFullScreen;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.search_options, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Jelly.analyticsTracker().trackPageView("lookingfor");

        // measure the panel container
        View panelContainer = view.findViewById(R.id.panel_container);
        // measure(0, 0) passes UNSPECIFIED specs, so the measured height is the panel's natural
        // height before layout; translating by its negative starts it fully above the top edge,
        // and doShow later slides it to 0.
        panelContainer.measure(0, 0);
        panelContainer.setTranslationY(-panelContainer.getMeasuredHeight());

        // set the knob to be at the top
        knob.setSide(PanelKnob.Side.Top);

        // expand button
        View expandButton = view.findViewById(R.id.search_options_expand_button);
        expandButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goFullscreen(true);
            }
        });

        // go button and close button
        View goButton = view.findViewById(R.id.search_options_top_go_button);
        View closeButton = view.findViewById(R.id.search_options_top_close_button);

        // Go and close both leave through the back action; only go reports option changes back to
        // the activity, and only close hides the soft keyboard first.
        goButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();

                Jelly.searchOptions().checkReportChangesBackToActivity(getActivity());
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SearchOptions.hideSoftKeyboard(getActivity());
                getActivity().onBackPressed();
            }
        });

        // list view
        ListView summaryListView = (ListView)view.findViewById(R.id.search_options_list_view);
        listAdapter = new SearchOptionsListAdapter(getActivity());
        // Counts down from four: after the fourth item --num reaches 0 and the loop stops, so with
        // ten items only items 0 to 3 are added here, and with fewer than four all are added.
        int num = NUM_HALF_SCREEN_ITEMS;
        for (SearchOptionsItem item : Jelly.searchOptions().getItems()) {
            listAdapter.addItem(item);

            if (--num == 0) {
                break;
            }
        }
        summaryListView.setAdapter(listAdapter);

        // Full screen is restored when either the saved state or the fragment arguments hold
        // is_fullscreen as true, and it is applied without animation so the panel appears already
        // expanded.
        if ((savedInstanceState != null && savedInstanceState.containsKey("is_fullscreen") && savedInstanceState.getBoolean("is_fullscreen")) ||
                getArguments() != null && getArguments().containsKey("is_fullscreen") && getArguments().getBoolean("is_fullscreen")) {
            goFullscreen(false);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean("is_fullscreen", isFullScreen);
    }

    private void goFullscreen(boolean animated) {
        isFullScreen = true;
        Jelly.analyticsTracker().trackPageView("lookingforfullscreen");

        if (animated) {
            knob.animate().alpha(0).setDuration(150);
        } else {
            knob.setAlpha(0);
        }
        knob.setEnabled(false);

        View knobIcon = getView().findViewById(R.id.search_options_knob_icon);
        View expandButton = getView().findViewById(R.id.search_options_expand_button);
        View goButton = getView().findViewById(R.id.search_options_top_go_button);
        if (animated) {
            knobIcon.animate().alpha(0).setDuration(150);
            expandButton.animate().alpha(0).setDuration(150);
        } else {
            knobIcon.setAlpha(0);
            expandButton.setAlpha(0);
        }
        // The expand button is also made unclickable, because goFullscreen appends the extra items
        // on every call and a second tap would add them again.
        expandButton.setClickable(false);

        // Clears the touch listener the dismiss view was given, so touches on it no longer reach
        // that listener once the panel is full screen.
        getView().findViewById(R.id.panel_dismiss_view).setOnTouchListener(null);

        ((SearchOptionsBackground)getView().findViewById(R.id.blur_view)).goBlack(animated);
        ((SearchOptionsLayout)getView().findViewById(R.id.panel_container)).goFullscreen(animated);

        // Skips the four items already shown: --num goes 3, 2, 1, 0 for them and turns negative
        // from the fifth on, so with ten items, items 4 to 9 are appended after the first four.
        int num = NUM_HALF_SCREEN_ITEMS;
        for (SearchOptionsItem item : Jelly.searchOptions().getItems()) {
            if (--num < 0) {
                listAdapter.addItem(item);
            }
        }

        listAdapter.notifyDataSetChanged();
    }

    @Override
    protected int doHide() {
        // The action bar is shown again before either early return, so it comes back even when the
        // panel was not visible or its view is gone.
        AppCompatActivity activity = (AppCompatActivity)getActivity();
        if (activity != null) {
            activity.getSupportActionBar().show();
        }

        if (!isVisible) {
            return 0;
        }
        isVisible = false;

        if (getView() == null) {
            return 0;
        }

        View panelContainer = getView().findViewById(R.id.panel_container);

        // A full-screen panel fades out in place; a half one slides up by its current height, back
        // to where onViewCreated placed it.
        if (isFullScreen) {
            panelContainer.animate().alpha(0).setDuration(300);
        } else {
            panelContainer.animate().translationY(-panelContainer.getHeight()).setDuration(300);
        }

        return 300;
    }

    @Override
    protected int doShowBounce() {
        AppCompatActivity activity = (AppCompatActivity)getActivity();
        if (activity != null) {
            activity.getSupportActionBar().hide();
        }

        View panelContainer = getView().findViewById(R.id.panel_container);

        // Moves the panel past its resting place by the bounce dimension; SearchOptionsLayout
        // starts its clip that same amount above its top edge.
        panelContainer.animate()
                .translationY(getResources().getDimensionPixelSize(R.dimen.panel_overlay_bounce))
                .setInterpolator(new DecelerateInterpolator())
                .setDuration(300);

        return 300;
    }

    @Override
    protected int doShow() {
        isVisible = true;

        AppCompatActivity activity = (AppCompatActivity)getActivity();
        if (activity != null) {
            activity.getSupportActionBar().hide();
        }

        View panelContainer = getView().findViewById(R.id.panel_container);
        // Slides back to translation 0, the resting position, over the same 200 ms the method
        // returns.
        panelContainer.animate()
                .translationY(0)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .setDuration(200);

        return 200;
    }
}
