// Stands in for Rate Me's RateMeDialog (com.androidsx.rateme), which no registry serves: only the
// members the app calls, written from those calls.
package com.androidsx.rateme;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

/**
 * Asks for a star rating. A high one (4 or 5 stars) opens the app's Google Play page; a low one
 * asks for feedback by email when an address is set. The header's share button shares the app's
 * link, its cross closes the dialog. Each ending is reported to the OnRatingListener.
 */
public class RateMeDialog extends DialogFragment {

    private static final float HIGH_RATING = 4f;
    private static final String PACKAGE = "package", APP_NAME = "app-name", EMAIL = "email",
            LISTENER = "listener", HEADER_COLOR = "header-color", BODY_COLOR = "body-color",
            TEXT_COLOR = "text-color", BUTTON_COLOR = "button-color", BUTTON_PRESSED_COLOR = "button-pressed-color";

    public static class Builder {
        private final Bundle args = new Bundle();

        public Builder(String appPackageName, String appName) {
            args.putString(PACKAGE, appPackageName);
            args.putString(APP_NAME, appName);
            args.putInt(HEADER_COLOR, Color.DKGRAY);
            args.putInt(BODY_COLOR, Color.WHITE);
            args.putInt(TEXT_COLOR, Color.BLACK);
            args.putInt(BUTTON_COLOR, Color.GRAY);
            args.putInt(BUTTON_PRESSED_COLOR, Color.DKGRAY);
        }

        public Builder setHeaderBackgroundColor(int color) {
            args.putInt(HEADER_COLOR, color);
            return this;
        }

        public Builder setBodyBackgroundColor(int color) {
            args.putInt(BODY_COLOR, color);
            return this;
        }

        public Builder setBodyTextColor(int color) {
            args.putInt(TEXT_COLOR, color);
            return this;
        }

        public Builder setRateButtonBackgroundColor(int color) {
            args.putInt(BUTTON_COLOR, color);
            return this;
        }

        public Builder setRateButtonPressedBackgroundColor(int color) {
            args.putInt(BUTTON_PRESSED_COLOR, color);
            return this;
        }

        /** A low rating then offers to write feedback to this address. */
        public Builder enableFeedbackByEmail(String email) {
            args.putString(EMAIL, email);
            return this;
        }

        public Builder setOnRatingListener(OnRatingListener listener) {
            args.putParcelable(LISTENER, listener);
            return this;
        }

        public RateMeDialog build() {
            RateMeDialog dialog = new RateMeDialog();
            dialog.setArguments(args);
            return dialog;
        }
    }

    private LinearLayout body;
    private RatingBar ratingBar;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle args = getArguments();
        final String appName = args.getString(APP_NAME);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        // Only the cross ends the dialog, so every ending reaches the listener.
        setCancelable(false);

        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);

        LinearLayout header = new LinearLayout(getActivity());
        header.setGravity(Gravity.CENTER_VERTICAL);
        header.setBackgroundColor(args.getInt(HEADER_COLOR));
        header.setPadding(pad, pad / 2, pad / 2, pad / 2);
        TextView title = new TextView(getActivity());
        title.setText(appName);
        title.setTextColor(args.getInt(TEXT_COLOR));
        title.setTextSize(18);
        header.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button share = new Button(getActivity());
        share.setText("Share");
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent send = new Intent(Intent.ACTION_SEND);
                send.setType("text/plain");
                send.putExtra(Intent.EXTRA_SUBJECT, appName);
                send.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + args.getString(PACKAGE));
                startActivity(Intent.createChooser(send, "Share " + appName));
                finish(OnRatingListener.RatingAction.SHARED_APP);
            }
        });
        header.addView(share);
        Button close = new Button(getActivity());
        close.setText("\u2715");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish(OnRatingListener.RatingAction.DISMISSED_WITH_CROSS);
            }
        });
        header.addView(close);
        root.addView(header);

        body = new LinearLayout(getActivity());
        body.setOrientation(LinearLayout.VERTICAL);
        body.setGravity(Gravity.CENTER_HORIZONTAL);
        body.setBackgroundColor(args.getInt(BODY_COLOR));
        body.setPadding(pad, pad, pad, pad);
        body.addView(text("How would you rate " + appName + "?"));
        ratingBar = new RatingBar(getActivity());
        ratingBar.setNumStars(5);
        ratingBar.setStepSize(1);
        body.addView(ratingBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        final Button rate = new Button(getActivity());
        rate.setText("Rate");
        rate.setTextColor(Color.WHITE);
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(args.getInt(BUTTON_PRESSED_COLOR)));
        background.addState(new int[]{}, new ColorDrawable(args.getInt(BUTTON_COLOR)));
        rate.setBackground(background);
        rate.setEnabled(false);
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar bar, float rating, boolean fromUser) {
                rate.setEnabled(rating > 0);
            }
        });
        rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ratingBar.getRating() >= HIGH_RATING) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + args.getString(PACKAGE))));
                    finish(OnRatingListener.RatingAction.HIGH_RATING_WENT_TO_GOOGLE_PLAY);
                } else if (args.getString(EMAIL) != null) {
                    askForFeedback(args);
                } else {
                    finish(OnRatingListener.RatingAction.LOW_RATING);
                }
            }
        });
        body.addView(rate, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(body);

        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        return dialog;
    }

    /** After a low rating: write to the feedback address, or not. */
    private void askForFeedback(final Bundle args) {
        body.removeAllViews();
        body.addView(text("Sorry to hear that. Would you tell us what we could do better?"));
        Button yes = new Button(getActivity());
        yes.setText("Write feedback");
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", args.getString(EMAIL), null));
                mail.putExtra(Intent.EXTRA_SUBJECT, args.getString(APP_NAME) + " feedback");
                startActivity(Intent.createChooser(mail, "Send feedback"));
                finish(OnRatingListener.RatingAction.LOW_RATING_GAVE_FEEDBACK);
            }
        });
        body.addView(yes);
        Button no = new Button(getActivity());
        no.setText("No, thanks");
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish(OnRatingListener.RatingAction.LOW_RATING_REFUSED_TO_GIVE_FEEDBACK);
            }
        });
        body.addView(no);
    }

    private TextView text(String s) {
        TextView view = new TextView(getActivity());
        view.setText(s);
        view.setTextColor(getArguments().getInt(TEXT_COLOR));
        view.setGravity(Gravity.CENTER_HORIZONTAL);
        return view;
    }

    private void finish(OnRatingListener.RatingAction action) {
        dismiss();
        OnRatingListener listener = getArguments().getParcelable(LISTENER);
        if (listener != null) {
            listener.onRating(action, ratingBar.getRating());
        }
    }
}
