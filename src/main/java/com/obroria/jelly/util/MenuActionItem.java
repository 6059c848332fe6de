package com.obroria.jelly.util;

import android.support.annotation.DrawableRes;

/**
 * Contract for a menu entry: drawable icon, display name and action.
 */
public interface MenuActionItem {

    @DrawableRes
    int getIcon();

    String getName();

    void doAction();
}
