/*
 * A pager tab: its fragment and its title string resource id.
 */
package com.obroria.jelly.photos;

import android.support.v4.app.Fragment;

public abstract class TabItem {

    public abstract Fragment getFragment();

    public abstract int getName();
}
