/*
 * Host contract for an activity that exposes the toggler used to show and hide its loading dialog.
 */
package com.obroria.jelly.loading;

import com.obroria.jelly.BaseJellyActivityInterface;

public interface LoadingTogglerActivity extends BaseJellyActivityInterface {
    LoadingFragmentToggler getLoadingFragmentToggler();
}
