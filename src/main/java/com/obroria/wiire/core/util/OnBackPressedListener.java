package com.obroria.wiire.core.util;

/**
 * Listeners registered with OnBackPressedManager are asked newest first.
 */
public interface OnBackPressedListener {

    // returns true when it used the back button press, false when it doesn't
    public boolean onBackPressed();

}
