/*
 * A blur panel announcing a match: it logs a match event, loads both users' profile pictures,
 * fills a formatted line with the other user's first name, and wires up chat and dismiss buttons.
 * Each button plays a scale animation and posts its runnable on the shared handler after the
 * returned delay, so the chat opens or the panel hides only once the animation ends. Showing and
 * hiding fade the panel container's alpha over 300 ms. The container starts transparent in
 * onViewCreated so that doShow can fade it in.
 */
package com.obroria.jelly.glance;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.R;
import com.obroria.jelly.user.User;
import com.obroria.jelly.user.actions.GoToChatItem;
import com.obroria.jelly.util.ButtonAnimatorUtil;
import com.obroria.jelly.util.NameUtil;
import com.obroria.jelly.util.blur.BlurPanelFragment;
import com.squareup.picasso.Picasso;

public class ItsAMatchFragment extends BlurPanelFragment {

    public static final int SHOW_TRANSITION_DURATION = 300;
    /**
     * Opens a chat with the matched user, then hides the panel.
     */
    private Runnable chatNowRunnable = new Runnable() {
        @Override
        public void run() {
            new GoToChatItem(getActivity(), other).doAction();
            hide();
        }
    };
    private Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };
    /**
     * Set from the "other" parcelable argument in onViewCreated; both runnables read it when they
     * run.
     */
    private User other;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.its_a_match, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //analytics
        Jelly.analyticsTracker().trackEvent("core", "match", null, -1L, null);

        // Set alpha.
        view.findViewById(R.id.panel_container).setAlpha(0);

        // Grab current user, other user.
        User you = User.getCurrentUser();
        // Both the current user and the "other" argument are used below without null checks, so
        // both must be present.
        other = getArguments().getParcelable("other");

        // Set your picture on imageview.
        ImageView myProfileImage = (ImageView) view.findViewById(R.id.its_a_match_your_imageview);
        // A picture is loaded only for a non-empty URL; otherwise the image view is left as it was
        // inflated.
        if (you.getProfileImageURL() != null && !you.getProfileImageURL().isEmpty()) {
            Picasso.with(getActivity())
                    .load(you.getProfileImageURL())
                    .fit()
                    .centerCrop()
                    .into(myProfileImage);
        }

        // Set other's picture on imageview.
        ImageView theirProfileImage = (ImageView) view.findViewById(R.id.its_a_match_other_imageview);

        if (other.getProfileImageURL() != null && !other.getProfileImageURL().isEmpty()) {
            Picasso.with(getActivity())
                    .load(other.getProfileImageURL())
                    .fit()
                    .centerCrop()
                    .into(theirProfileImage);
        }

        // Wire up "chat now" button.
        final View chatNowButton = view.findViewById(R.id.its_a_match_chat_now_button);
        chatNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Jelly.analyticsTracker().trackEvent("chat","chatstarted", "match", -1L,null);
                int delay = ButtonAnimatorUtil.scaleAndBack(chatNowButton, 1.1f);
                // The runnable waits for the animation delay so the button's scale animation plays
                // out before the screen changes.
                Jelly.handler.postDelayed(chatNowRunnable, delay);
            }
        });

        // Wire up "dismiss" button.
        final View dismissButton = view.findViewById(R.id.its_a_match_dismiss_button);
        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int delay = ButtonAnimatorUtil.scaleAndBack(dismissButton, 1.1f);
                Jelly.handler.postDelayed(dismissRunnable, delay);
            }
        });

        // Set text in textview with formatting.
        TextView details = (TextView) view.findViewById(R.id.its_a_match_details_textview);
        // The string resource contains HTML markup; fromHtml turns it into styled text after the
        // first name is filled in.
        details.setText(Html.fromHtml(getActivity()
                .getString(R.string.its_a_match_details, NameUtil.getFirstName(other.getFullName()))));
    }

    @Override
    protected int doHide() {
        // Returns the fade length in ms, or 0 without animating when there is no view.
        if (getView() != null) {
            getView().findViewById(R.id.panel_container).animate()
                    .alpha(0)
                    .setDuration(SHOW_TRANSITION_DURATION);

            return SHOW_TRANSITION_DURATION;
        } else {
            return 0;
        }
    }

    @Override
    protected int doShow() {
        // Unlike doHide, this assumes the view exists.
        getView().findViewById(R.id.panel_container).animate()
                .alpha(1)
                .setDuration(SHOW_TRANSITION_DURATION);

        return SHOW_TRANSITION_DURATION;
    }

    @Override
    protected int doShowBounce() {
        // There is no bounce animation, so the duration returned is 0.
        return 0;
    }
}
