/*
 * Tracks whether the soft keyboard is showing and how tall it is, worked out on every global
 * layout pass of the activity's content view, and notifies observers when either value changes.
 * The constructor reads the first child of the content container, so the content view must already
 * be set. Observers are held through weak references, so registering does not keep them alive.
 * Cleared references are removed during notification.
 */
package com.obroria.hurly.core.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class KeyboardStatus {

    private boolean isKeyboardShowing;
    private int keyboardHeight;
    private final ArrayList<WeakReference<Observer>> observers = new ArrayList<WeakReference<Observer>>();

    public KeyboardStatus(final Activity activity) {
        View v = ((ViewGroup)activity.findViewById(android.R.id.content)).getChildAt(0);
        // 262dp converted to pixels, as a starting estimate that getKeyboardHeight returns until
        // the keyboard is first seen.
        this.keyboardHeight = (int)(activity.getResources().getDisplayMetrics().density * 262);
        v.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                //r will be populated with the coordinates of the area still visible.
                Rect r = new Rect();
                activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);

                // Pixels of the window hidden below the visible frame.
                int heightDiff = activity.getWindow().getDecorView().getHeight() - (r.bottom);

                //the keyboard counts as visible when it covers more than 100dp
                boolean visible = heightDiff > (int) (100 * activity.getResources().getDisplayMetrics().density);

                boolean updated = false;

                // The height is updated only while the keyboard is visible, so after it hides the
                // last seen height is kept. Example at density 2: a 1920px window with visible
                // bottom 1200 gives 720 > 200, so the height becomes 720.
                if (heightDiff != keyboardHeight && visible) {
                    keyboardHeight = heightDiff;
                    updated = true;
                }

                if(visible != isKeyboardShowing) {
                    isKeyboardShowing = visible;
                    updated = true;
                }

                if (updated) {
                    reportUpdate();
                }
            }
        });
    }

    private void reportUpdate() {
        synchronized (observers) {
            int wr_size = observers.size();

            // Walks backward so that removing a cleared reference does not skip the next entry.
            // Observers are called while the lock is held.
            for (int i = wr_size - 1; i >= 0; i--) {
                Observer obs = observers.get(i).get();
                if (obs == null)
                    observers.remove(i);
                else
                    obs.keyboardStatusDidChange(this);
            }
        }
    }

    public boolean isKeyboardShowing() {
        return isKeyboardShowing;
    }

    public int getKeyboardHeight() {
        return keyboardHeight;
    }

    public interface Observer {
        void keyboardStatusDidChange(KeyboardStatus status);
    }

    public void register(Observer obs) {
        synchronized (observers) {
            observers.add(new WeakReference<Observer>(obs));
        }
    }
}
