/*
 * Panel fragment that shows a title, a body, an optional second body and up to two buttons, all
 * filled from its arguments. For each text, a resource id under a key ending in "_id" wins over a
 * plain string key. The panel container starts transparent; doShow fades it in and doHide fades it
 * out, each returning the duration so the panel system can wait. A button tap plays a scale
 * animation. After the time it returns, the current panel is hidden when the host is a
 * PanelSwitchingActivity, and the listener gets 0 for dismiss or 1 for accept.
 */
package com.obroria.jelly.util.fragments;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.R;
import com.obroria.jelly.panel.PanelFragment;
import com.obroria.jelly.panel.PanelSwitchingActivity;
import com.obroria.jelly.util.ButtonAnimatorUtil;

public class AlertFragment extends PanelFragment {

    public interface Listener {
        void didSelectButton(int buttonIndex);
    }

    public static final int SHOW_TRANSITION_DURATION = 300;

    /**
     * May be null. It is held only in this field, not in arguments or saved state, so a recreated
     * fragment has no listener until setListener is called again.
     */
    private Listener listener;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        int layoutResId = R.layout.alert;
        // A "layout" argument swaps the layout. When arguments exist, the title, body, second body
        // and accept views are used without null checks, while the dismiss button may be absent.
        if (getArguments() != null && getArguments().containsKey("layout")) {
            layoutResId = getArguments().getInt("layout");
        }
        return inflater.inflate(layoutResId, container, false);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final View panelContainer = getView().findViewById(R.id.panel_container);
        TextView titleTextView = (TextView)view.findViewById(R.id.alert_details_title_textview);
        TextView detailsTextView = (TextView)view.findViewById(R.id.alert_details_body_textview);
        TextView details2TextView = (TextView)view.findViewById(R.id.alert_details_body2_textview);
        final TextView dismissButton = (TextView)view.findViewById(R.id.alert_dismiss_button);
        final TextView acceptButton = (TextView)view.findViewById(R.id.alert_accept_button);

        // The container stays invisible until doShow animates alpha to 1.
        panelContainer.setAlpha(0f);
        if (getArguments() != null) {
            if (getArguments().containsKey("title_id")) {
                titleTextView.setText(getArguments().getInt("title_id"));
            } else if (getArguments().containsKey("title")) {
                titleTextView.setText(getArguments().getString("title"));
            }
            if (getArguments().containsKey("body_id")) {
                detailsTextView.setText(getArguments().getInt("body_id"));
            } else if (getArguments().containsKey("body")) {
                String body = getArguments().getString("body");
                // A body longer than six characters that starts with "<html>" is rendered as HTML
                // after HTML comments are stripped. The (?s) flag lets a comment span lines, so
                // "<html><!--x\ny--><b>Hi</b>" shows a bold "Hi".
                if(body != null && body.length() > 6 && body.substring(0, 6).equals("<html>")){
                    detailsTextView.setText(Html.fromHtml(body.replaceAll("(?s)<!--.*?-->","")), TextView.BufferType.SPANNABLE);
                } else {
                    detailsTextView.setText(body);
                }
            }
            if (getArguments().containsKey("body2_id")) {
                details2TextView.setText(getArguments().getInt("body2_id"));
            } else if (getArguments().containsKey("body2")) {
                details2TextView.setText(getArguments().getString("body2"));
            } else {
                // The second body is hidden when neither of its keys is given.
                details2TextView.setVisibility(View.GONE);
            }
            if (getArguments().containsKey("accept_id")) {
                acceptButton.setText(getArguments().getInt("accept_id"));
            } else if (getArguments().containsKey("accept")) {
                acceptButton.setText(getArguments().getString("accept"));
            } else {
                // Without accept text, the accept button is hidden and only dismiss remains.
                acceptButton.setVisibility(View.GONE);
            }
            if (dismissButton != null) {
                if (getArguments().containsKey("dismiss_id")) {
                    dismissButton.setText(getArguments().getInt("dismiss_id"));
                } else if (getArguments().containsKey("dismiss")) {
                    dismissButton.setText(getArguments().getString("dismiss"));
                } else {
                    // The dismiss button falls back to the OK string when no text is given.
                    dismissButton.setText(R.string.ok);
                }
            }
        }

        if (dismissButton != null) {
            dismissButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The wait is the millisecond value returned by scaleAndBack. Hiding starts
                    // before the listener runs, so the listener sees the panel already on its way
                    // out.
                    Jelly.handler.postDelayed(new Runnable() {
                        public void run() {
                            if (getActivity() instanceof PanelSwitchingActivity) {
                                ((PanelSwitchingActivity) getActivity()).getPanelFragmentSwitcher().hideCurrentPanelFragment();
                            }
                            if (listener != null) {
                                listener.didSelectButton(0);
                            }
                        }
                    }, ButtonAnimatorUtil.scaleAndBack(v, 1.1f));
                }
            });
        }
        if (acceptButton != null) {
            acceptButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Jelly.handler.postDelayed(new Runnable() {
                        public void run() {
                            if (getActivity() instanceof PanelSwitchingActivity) {
                                ((PanelSwitchingActivity) getActivity()).getPanelFragmentSwitcher().hideCurrentPanelFragment();
                            }
                            if (listener != null) {
                                listener.didSelectButton(1);
                            }
                        }
                    }, ButtonAnimatorUtil.scaleAndBack(v, 1.1f));
                }
            });
        }

    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    // Transitions

    @Override
    protected int doShowBounce() {
        // No bounce, so 0 ms.
        return 0;
    }

    @Override
    protected int doShow() {
        View v = getView().findViewById(R.id.panel_container);
        v.animate().alpha(1f).setDuration(SHOW_TRANSITION_DURATION);
        return SHOW_TRANSITION_DURATION;
    }

    @Override
    protected int doHide() {
        // After the view is gone there is nothing to fade, so 0 is returned for no wait.
        if (getView() != null) {
            getView().findViewById(R.id.panel_container).animate().alpha(0f).setDuration(SHOW_TRANSITION_DURATION);
            return SHOW_TRANSITION_DURATION;
        }
        return 0;
    }
}
