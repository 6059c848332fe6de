/*
 * Declares the activity contract that exposes its ContentFragmentSwitcher to callers.
 */
package com.obroria.jelly.content;

import com.obroria.jelly.BaseJellyActivityInterface;

public interface ContentSwitcherActivity extends BaseJellyActivityInterface {

    ContentFragmentSwitcher getContentFragmentSwitcher ();
}
