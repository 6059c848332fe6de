/*
 * Drives the notifications button: it finds the icon, count and plus views inside the inflated
 * button, opens HistoryActivity on tap, and redraws the badge whenever the shared publisher
 * notifies. Registration happens in the constructor and again on each attach, and is removed on
 * detach. Observable ignores a second add of the same observer, so re-attaching does not double
 * the updates. The badge shows at most 9 plus a "+" marker for larger counts.
 */
package com.obroria.hurly.core.history;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obroria.hurly.core.Hurly;
import com.obroria.hurly.core.R;

import java.util.Observable;
import java.util.Observer;

/**
 * Keeps the notifications button badge in step with the publisher's pending count. The publisher
 * keeps a reference to each controller while its button is attached to a window.
 */
public class NotificationsButtonController implements Observer {
    /**
     * These stay null until adaptButton runs; update() returns early while any of them is missing.
     */
    TextView textView;
    View plusView;
    ImageView iconView;

    public NotificationsButtonController() {
        Hurly.notificationsPublisher.addObserver(this);
    }

    public void adaptButton(final View view) {
        iconView = (ImageView) view.findViewById(R.id.h_notifications_button_icon_view);
        plusView = view.findViewById(R.id.h_notifications_button_plus_textview);
        textView = (TextView) view.findViewById(R.id.h_notifications_button_textview);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = view.getContext();

                Intent intent = new Intent(context, HistoryActivity.class);

                // The user id is read from the session at tap time, not when the button was set
                // up.
                intent.putExtra("userId", Hurly.session.getUserId());
                intent.putExtra("notification", "notification");

                context.startActivity(intent);
            }
        });
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // Re-registers after a detach, then redraws because changes made while detached
                // were not observed.
                Hurly.notificationsPublisher.addObserver(NotificationsButtonController.this);
                update();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                Hurly.notificationsPublisher.deleteObserver(NotificationsButtonController.this);
            }
        });
        // Draws right away, since the attach listener does not fire for an attach that already
        // happened.
        update();
    }

    private void update() {
        if (textView == null || plusView == null || iconView == null) {
            return;
        }

        int numItems = Hurly.notificationsPublisher.getNumPendingItems();

        // Example: 12 pending gives "9" with the plus view shown, 3 gives "3" without it, and 0
        // gives empty text and the white icon.
        String numItemsStr = numItems > 0
                ? String.valueOf(Math.min(9, numItems))
                : "";
        boolean showPlus = numItems > 9;

        textView.setText(numItemsStr);
        plusView.setVisibility(showPlus ? View.VISIBLE : View.GONE);
        iconView.setImageResource(numItems > 0 ? R.drawable.notif_ico
                : R.drawable.notif_white_ico);
    }

    /**
     * Observer callback; the observable and data arguments are ignored.
     */
    @Override
    public void update(Observable observable, Object data) {
        update();
    }
}
