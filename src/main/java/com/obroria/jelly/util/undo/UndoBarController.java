/*
 * Controls an undo bar view that holds a message and an undo button, and that carries one
 * Parcelable token at a time. showUndoBar sets the token and starts a 5000 ms timer. If the button
 * is pressed first, the token goes to onUndo; if the timer fires first, the token goes to
 * onHideWithoutUndo. A non-null token is cleared from the bar before its callback runs, so each
 * token reaches a callback at most once through the button, the timer or a replacing showUndoBar.
 * hideUndoBar called directly clears the token without any callback.
 */
package com.obroria.jelly.util.undo;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.obroria.jelly.R;

/**
 * The undo bar: a message with an Undo button, shown for a few seconds after a deletion. Undo
 * hands the token back to onUndo. When the bar hides on its own, or a new bar replaces it, the
 * token goes to onHideWithoutUndo so the action can be carried out.
 */
public class UndoBarController {

    public interface UndoListener {
        void onUndo(Parcelable token);

        void onHideWithoutUndo(Parcelable token);
    }

    private static final int HIDE_DELAY_MILLIS = 5000;
    private static final int FADE_MILLIS = 200;

    private final View barView;
    private final TextView messageView;
    private final UndoListener undoListener;
    private final Handler hideHandler = new Handler(Looper.getMainLooper());

    private CharSequence undoMessage;
    private Parcelable undoToken;

    /**
     * The token is copied before hideUndoBar clears the field, and the listener is called after
     * the bar has started hiding.
     */
    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            Parcelable token = undoToken;
            hideUndoBar(false);
            undoListener.onHideWithoutUndo(token);
        }
    };

    public UndoBarController(View undoBarView, UndoListener undoListener) {
        this.barView = undoBarView;
        this.undoListener = undoListener;
        messageView = (TextView) barView.findViewById(R.id.undobar_message);
        barView.findViewById(R.id.undobar_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same order as the timer: take the token, hide, then call the listener, so onUndo
                // may show a new bar without that bar being cleared afterwards.
                Parcelable token = undoToken;
                hideUndoBar(false);
                undoListener.onUndo(token);
            }
        });
        // Starts the bar hidden and at alpha 0, so the first non-immediate show fades in from
        // fully transparent.
        hideUndoBar(true);
    }

    public void showUndoBar(boolean immediate, CharSequence message, Parcelable undoToken) {
        // A bar still showing is replaced: its action goes ahead.
        if (this.undoToken != null) {
            // The old timer is removed so it cannot later pass the new token to onHideWithoutUndo
            // early.
            hideHandler.removeCallbacks(hideRunnable);
            undoListener.onHideWithoutUndo(this.undoToken);
        }
        this.undoToken = undoToken;
        this.undoMessage = message;
        messageView.setText(undoMessage);

        // Restarts the full delay for the new message, whether or not an old bar was showing.
        hideHandler.removeCallbacks(hideRunnable);
        hideHandler.postDelayed(hideRunnable, HIDE_DELAY_MILLIS);

        barView.setVisibility(View.VISIBLE);
        // Cancelling a running fade-out keeps its end action from running, so the bar it would set
        // to GONE stays visible.
        barView.animate().cancel();
        if (immediate) {
            barView.setAlpha(1);
        } else {
            barView.animate().alpha(1).setDuration(FADE_MILLIS);
        }
    }

    public void hideUndoBar(boolean immediate) {
        hideHandler.removeCallbacks(hideRunnable);
        // Clearing the token here means a later showUndoBar does not report this token again.
        undoToken = null;
        undoMessage = null;
        barView.animate().cancel();
        if (immediate) {
            barView.setVisibility(View.GONE);
            barView.setAlpha(0);
        } else {
            barView.animate().alpha(0).setDuration(FADE_MILLIS).withEndAction(new Runnable() {
                @Override
                public void run() {
                    barView.setVisibility(View.GONE);
                }
            });
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putCharSequence("undo_message", undoMessage);
        outState.putParcelable("undo_token", undoToken);
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            undoMessage = savedInstanceState.getCharSequence("undo_message");
            undoToken = savedInstanceState.getParcelable("undo_token");
            // The restored bar is shown at once with a fresh timer. The token field is nulled
            // first so that showUndoBar does not treat the restored token as a bar being replaced
            // and send it to onHideWithoutUndo.
            if (undoToken != null || !TextUtils.isEmpty(undoMessage)) {
                Parcelable token = undoToken;
                undoToken = null;
                showUndoBar(true, undoMessage, token);
            }
        }
    }
}
