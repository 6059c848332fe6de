/*
 * Keeps one shared registry that offers a back press to weakly held listeners, newest first, until
 * one of them consumes it. The caller gets true when a listener handled the press and false
 * otherwise. Entries whose listener has been garbage collected are dropped during removal or
 * dispatch.
 */
package com.obroria.wiire.core.util;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class OnBackPressedManager {

    private static final OnBackPressedManager instance = new OnBackPressedManager();

    public static OnBackPressedManager getInstance() {
        return instance;
    }

    private final ArrayList<WeakReference<OnBackPressedListener>> listeners = new ArrayList<WeakReference<OnBackPressedListener>>();

    public void addListener(OnBackPressedListener listener) {
        listeners.add(new WeakReference<OnBackPressedListener>(listener));
    }

    /**
     * Removes every entry that refers to this listener, matched by identity rather than equals.
     */
    public void removeListener(OnBackPressedListener listener) {
        for(int i = listeners.size() - 1; i >= 0; i--) {
            WeakReference<OnBackPressedListener> onBackPressedListenerWeakReference = listeners.get(i);
            if(onBackPressedListenerWeakReference.get() == listener) {
                listeners.remove(i);
            }
        }
    }

    public boolean onBackPressed() {
        // Iterating from the end asks the most recently added listener first and lets collected
        // entries be removed in place. Once one listener returns true, the earlier-registered
        // listeners are not asked.
        for(int i = listeners.size() - 1; i >= 0; i--) {
            WeakReference<OnBackPressedListener> onBackPressedListenerWeakReference = listeners.get(i);
            OnBackPressedListener listener = onBackPressedListenerWeakReference.get();

            if(listener == null) {
                listeners.remove(i);
            } else {
                if(listener.onBackPressed()) {
                    return true;
                }
            }
        }

        return false;
    }

}
