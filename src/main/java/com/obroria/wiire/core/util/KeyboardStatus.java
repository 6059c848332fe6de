/*
 * Tracks whether the soft keyboard is open in one activity and how tall it is, by watching layout
 * passes of the activity's root content view. On each pass it compares the window's height with
 * its visible frame. When the open state or the measured height changes, every registered observer
 * that is still alive is notified. Observers are held through weak references, so they drop out
 * once garbage collected; nothing else removes them.
 */
package com.obroria.wiire.core.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class KeyboardStatus {

    public interface Observer {
        public void keyboardStatusDidChange(KeyboardStatus keyboardStatus);
    }

    private int keyboardHeight;
    private boolean isKeyboardShowing;

    private final ArrayList<WeakReference<Observer>> observers = new ArrayList<WeakReference<Observer>>();

    public KeyboardStatus(final Activity activity) {
        final View activityRootView = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // Starting estimate of 262dp, kept until the keyboard is first measured while open.
        keyboardHeight = DisplayUtil.dpToPx(262);

        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();

                activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                // This is the height covered at the bottom of the window. Only a gap over 100dp
                // counts as the keyboard being shown.
                int heightDiff = activity.getWindow().getDecorView().getHeight() - (r.bottom);

                boolean isKeyboardShowing = (heightDiff > DisplayUtil.dpToPx(100));

                boolean changed = false;

                // The height is only updated while the keyboard is showing. After it closes,
                // getKeyboardHeight still reports the last measured open height.
                if(heightDiff != keyboardHeight && isKeyboardShowing) {
                    keyboardHeight = heightDiff;
                    changed = true;
                }

                if(isKeyboardShowing != KeyboardStatus.this.isKeyboardShowing) {
                    KeyboardStatus.this.isKeyboardShowing = isKeyboardShowing;
                    changed = true;
                }

                if(changed) {
                    reportUpdate();
                }
            }
        });
    }

    private void reportUpdate() {
        synchronized (observers) {
            // Walking backwards lets cleared references be removed in place without skipping the
            // next entry. The newest observer is notified first.
            for (int i = observers.size() - 1; i >= 0; i--) {
                WeakReference<Observer> observerWeakReference = observers.get(i);
                Observer observer = observerWeakReference.get();
                if (observer == null) {
                    observers.remove(i);
                } else {
                    observer.keyboardStatusDidChange(this);
                }
            }
        }
    }

    public boolean isKeyboardShowing() {
        return isKeyboardShowing;
    }

    public int getKeyboardHeight() {
        return keyboardHeight;
    }

    /**
     * Registering the same observer twice makes it receive each update twice.
     */
    public void register(Observer observer) {
        synchronized (observers) {
            observers.add(new WeakReference<Observer>(observer));
        }
    }
}
