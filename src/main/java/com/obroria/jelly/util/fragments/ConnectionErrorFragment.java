/*
 * Shows a connection-error screen with a retry button. When the server reports downtime, it swaps
 * in downtime text and can keep the retry button disabled for a set number of seconds. Settings
 * are read from saved state and then from arguments, which overwrite them when present;
 * onSaveInstanceState writes the same keys back. Downtime data that was not restored is fetched
 * asynchronously and applied when it arrives, otherwise it is applied at once. Retry runs after
 * the press animation and either re-runs the user status check or clears the back stack and shows
 * a new glance pager or browse fragment.
 */
package com.obroria.jelly.util.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.R;
import com.obroria.jelly.browse.BrowseFragment;
import com.obroria.jelly.content.ContentSwitcherActivity;
import com.obroria.jelly.glance.GlancePagerFragment;
import com.obroria.jelly.request.DowntimeData;
import com.obroria.jelly.request.DowntimeFetcher;
import com.obroria.jelly.topbar.ActionBarController;
import com.obroria.jelly.topbar.ActionBarControllerProvider;
import com.obroria.jelly.user.UserStatusCheck;
import com.obroria.jelly.util.ButtonAnimatorUtil;
import com.obroria.wiire.core.util.AsyncTaskResult;

public class ConnectionErrorFragment extends Fragment {

    /**
     * Chooses what retry rebuilds. Browse, Views and Hotlist all open a BrowseFragment, differing
     * only in its "fetcher_key".
     */
    public enum RetryAction {
        Login,
        GlancePager,
        Browse,
        Views,
        Hotlist
    }




    private Boolean hasArguments = false;
    private boolean hideTopBarButtons;
    private RetryAction retryAction;

    /**
     * Parcelable so it can be saved. The object is mutated when the retry wait ends, so the saved
     * copy then holds zero seconds.
     */
    private DowntimeData downtimeData;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.something_is_wrong, container, false);

        return view;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Arguments are applied after saved state, so their values win. Downtime data from
        // arguments replaces the saved data only when that key exists, so data fetched earlier
        // survives recreation.
        if (savedInstanceState != null) {
            hideTopBarButtons = savedInstanceState.getBoolean("hide_topbar_buttons");
            retryAction = (RetryAction)savedInstanceState.getSerializable("retry_action");
            if (savedInstanceState.containsKey("downtime_data"))
                downtimeData = (DowntimeData)savedInstanceState.getParcelable("downtime_data");
        }

        if (getArguments() != null) {
            hasArguments = true;

            hideTopBarButtons = getArguments().getBoolean("hide_topbar_buttons");
            // A missing "retry_action" gives null, and then retry matches no branch and does
            // nothing.
            retryAction = (RetryAction)getArguments().getSerializable("retry_action");
            if (getArguments().containsKey("downtime_data"))
                downtimeData = (DowntimeData)getArguments().getParcelable("downtime_data");
        }

        ((ActionBarControllerProvider)getActivity()).getActionBarController().setState(hideTopBarButtons ? ActionBarController.State.BackgroundAndLogoOnly : ActionBarController.State.ButtonsOnly);

        final ImageView iconImageView = (ImageView) view.findViewById(R.id.something_is_wrong_icon_imageview);
        final TextView titleTextView = (TextView) view.findViewById(R.id.something_is_wrong_title_textview);
        final TextView detailsTextView = (TextView) view.findViewById(R.id.something_is_wrong_details_textview);
        final TextView actionButton =  (TextView) view.findViewById(R.id.something_is_wrong_action_button);

        // These defaults stay unless downtime data replaces them.
        titleTextView.setText(R.string.exception_connection_error);
        detailsTextView.setText(R.string.exception_connection_error_suggestion);
        actionButton.setText(R.string.retry);
        actionButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Jelly.handler.postDelayed(new Runnable() {
                    public void run() {
                        if (retryAction == RetryAction.Login) {
                            new UserStatusCheck(getActivity()).doUserStatusCheck(true);
                        } else if (retryAction == RetryAction.GlancePager) {
                            // When the host is not a ContentSwitcherActivity, retry does nothing.
                            if (getActivity() instanceof ContentSwitcherActivity) {
                                ((ContentSwitcherActivity) getActivity()).getContentFragmentSwitcher().contentFragmentSwitcherClearBackStack();
                                ((ContentSwitcherActivity) getActivity()).getContentFragmentSwitcher().contentFragmentSwitcherShowFragment(new GlancePagerFragment(), false, "glance-pager-menu");
                            }
                        } else if (retryAction == RetryAction.Browse || retryAction == RetryAction.Views || retryAction == RetryAction.Hotlist) {
                            if (getActivity() instanceof ContentSwitcherActivity) {
                                ((ContentSwitcherActivity) getActivity()).getContentFragmentSwitcher().contentFragmentSwitcherClearBackStack();
                                BrowseFragment browseFragment = new BrowseFragment();

                                Bundle browseFragmentParams = new Bundle();
                                // For example, Hotlist yields fetcher_key "hotlist" and Browse
                                // yields "browse".
                                if(retryAction == RetryAction.Views) {
                                    browseFragmentParams.putString("fetcher_key", "views");
                                } else if(retryAction == RetryAction.Hotlist) {
                                    browseFragmentParams.putString("fetcher_key", "hotlist");
                                } else if(retryAction == RetryAction.Browse) {
                                    browseFragmentParams.putString("fetcher_key", "browse");
                                }
                                browseFragment.setArguments(browseFragmentParams);
                                ((ContentSwitcherActivity) getActivity()).getContentFragmentSwitcher().contentFragmentSwitcherShowFragment(browseFragment, false, "browse-menu");
                            }
                        }
                    }
                }, ButtonAnimatorUtil.scaleAndBack(actionButton, 1.1f));
            }
        });
        // Fetching happens only when no data was restored, so recreation with saved data makes no
        // new request.
        if(downtimeData==null) {
            DowntimeFetcher downtimeFetcher = new DowntimeFetcher(getActivity(), new AsyncTaskResult.Listener<DowntimeData>() {

                @Override
                public void asyncTaskDone(AsyncTaskResult<DowntimeData> result) {
                    // Any exception from reading or applying the result is printed, and the screen
                    // keeps the connection-error texts.
                    try {
                        downtimeData = result.getResult();
                        if (downtimeData != null) {
                            adaptForDowntime(downtimeData, iconImageView, titleTextView, detailsTextView, actionButton);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            downtimeFetcher.fetchDowntimeDataAsync();
        } else {
            adaptForDowntime(downtimeData, iconImageView, titleTextView, detailsTextView, actionButton);
        }
    }

    /**
     * Acts only when isDowntime is set; otherwise the connection-error content stays. For example,
     * details "Maintenance" with 15 minutes gives "Maintenance, please retry in : 15 min".
     */
    private void adaptForDowntime(final DowntimeData downtimeData, ImageView iconImageView, TextView titleTextView, TextView detailsTextView, final View actionButton) {
        if(downtimeData.isDowntime) {
            int minutes = DowntimeData.getLastDowntimeMinutes(getActivity());
            iconImageView.setImageResource(R.drawable.hat);
            titleTextView.setText(downtimeData.title);
            detailsTextView.setText(downtimeData.details + ", please retry in : " + minutes + " min");
            // When retry is not allowed, the button is hidden entirely.
            actionButton.setVisibility(downtimeData.isRetryActionAllowed ? View.VISIBLE : View.GONE);
            // With a wait of, say, 30 seconds, the button sits at 25% alpha and disabled for 30000
            // ms, then is enabled and fades to full over 300 ms.
            if(downtimeData.isRetryActionAllowed && downtimeData.secondsForRetry > 0) {
                actionButton.setAlpha(0.25f);
                actionButton.setEnabled(false);
                Jelly.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Zeroing the wait means that saved and restored data will not disable the
                        // button again.
                        downtimeData.secondsForRetry = 0;
                        actionButton.setEnabled(true);
                        actionButton.animate().alpha(1f).setDuration(300);
                    }
                }, downtimeData.secondsForRetry * 1000);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Uses the same keys that onViewCreated reads.
        outState.putBoolean("hide_topbar_buttons", hideTopBarButtons);
        outState.putSerializable("retry_action", retryAction);
        if (downtimeData != null)
            outState.putParcelable("downtime_data", downtimeData);
    }
}
