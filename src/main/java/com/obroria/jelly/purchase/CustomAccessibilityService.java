/*
 * Declares an accessibility service whose constructor and both callbacks have empty bodies, so it
 * takes no action on any event or interrupt.
 */
package com.obroria.jelly.purchase;

import android.accessibilityservice.AccessibilityService;
import android.view.accessibility.AccessibilityEvent;

public class CustomAccessibilityService extends AccessibilityService {

    public CustomAccessibilityService() {

    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent accessibilityEvent) {

    }

    @Override
    public void onInterrupt() {

    }
}
