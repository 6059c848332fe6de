/*
 * Contract for showing a fragment full screen and hiding it.
 */
package com.obroria.wiire.core.mediapager;

import android.support.v4.app.Fragment;

public interface FullScreenPresenter {
    public void showFullscreenFragment(Fragment fragment);
    public void hideFullscreenFragment();
}
