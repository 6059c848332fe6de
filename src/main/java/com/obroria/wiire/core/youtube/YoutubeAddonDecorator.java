/*
 * Hooks that restyle the picker dialog once it is built and each list row when it is first
 * inflated.
 */
package com.obroria.wiire.core.youtube;

import android.app.Dialog;
import android.view.View;

public interface YoutubeAddonDecorator {
    void decorateDialog(Dialog dialog);
    void decorateListItem(View item);
}
